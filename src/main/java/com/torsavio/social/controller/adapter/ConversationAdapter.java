/*
 * Binds conversation rows, choosing the binding by type. Fixed rows show a local drawable and
 * their name, with content and time hidden. User conversations take their name and avatar from the
 * MessageUserDao cache when it has an entry, and also show content, time and an unread badge. Rows
 * are recycled across these kinds, so each binding sets the visibility of every view it uses.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.db.MessageUserDao;
import com.torsavio.social.model.entity.Conversation;
import com.torsavio.social.model.entity.MessageUser;
import com.ru.ec.tm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会话列表Adapter
 * 描述：类型0通知（带未读数）、1最近访客、2关注，这三行是固定行；类型3是与某个用户的会话：
 * 名字和头像取自messageuserinfo缓存，另有最后一条内容、未读数和时间。
 */
public class ConversationAdapter extends BaseQuickAdapter<Conversation, BaseViewHolder> {

    private Context context;
    private MessageUserDao messageUserDao;

    public ConversationAdapter(Context context, List<Conversation> data) {
        super(R.layout.item_conversation, data);
        this.context = context;
        // One DAO per adapter, queried for each user-conversation row as it is bound.
        messageUserDao = new MessageUserDao(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, Conversation item) {
        switch (item.getType()) {
            case 0:
                bindFixedRow(helper, item, R.drawable.conversation_notice);
                // Only the notice row passes through its own unread count.
                setUnread(helper, item.getUnRead());
                break;
            case 1:
                bindFixedRow(helper, item, R.drawable.conversation_visitor);
                // The visitor and follow rows always hide the badge, whatever count the item
                // carries.
                setUnread(helper, 0);
                break;
            case 2:
                bindFixedRow(helper, item, R.drawable.conversation_follow);
                setUnread(helper, 0);
                break;
            case 3:
                bindConversation(helper, item);
                break;
            default:
                break;
        }
    }

    /**
     * 固定行：图标和名字，没有内容和时间。
     */
    private void bindFixedRow(BaseViewHolder helper, Conversation item, int iconRes) {
        // Cancels any Glide load a recycled user row started on this image. Otherwise that load
        // could finish later and replace the fixed icon.
        Glide.clear(helper.getView(R.id.imageview_conversation_icon));
        helper.setImageResource(R.id.imageview_conversation_icon, iconRes)
                .setText(R.id.textview_conversation_name, item.getOtherName());
        helper.getView(R.id.textview_conversation_content).setVisibility(View.GONE);
        helper.getView(R.id.textview_conversation_time).setVisibility(View.GONE);
    }

    /**
     * 会话行：缓存里有该用户时用缓存的名字和头像，否则用会话本身的。
     */
    private void bindConversation(BaseViewHolder helper, Conversation item) {
        String name = item.getOtherName();
        String iconUrl = item.getOtherIconUrl();
        // A cached user overrides both name and avatar, even when the cached values are null.
        MessageUser messageUser = messageUserDao.selectMessageUser(item.getOtherAcount());
        if (messageUser != null) {
            name = messageUser.getName();
            iconUrl = messageUser.getIcon();
        }
        Glide.with(context).load(iconUrl)
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .into((ImageView) helper.getView(R.id.imageview_conversation_icon));
        // With no name from either source, the account is shown instead.
        helper.setText(R.id.textview_conversation_name, name != null ? name : item.getOtherAcount())
                .setText(R.id.textview_conversation_content, item.getContent())
                .setText(R.id.textview_conversation_time, formatTime(item.getUpdateTime()));
        helper.getView(R.id.textview_conversation_content).setVisibility(View.VISIBLE);
        helper.getView(R.id.textview_conversation_time).setVisibility(View.VISIBLE);
        setUnread(helper, item.getUnRead());
    }

    private void setUnread(BaseViewHolder helper, int unread) {
        if (unread > 0) {
            // Counts above 99 are capped: 150 shows "99+", and 7 shows "7".
            helper.setText(R.id.textview_conversation_unread, unread > 99 ? "99+" : unread + "");
            helper.getView(R.id.textview_conversation_unread).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.textview_conversation_unread).setVisibility(View.GONE);
        }
    }

    /**
     * 当天的显示时分，其余显示月日。
     */
    private String formatTime(long time) {
        // Compares the yyyyMMdd form of both dates in the device time zone. A message from today
        // shows as "14:05"; any other day, including the same date last year, shows as "03-15".
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        if (day.format(new Date(time)).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(new Date(time));
        }
        return new SimpleDateFormat("MM-dd").format(new Date(time));
    }
}
