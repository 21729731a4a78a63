/*
 * Plain holder for one comment, read field by field by CommentAdapter to fill a row.
 */
package com.pelredor.bdp.bean;

/**
 * One comment on a barcode.
 */
public class Comment {
	private String content;
	private String nick;
	private String portrait;
	private String cDate;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * Named getCDate for the field cDate; CommentAdapter shows it as the comment's date text.
	 */
	public String getCDate() {
		return cDate;
	}

	public void setCDate(String cDate) {
		this.cDate = cDate;
	}
}
