/*
 * A Serializable bean grouping up to three News items, n1 to n3; each stays null until its setter
 * runs, and toString prints all three.
 */
package com.pelredor.bdp.bean;

import java.io.Serializable;

public class Knows implements Serializable{
	private static final long serialVersionUID = 1L;
	private News n1;
	private News n2;
	private News n3;
	public News getN1() {
		return n1;
	}
	public void setN1(News n1) {
		this.n1 = n1;
	}
	public News getN2() {
		return n2;
	}
	public void setN2(News n2) {
		this.n2 = n2;
	}
	public News getN3() {
		return n3;
	}
	public void setN3(News n3) {
		this.n3 = n3;
	}
	@Override
	public String toString() {
		return "Knows [n1=" + n1 + ", n2=" + n2 + ", n3=" + n3 + "]";
	}
	
}
