/*
 * Holds one news item. NewsAdapter shows its title, text and like count, and passes its url, share
 * link and id on to WebViewActivity.
 */
package com.pelredor.bdp.bean;

import java.io.Serializable;

/**
 * One news item of the home page and the encyclopedia; pp is its like count.
 */
public class News implements Serializable {
	/**
	 * A fixed serial version keeps a serialized News readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	private String url;
	private String share_url;
	/**
	 * The like count, 0 by default; NewsAdapter shows it after turning it into text.
	 */
	private int pp;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public int getPp() {
		return pp;
	}

	public void setPp(int pp) {
		this.pp = pp;
	}
}
