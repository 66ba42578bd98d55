/*
 * Plain serializable holder for one favorites record. Every field is a String with a getter and
 * setter and no logic, and each field sits just above its accessors. Nothing is filled in here, so
 * each field stays null until its setter is called.
 */
package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

/**
 * All fields are Strings, so default serialization carries every one.
 */
public class FavoritesBean implements Serializable{
	private String favorites_id;

	public String getFavorites_id() {
		return favorites_id;
	}

	public void setFavorites_id(String favorites_id) {
		this.favorites_id = favorites_id;
	}

	private String member_id;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	private String favorites_type;

	public String getFavorites_type() {
		return favorites_type;
	}

	public void setFavorites_type(String favorites_type) {
		this.favorites_type = favorites_type;
	}

	private String favorites_title;

	public String getFavorites_title() {
		return favorites_title;
	}

	public void setFavorites_title(String favorites_title) {
		this.favorites_title = favorites_title;
	}

	private String favorites_comment;


	public String getFavorites_comment() {
		return favorites_comment;
	}

	public void setFavorites_comment(String favorites_comment) {
		this.favorites_comment = favorites_comment;
	}

	private String favorites_image;

	public String getFavorites_image() {
		return favorites_image;
	}

	public void setFavorites_image(String favorites_image) {
		this.favorites_image = favorites_image;
	}

	private String favorites_url;

	public String getFavorites_url() {
		return favorites_url;
	}

	public void setFavorites_url(String favorites_url) {
		this.favorites_url = favorites_url;
	}

	/**
	 * The date is kept as unparsed text; callers do any parsing.
	 */
	private String favorites_date;

	public String getFavorites_date() {
		return favorites_date;
	}

	public void setFavorites_date(String favorites_date) {
		this.favorites_date = favorites_date;
	}

}
