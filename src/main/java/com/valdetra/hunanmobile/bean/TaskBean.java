/*
 * Describes one task rule with its type, name, points and execution time as strings, plus an int
 * done flag. No logic lives here.
 */
package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

public class TaskBean implements Serializable{
	private String rule_type;
	private String rule_name;
	private String rule_points;
	/**
	 * Being an int, done is 0 until setDone is called. What nonzero values mean is decided by the
	 * code that sets it.
	 */
	private int done;
	/**
	 * The time is kept as unparsed text.
	 */
	private String execute_task_time;

	public String getRule_type() {
		return rule_type;
	}

	public void setRule_type(String rule_type) {
		this.rule_type = rule_type;
	}

	public String getRule_name() {
		return rule_name;
	}

	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}

	public String getRule_points() {
		return rule_points;
	}

	public void setRule_points(String rule_points) {
		this.rule_points = rule_points;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public String getExecute_task_time() {
		return execute_task_time;
	}

	public void setExecute_task_time(String execute_task_time) {
		this.execute_task_time = execute_task_time;
	}
}
