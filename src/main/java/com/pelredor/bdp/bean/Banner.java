/*
 * Holds one banner entry as plain fields, each with a getter and setter and no checks. Every value
 * is kept as text except the boolean is_count, and unset fields stay null or false.
 */
package com.pelredor.bdp.bean;

/**
 * One banner or prize activity of the home page, the encyclopedia and the activity list.
 */
public class Banner {
	/**
	 * The id is text here, unlike the int id of News, so callers pass it on as a string.
	 */
	private String id;
	private String title;
	private String url;
	private String icon_url;
	private String img_url;
	private boolean is_count;
	private String type;
	private String share_title;
	private String share_content;
	private String share_url;
	/**
	 * The start time is kept exactly as text; nothing here parses or checks it.
	 */
	private String start_time;
	private String status_valid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	/**
	 * The getter uses the get prefix even for a boolean, which follows the snake_case field name.
	 */
	public boolean getIs_count() {
		return is_count;
	}

	public void setIs_count(boolean is_count) {
		this.is_count = is_count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStatus_valid() {
		return status_valid;
	}

	public void setStatus_valid(String status_valid) {
		this.status_valid = status_valid;
	}
}
