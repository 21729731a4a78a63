/*
 * Holds one message for MessageAdapter, which shows its texts and flips state when its check mark
 * is tapped.
 */
package com.pelredor.bdp.bean;

/**
 * One of the user's messages; state 1 marks it selected.
 */
public class Message {
	private int id;
	private String title;
	private String content;
	private String time;
	/**
	 * Defaults to 0, unselected; MessageAdapter toggles it between 0 and 1.
	 */
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
