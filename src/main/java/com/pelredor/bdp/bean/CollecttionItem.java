/*
 * Holds one favourite as plain fields with getters and setters. Every value is text except tag,
 * whose default of 0 means unselected.
 */
package com.pelredor.bdp.bean;

/**
 * One of the user's favourites; tag 1 marks it selected.
 */
public class CollecttionItem {
	private String code;
	private String product_name;
	private String image_path;
	private String address;
	private String type;
	/**
	 * The record time is kept as the given text; nothing here parses or orders by it.
	 */
	private String recordTime;
	/**
	 * Defaults to 0, the unselected state; only 1 marks the item as selected.
	 */
	private int tag;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
