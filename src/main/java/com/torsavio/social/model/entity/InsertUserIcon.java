/*
 * Holds one user's account and icon URL for a multi-type list. getItemType returns type, so the
 * value passed to the constructor decides which item type the adapter sees.
 */
package com.torsavio.social.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 活动页的用户头像，type 为列表的条目类型
 */
public class InsertUserIcon implements MultiItemEntity {

    private int type;
    private String account;
    private String iconUrl;

    public InsertUserIcon(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Changing type after the item is in an adapter also changes the item type it reports.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
