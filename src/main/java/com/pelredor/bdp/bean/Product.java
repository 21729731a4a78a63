/*
 * Holds one product record as six text fields that are read and written only through plain getters
 * and setters, and it implements Serializable so a whole record can be written to a byte stream
 * and read back.
 */
package com.pelredor.bdp.bean;

import java.io.Serializable;

/**
 * The product_dict of a product look-up.
 */
public class Product implements Serializable {
	/**
	 * Kept fixed at 1 so that a stream written earlier still reads back after compatible changes
	 * to the fields; changing the number makes such streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String product_name;
	private String image_path;
	private String product_url;
	private String share_url;
	private String type;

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

	public String getProduct_url() {
		return product_url;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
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
