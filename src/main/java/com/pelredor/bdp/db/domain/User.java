/*
 * Mutable data holder for one user's profile. It has nine private fields, each read and written
 * through a plain getter and setter that does no checks, and a toString that joins most of them
 * into one bracketed line.
 */
package com.pelredor.bdp.db.domain;

import java.util.Date;

public class User {

    private String address;
    private Date birthday;
    private String email;
    private String nickname;
    private String phone;
    /**
     * Because it is a primitive int, point is 0 until setPoint is called, while every other field
     * stays null until it is set.
     */
    private int point;
    private String portrait;
    private String sex;
    private String username;

    public String getAddress() {
        return address;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public int getPoint() {
        return point;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSex() {
        return sex;
    }

    public String getUsername() {
        return username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Joins username, nickname, sex, email, phone, birthday, address and point in that order,
        // separated by commas, and leaves out portrait; unset fields print as null, so a new User
        // gives (null, null, null, null, null, null, null, 0).
        return "(" + getUsername() + ", " +
                getNickname() + ", " +
                getSex() + ", " +
                getEmail() + ", " +
                getPhone() + ", " +
                getBirthday() + ", " +
                getAddress() + ", " +
                getPoint() + ")";
    }
}
