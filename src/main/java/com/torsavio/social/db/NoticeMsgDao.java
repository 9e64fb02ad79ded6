/*
 * Stores notice messages between an owner user and another user, and reads them back. addNoticeMsg
 * inserts a row with its unread flag as 1 or 0. The query methods return cursors sorted by
 * creation time, and getUnreadCount and clearAllRead read and reset the unread flags of one user
 * pair. Unlike the chat message DAO, nothing here touches the conversation table beyond a lookup.
 */
package com.torsavio.social.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.social.model.entity.NoticeMsg;

public class NoticeMsgDao {

    private DBOpenHelper helper;

    public NoticeMsgDao(Context context) {
        helper = DBOpenHelper.getInstance(context);
    }

    /**
     * Writes every notice field as one new row; it always inserts, with no check for duplicates.
     */
    public void addNoticeMsg(NoticeMsg msg) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDB.NoticeMsg.COLUMN_TYPE,msg.getType());//类型
        values.put(MyDB.NoticeMsg.COLUMN_DATE,msg.getDate());
        values.put(MyDB.NoticeMsg.COLUMN_TIME,msg.getTime());//时间
        values.put(MyDB.NoticeMsg.COLUMN_CREATE_TIME, msg.getCreateTime());
        values.put(MyDB.NoticeMsg.COLUMN_IS_UN_READ,msg.isUnRead()?1:0); //是否查看的标志
        values.put(MyDB.NoticeMsg.COLUMN_CONTENT,msg.getContent());//内容
        values.put(MyDB.NoticeMsg.COLUMN_ICON_URL,msg.getIconUrl()); //头像
        values.put(MyDB.NoticeMsg.COLUMN_ACCOUNT,msg.getAccount());//ID
        values.put(MyDB.NoticeMsg.COLUMN_NAME,msg.getName()); //昵称
        values.put(MyDB.NoticeMsg.COLUMN_IS_VIP,msg.getIsVip());
        values.put(MyDB.NoticeMsg.COLUMN_SEX,msg.getSex());
        values.put(MyDB.NoticeMsg.COLUMN_LEVEL,msg.getLevel());
        values.put(MyDB.NoticeMsg.COLUMN_OTHER_USER,msg.getOtherUser());
        values.put(MyDB.NoticeMsg.COLUMN_OWNER_USER,msg.getOwnerUser());
        db.insert(MyDB.NoticeMsg.TABLE_NAME, null, values);

        // 查询会话，结果未使用，游标随即关闭
        String sql = "select * from " + MyDB.Conversation.TABLE_NAME +
                " where " + MyDB.Conversation.COLUMN_OTHER_ACCOUNT + "=? and " +
                MyDB.Conversation.COLUMN_OWNER_ACCOUNT + "=?";
        db.rawQuery(sql, new String[]{
                msg.getOtherUser(),
                msg.getOwnerUser()
        }).close();

    }

    /**
     * All notices for the owner and other user, oldest first; the caller closes the cursor.
     */
    public Cursor queryMessage(String myAccount, String otherAccount) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyDB.NoticeMsg.TABLE_NAME +
                " where " + MyDB.NoticeMsg.COLUMN_OWNER_USER + "=? and "
                + MyDB.NoticeMsg.COLUMN_OTHER_USER + "=?"
                + " order by " + MyDB.NoticeMsg.COLUMN_CREATE_TIME + " asc";
        return db.rawQuery(sql,
                new String[]{myAccount, otherAccount});
    }

    /**
     * Same rows as queryMessage, but newest first.
     */
    public Cursor  queryMessageDesc(String myAccount, String otherAccount){
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyDB.NoticeMsg.TABLE_NAME +
                " where " + MyDB.NoticeMsg.COLUMN_OWNER_USER + "=? and "
                + MyDB.NoticeMsg.COLUMN_OTHER_USER + "=?"
                + " order by " + MyDB.NoticeMsg.COLUMN_CREATE_TIME + " desc";
        return db.rawQuery(sql,
                new String[]{myAccount, otherAccount});

    }

    // 分页查询，desc：反序
    public Cursor queryMessage(String myAccount, String otherAccount, int page, int count) {
        // As in the chat message DAO, page is a row offset: page 0 with count 20 returns the 20
        // newest notices.
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyDB.NoticeMsg.TABLE_NAME +
                " where " + MyDB.NoticeMsg.COLUMN_OWNER_USER + "=? and "
                + MyDB.NoticeMsg.COLUMN_OTHER_USER + "=?"
                + " order by " + MyDB.NoticeMsg.COLUMN_CREATE_TIME + " desc limit "
                + (page) + "," + (count);
        return db.rawQuery(sql,
                new String[]{myAccount, otherAccount});
    }

    /**
     * Adds up the 0 or 1 unread flags for the pair, so flags 1, 0 and 1 give 2. Zero is returned
     * when the cursor has no row.
     */
    public int getUnreadCount(String myAccount, String otherAccount) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select sum("+MyDB.NoticeMsg.COLUMN_IS_UN_READ+") from " + MyDB.NoticeMsg.TABLE_NAME +
                " where " + MyDB.NoticeMsg.COLUMN_OWNER_USER + "=? " +
                " and "+MyDB.NoticeMsg.COLUMN_OTHER_USER + "=?";
        Cursor cursor = db.rawQuery(sql, new String[] {myAccount,otherAccount});
        int unread=0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                unread =cursor.getInt(0);
            }
            cursor.close();
        }
        return unread;

    }

    /**
     * Sets the unread flag to 0 on every notice of the pair, after which getUnreadCount returns 0
     * for it.
     */
    public void clearAllRead(String myAccount, String otherAccount) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDB.NoticeMsg.COLUMN_IS_UN_READ, 0);
        String sql = MyDB.NoticeMsg.COLUMN_OWNER_USER + "=? and " +
                MyDB.NoticeMsg.COLUMN_OTHER_USER + "=?";
        db.update(MyDB.NoticeMsg.TABLE_NAME, values, sql,
                new String[]{myAccount, otherAccount});
    }

}
