/*
 * Read-only holder for the member fields of a login or bind reply: mobile, id, key, name, point
 * count and avatar, exposed through getters with no setters.
 */
package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

/**
 * The "message" object of a successful login or bind reply.
 */
public class LoginBean implements Serializable{

	private String member_mobile;
	private String member_id;
	private String key;
	private String member_name;
	private int point;
	private String member_avatar;

	public String getMember_mobile() {
		return member_mobile;
	}

	public String getMember_id() {
		return member_id;
	}

	public String getKey() {
		return key;
	}

	public String getMember_name() {
		return member_name;
	}

	public int getPoint() {
		return point;
	}

	public String getMember_avatar() {
		return member_avatar;
	}
}
