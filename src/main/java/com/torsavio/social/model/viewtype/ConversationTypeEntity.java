/*
 * Tags one row of the conversation list with a layout type that getItemType returns. The
 * no-argument constructor leaves the type at 0 until setType is called.
 */
package com.torsavio.social.model.viewtype;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 会话列表的条目类型：0 通知，1 最近访客，2 关注，3 与某个用户的聊天
 */
public class ConversationTypeEntity implements MultiItemEntity {
    private int type;

    public ConversationTypeEntity() {
    }

    public ConversationTypeEntity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
