/*
 * Holds a member's experience points, the finish points and the grade name, all as strings. No
 * arithmetic happens here, so callers must parse the point values before comparing them.
 */
package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

public class LevelBean implements Serializable{

	private String member_exppoints;
	private String finish_exppoints;
	private String grade_name;

	public String getFinish_exppoints() {
		return finish_exppoints;
	}

	public void setFinish_exppoints(String finish_exppoints) {
		this.finish_exppoints = finish_exppoints;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public String getMember_exppoints() {
		return member_exppoints;
	}

	public void setMember_exppoints(String member_exppoints) {
		this.member_exppoints = member_exppoints;
	}


}
