/*
 * Holds one user account's profile and login fields behind plain getters and setters. The
 * no-argument constructor leaves every field at its default. The four-argument constructor fills
 * only account, password, name and sex, leaving the rest null, 0 or false. Because field names
 * serve as json keys, renaming a field changes the key that is sent.
 */
package com.torsavio.social.model.entity;

/**
 * 用户账号。注册时用Gson转换成json发送，字段名即json的键
 */
public class Account {

    private String account;
    private String password;
    private String name;
    private int sex;
    private String iconUrl;
    private String address;
    /**
     * Defaults to false and changes only through setCurrent.
     */
    private boolean current;
    /**
     * age and level are held as text here, while BeConcernetData holds them as int.
     */
    private String age;
    private String level;
    /**
     * sex and isVip are ints that stay 0 until they are set.
     */
    private int isVip;
    private String phone;
    private String weChat;
    private String makeFriend;
    private String alaum;
    private String video;

    /**
     * Leaves all fields at their defaults, for code that fills them through setters.
     */
    public Account() {
    }

    public Account(String account, String password, String name, int sex) {
        this.account = account;
        this.password = password;
        this.name = name;
        this.sex = sex;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getMakeFriend() {
        return makeFriend;
    }

    public void setMakeFriend(String makeFriend) {
        this.makeFriend = makeFriend;
    }

    public String getAlaum() {
        return alaum;
    }

    public void setAlaum(String alaum) {
        this.alaum = alaum;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
