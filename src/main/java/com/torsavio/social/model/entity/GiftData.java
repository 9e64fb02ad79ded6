/*
 * Holds one received gift as three strings: an account, a name and a money amount, the amount kept
 * as text rather than a number.
 */
package com.torsavio.social.model.entity;

/**
 * 收到的礼物
 */
public class GiftData {

    private String account;
    private String name;
    private String money;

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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
