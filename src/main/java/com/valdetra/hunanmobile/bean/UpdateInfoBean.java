/*
 * Read-only holder for the mobile, name and avatar returned after a profile update, with getters
 * only.
 */
package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

/**
 * The "message" object of a successful updateUserInfo reply.
 */
public class UpdateInfoBean implements Serializable{

	private String member_mobile;
	private String member_name;
	private String member_avatar;

	public String getMember_mobile() {
		return member_mobile;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getMember_avatar() {
		return member_avatar;
	}
}
