/*
 * Holds one user post: icon, name, text, a success flag and a list of image URLs.
 */
package com.torsavio.social.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户动态：头像、昵称、内容、是否约成功（1 成功，0 不成功）与图片地址列表
 */
public class DynamicsData {

    private String icon;
    private String name;
    private String content;
    private int isSuccess;
    private ArrayList<String> list;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public ArrayList<String> getList() {
        // Returns the stored list itself, or null if setList was never called.
        return list;
    }

    public void setList(List<String> list) {
        // Copies the given list, so later changes to the caller's list are not seen. A null
        // argument throws NullPointerException.
        this.list = new ArrayList<>(list);
    }
}
