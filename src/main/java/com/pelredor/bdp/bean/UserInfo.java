/*
 * Carries one user's profile as plain fields, ten of them text and two ints, each with a getter
 * and setter. Nothing is checked or converted on the way in or out. Unlike Product, it does not
 * implement Serializable, so writing it with Java object serialization throws.
 */
package com.pelredor.bdp.bean;

/**
 * The logged-in user's profile, as the backend's user_info object carries it.
 */
public class UserInfo {
	private String username;
	private String password;
	private String nickname;
	private String gender;
	private String email;
	private String phone;
	/**
	 * Held as free text, so no date format is checked here.
	 */
	private String birthday;
	private String city;
	/**
	 * Kept as a String while point is an int, and neither is derived from the other.
	 */
	private String integral;
	private String portrait;
	/**
	 * level and point are primitives, so a value that was never set reads as 0, not null, and a
	 * caller can't tell a missing value from a real zero.
	 */
	private int level;
	private int point;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}
