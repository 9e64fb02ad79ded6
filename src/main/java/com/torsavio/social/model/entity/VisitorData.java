/*
 * Carries one visitor's profile as a plain bean of nine fields, each with a getter and setter and
 * no checks. Being Serializable lets the whole object travel in an Intent extra or a Bundle. Java
 * derives the serialization id from the class shape, so adding or removing fields makes previously
 * serialized copies unreadable.
 */
package com.torsavio.social.model.entity;

import java.io.Serializable;

/**
 * 最近访客
 */
public class VisitorData implements Serializable {

    private String account;
    private String name;
    private int age;
    /**
     * isVIP, level and sex are ints, and this class places no limit on their values.
     */
    private int isVIP;
    private int level;
    private int sex;
    private String icon;
    private String address;
    private String makeFriend;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(int isVIP) {
        this.isVIP = isVIP;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMakeFriend() {
        return makeFriend;
    }

    public void setMakeFriend(String makeFriend) {
        this.makeFriend = makeFriend;
    }
}
