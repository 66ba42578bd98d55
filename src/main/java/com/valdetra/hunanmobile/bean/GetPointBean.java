package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

/**
 * The "message" object of the getPointFlow reply.
 */
public class GetPointBean implements Serializable{

	private int point;

	public int getPoint() {
		return point;
	}
}
