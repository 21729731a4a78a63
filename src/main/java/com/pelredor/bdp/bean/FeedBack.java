package com.pelredor.bdp.bean;

import java.io.Serializable;

/**
 * One feedback text the user sent, kept on the device.
 */
public class FeedBack implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
