/*
 * Plain text holder for a contact card's name, phone number, share link and type, with no checks
 * on any value.
 */
package com.pelredor.bdp.bean;

/**
 * The product_dict of a scanned contact card.
 */
public class Contact {
	private String name;
	private String telnum;
	private String share_url;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelnum() {
		return telnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
