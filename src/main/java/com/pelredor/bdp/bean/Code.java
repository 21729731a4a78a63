/*
 * Holds one of the user's codes. It is Serializable so that it can be sent in an Intent, as
 * CodeDetailActivity reads it with getSerializableExtra("code").
 */
package com.pelredor.bdp.bean;

import java.io.Serializable;

/**
 * One of the user's own codes; state 1 marks it selected.
 */
public class Code implements Serializable {
	/**
	 * A fixed serial version keeps a serialized Code readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String type;
	private String atime;
	/**
	 * Defaults to 0, the unselected state, until something sets it to 1.
	 */
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAtime() {
		return atime;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
