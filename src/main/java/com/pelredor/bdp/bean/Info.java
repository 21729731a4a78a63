/*
 * A Serializable bean holding two lists of Child entries and the strings mores and companyview;
 * toString prints all four for logging.
 */
package com.pelredor.bdp.bean;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable{
	/**
	 * Fixed at 1. Changing it makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private List<Child> company;
	private List<Child> products;
	private String mores;
	private String companyview;
	public List<Child> getCompany() {
		return company;
	}
	public void setCompany(List<Child> company) {
		this.company = company;
	}
	public List<Child> getProducts() {
		return products;
	}
	public void setProducts(List<Child> products) {
		this.products = products;
	}
	public String getMores() {
		return mores;
	}
	public void setMores(String mores) {
		this.mores = mores;
	}
	public String getCompanyview() {
		return companyview;
	}
	public void setCompanyview(String companyview) {
		this.companyview = companyview;
	}
	@Override
	public String toString() {
		return "Info [company=" + company + ", products=" + products
				+ ", mores=" + mores + ", companyview=" + companyview + "]";
	}
	

}
