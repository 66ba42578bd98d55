package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

/**
 * One entry of the getMsgList reply. read_Status is "1" once read (Constants.ALREADY_READ).
 */
public class MessageBean implements Serializable{

	private String id;
	private String title;
	private String content;
	private String read_Status;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getRead_Status() {
		return read_Status;
	}

	public void setRead_Status(String read_Status) {
		this.read_Status = read_Status;
	}
}
