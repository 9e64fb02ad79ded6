/*
 * Stores chat messages in the message table and keeps the conversation table in step with them.
 * Each conversation row is keyed by an owner and other-account pair, and addMessage inserts one
 * only when none exists for that pair. addMessage saves the message, then either refreshes the
 * matching conversation's preview text, unread count and update time, or inserts a new
 * conversation row. updateMessage rewrites a stored message by its id, the two queryMessage
 * overloads read one pair's history, and clearUnread resets read state in both tables together.
 * Returned cursors are left open for the caller to close.
 */
package com.torsavio.social.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.social.model.entity.Conversation;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.model.viewtype.MessageTypeEntity;

public class MessageDao {

    /**
     * Source of every database handle here; each method asks it for a readable or writable
     * database on each call instead of holding one.
     */
    private DBOpenHelper helper;

    public MessageDao(Context context) {
        helper = DBOpenHelper.getInstance(context);
    }

    /**
     * Inserts the message, writes the new row id back into it, then creates or updates the
     * conversation summary for the same owner and account pair.
     */
    public void addMessage(Message message) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDB.Message.COLUMN_ACCOUNT, message.getAccount());
        values.put(MyDB.Message.COLUMN_CONTENT, message.getContent());
        values.put(MyDB.Message.COLUMN_CREATE_TIME, message.getCreateTime());
        values.put(MyDB.Message.COLUMN_OWNER, message.getOwner());
        values.put(MyDB.Message.COLUMN_STATE, message.getState());
        values.put(MyDB.Message.COLUMN_TYPE, message.getType());
        values.put(MyDB.Message.COLUMN_VIDEO_URL,message.getVideoUrl());
        values.put(MyDB.Message.COLUMN_ISDECODE,message.getIsDecode());
        values.put(MyDB.Message.COLUMN_SECOND,message.getSecond());
        values.put(MyDB.Message.COLUMN_READ, message.isRead() ? 1 : 0);
        // The generated _id becomes the message id that updateMessage later matches on;
        // SQLiteDatabase.insert returns -1 on failure, and that value is stored as the id too.
        long rowId = db.insert(MyDB.Message.TABLE_NAME, null, values);
        message.setId(rowId);

        // 判断会话是否存在
        String sql = "select * from " + MyDB.Conversation.TABLE_NAME +
                " where " + MyDB.Conversation.COLUMN_OTHER_ACCOUNT + "=? and " +
                MyDB.Conversation.COLUMN_OWNER_ACCOUNT + "=?";
        // Arguments follow the where clause order: the message's account fills the other-account
        // column and its owner fills the owner column.
        Cursor cursor = db.rawQuery(sql, new String[]{
                message.getAccount(),
                message.getOwner()
        });
        if (cursor != null && cursor.moveToNext()) {
            cursor.close();
            // Runs after the insert above, so the new message is counted when it is unread: with 2
            // unread rows already stored and an unread message arriving, the count is 3.
            String sql1 = "select count(_id) from " + MyDB.Message.TABLE_NAME +
                    " where " + MyDB.Message.COLUMN_READ + "=0 and " +
                    MyDB.Message.COLUMN_ACCOUNT + "=? and " +
                    MyDB.Message.COLUMN_OWNER + "=?";
            Cursor cursor1 = db.rawQuery(sql1, new String[]{
                    message.getAccount(),
                    message.getOwner()
            });
            int unReadCount = 0;
            if (cursor1 != null && cursor1.moveToNext()) {
                unReadCount = cursor1.getInt(0);
            }
            if (cursor1 != null) {
                cursor1.close();
            }

            // 存在会话，更新会话
            ContentValues conversationValues = new ContentValues();
            conversationValues.put(MyDB.Conversation.COLUMN_OTHER_ACCOUNT,
                    message.getAccount());

            // 会话摘要：文本显示内容，其他类型显示占位文字
            switch (message.getType()) {
                case MessageTypeEntity.MESSAGE_TEXT_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_TEXT_TYPE_RIGHT:
                    conversationValues.put(MyDB.Conversation.COLUMN_CONTENT,
                            message.getContent());
                    break;
                case MessageTypeEntity.MESSAGE_IMAGE_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT:
                    conversationValues.put(MyDB.Conversation.COLUMN_CONTENT,
                            "[图片]");
                    break;
                case MessageTypeEntity.MESSAGE_AUDIO_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_AUDIO_TYPE_RIGHT:
                    conversationValues.put(MyDB.Conversation.COLUMN_CONTENT,
                            "[语音]");
                    break;
                case MessageTypeEntity.MESSAGE_VIDIO_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT:
                    conversationValues.put(MyDB.Conversation.COLUMN_CONTENT,
                            "[视频]");
                    break;
                case MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_RIGHT:
                    conversationValues.put(MyDB.Conversation.COLUMN_CONTENT,
                            "[视频聊天]");
                    break;
            }

            conversationValues.put(MyDB.Conversation.COLUMN_OWNER_ACCOUNT,
                    message.getOwner());
            conversationValues.put(MyDB.Conversation.COLUMN_UNREAD,
                    unReadCount);
            // The conversation is stamped with the current clock, not with the message's
            // createTime.
            conversationValues.put(MyDB.Conversation.COLUMN_UPDATE_TIME,
                    System.currentTimeMillis());
            // Here the owner comes first, matching this where clause, which is the reverse of the
            // lookup query's argument order.
            db.update(MyDB.Conversation.TABLE_NAME,
                    conversationValues, MyDB.Conversation.COLUMN_OWNER_ACCOUNT +
                            "=? and " + MyDB.Conversation.COLUMN_OTHER_ACCOUNT +
                            "=?", new String[] {
                            message.getOwner(),
                            message.getAccount()
                    }
            );

        } else {
            if (cursor != null) {
                cursor.close();
            }
            // 不存在会话，创建一个新的
            Conversation conversation = new Conversation();
            conversation.setOtherAcount(message.getAccount());

            switch (message.getType()) {
                case MessageTypeEntity.MESSAGE_TEXT_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_TEXT_TYPE_RIGHT:
                    conversation.setContent(message.getContent());
                    break;
                case MessageTypeEntity.MESSAGE_IMAGE_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT:
                    conversation.setContent("[图片]");
                    break;
                case MessageTypeEntity.MESSAGE_AUDIO_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_AUDIO_TYPE_RIGHT:
                    conversation.setContent("[语音]");
                    break;
                case MessageTypeEntity.MESSAGE_VIDIO_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT:
                    conversation.setContent("[视频]");
                    break;
                case MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_LEFT:
                case MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_RIGHT:
                    conversation.setContent("[视频聊天]");
                    break;
            }

            conversation.setOwnerAcount(message.getOwner());
            // A new conversation starts with one unread message unless the message is already
            // marked read, which matches what the count query would return for a single row.
            conversation.setUnRead(message.isRead() ? 0 : 1);
            conversation.setUpdateTime(System.currentTimeMillis());
            ContentValues conversationValues = new ContentValues();
            conversationValues.put(MyDB.Conversation.COLUMN_OTHER_ACCOUNT,
                    conversation.getOtherAcount());
            conversationValues.put(MyDB.Conversation.COLUMN_CONTENT,
                    conversation.getContent());
            conversationValues.put(MyDB.Conversation.COLUMN_OTHER_ICON_URL,
                    conversation.getOtherIconUrl());
            conversationValues.put(MyDB.Conversation.COLUMN_OTHER_NAME,
                    conversation.getOtherName());
            conversationValues.put(MyDB.Conversation.COLUMN_OWNER_ACCOUNT,
                    conversation.getOwnerAcount());
            conversationValues.put(MyDB.Conversation.COLUMN_UNREAD,
                    conversation.getUnRead());
            conversationValues.put(MyDB.Conversation.COLUMN_UPDATE_TIME,
                    conversation.getUpdateTime());
            // Other icon URL and other name come from a freshly built Conversation, since nothing
            // from the message fills them.
            db.insert(MyDB.Conversation.TABLE_NAME, null,
                    conversationValues);
        }
    }

    /**
     * Rewrites content, time, state, type, duration, video URL, isdecode and read flag of the row
     * whose _id equals the message id. Owner and account are left as stored, and the conversation
     * summary is not touched.
     */
    public void updateMessage(Message message) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDB.Message.COLUMN_CONTENT, message.getContent());
        values.put(MyDB.Message.COLUMN_CREATE_TIME, message.getCreateTime());
        values.put(MyDB.Message.COLUMN_STATE, message.getState());
        values.put(MyDB.Message.COLUMN_TYPE, message.getType());
        values.put(MyDB.Message.COLUMN_SECOND, message.getSecond());
        values.put(MyDB.Message.COLUMN_VIDEO_URL,message.getVideoUrl());
        values.put(MyDB.Message.COLUMN_ISDECODE,message.getIsDecode());
        values.put(MyDB.Message.COLUMN_READ, message.isRead() ? 1 : 0);
        db.update(MyDB.Message.TABLE_NAME, values,
                MyDB.Message.COLUMN_ID + "=?", new String[]{
                        message.getId() + ""
                });
    }

    /**
     * Returns every message between myAccount (owner) and otherAccount, oldest first; the caller
     * must close the cursor.
     */
    public Cursor queryMessage(String myAccount, String otherAccount) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyDB.Message.TABLE_NAME +
                " where " + MyDB.Message.COLUMN_OWNER + "=? and "
                + MyDB.Message.COLUMN_ACCOUNT + "=?"
                + " order by " + MyDB.Message.COLUMN_CREATE_TIME + " asc";
        return db.rawQuery(sql,
                new String[]{myAccount, otherAccount});
    }

    // 分页查询，desc：反序
    public Cursor queryMessage(String myAccount, String otherAccount, int page, int count) {
        // SQLite reads "limit a,b" as offset a and row count b, so page is a row offset, not a
        // page number: page 20 with count 10 returns rows 21 to 30 counting back from the newest
        // message.
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyDB.Message.TABLE_NAME +
                " where " + MyDB.Message.COLUMN_OWNER + "=? and "
                + MyDB.Message.COLUMN_ACCOUNT + "=?"
                + " order by " + MyDB.Message.COLUMN_CREATE_TIME + " desc limit "
                + (page) + "," + (count);
        return db.rawQuery(sql,
                new String[]{myAccount, otherAccount});
    }

    /**
     * Marks every message of the pair as read and sets the conversation's unread count to 0, so a
     * later recount in addMessage starts again from zero.
     */
    public void clearUnread(String myAccount, String otherAccount) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDB.Message.COLUMN_READ, 1);
        String sql = MyDB.Message.COLUMN_OWNER + "=? and " +
                MyDB.Message.COLUMN_ACCOUNT + "=?";
        db.update(MyDB.Message.TABLE_NAME, values, sql,
                new String[] {myAccount, otherAccount});

        ContentValues conValues = new ContentValues();
        conValues.put(MyDB.Conversation.COLUMN_UNREAD, 0);
        sql = MyDB.Conversation.COLUMN_OWNER_ACCOUNT + "=? and " +
                MyDB.Conversation.COLUMN_OTHER_ACCOUNT + "=?";
        db.update(MyDB.Conversation.TABLE_NAME, conValues, sql,
                new String[] {myAccount, otherAccount});
    }
}
