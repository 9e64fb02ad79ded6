/*
 * Reads and updates rows of the conversation table, each identified by the pair
 * ownerAcount/otherAcount. Updates stamp updateTime with the current time, and the list query
 * sorts by it with the newest first. getAllUnread sums the unread counts for one owner.
 */
package com.torsavio.social.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.social.config.LogUtils;
import com.torsavio.social.model.entity.Conversation;

import java.util.ArrayList;

public class ConversationDao {

    private DBOpenHelper helper;
    private String TAG = ConversationDao.class.getSimpleName();

    public ConversationDao(Context context){
        helper = DBOpenHelper.getInstance(context);
    }

    /**
     * Overwrites the matched rows' fields and sets updateTime to now, which moves the conversation
     * to the top of queryConversation. When no row matches nothing is written, and
     * isHaveConversation can tell the two cases apart beforehand. otherIconUrl is left unchanged.
     */
    public void updateConversationDao(Conversation conversation){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ownerAcount", conversation.getOwnerAcount());
        values.put("otherAcount", conversation.getOtherAcount());
        values.put("otherName", conversation.getOtherName());
        values.put("content", conversation.getContent());
        values.put("unread", conversation.getUnRead());
        values.put("updateTime", System.currentTimeMillis());
        db.update("conversation", values,
                "ownerAcount=? and otherAcount=?",
                new String[]{conversation.getOwnerAcount(), conversation.getOtherAcount()});

        LogUtils.i(TAG, "存储数据");

    }

    /**
     * 取出所有的对话列表
     */
    public ArrayList<Conversation> queryConversation(String ownerAccount){
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<Conversation> conversationList = new ArrayList<>();
        // Newest first: rows with updateTime 2000 and 1000 come back in that order. An owner with
        // no rows gets an empty list, not null.
        Cursor cursor = db.rawQuery("select * from conversation where ownerAcount=? order by updateTime desc", new String[]{ownerAccount});
        while (cursor != null && cursor.moveToNext()){
            Conversation conversation = new Conversation();
            conversation.setOwnerAcount(cursor.getString(cursor.getColumnIndex("ownerAcount")));
            conversation.setOtherAcount(cursor.getString(cursor.getColumnIndex("otherAcount")));
            conversation.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
            conversation.setContent(cursor.getString(cursor.getColumnIndex("content")));
            conversation.setUnRead(cursor.getInt(cursor.getColumnIndex("unread")));
            conversation.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            // type is set to 3 on every item here and is not a column of the table.
            conversation.setType(3);
            conversationList.add(conversation);
        }
        if (cursor != null) {
            cursor.close();
        }
        return conversationList;
    }

    public boolean isHaveConversation(String ownerId, String otherId){
        boolean result = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from conversation where ownerAcount=? and otherAcount=?", new String[]{ownerId, otherId});

        if (cursor != null) {
            if (cursor.moveToNext()) {
                // Flips from false to true at most once, since moveToNext is called only once;
                // true means at least one row exists for the pair.
                result = !result ;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 获取所有聊天页面的未读信息总和，添加到通知页面中
     */
    public int getAllUnread(String account){
        int unreadcnt = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        // SUM over no matching rows is SQL NULL, which getInt reads as 0, so an owner without
        // conversations gives 0.
        Cursor cursor = db.rawQuery("select sum(unread) from conversation where ownerAcount=?", new String[]{account});
        if (cursor != null){
            if (cursor.moveToNext()){
                unreadcnt = cursor.getInt(0);
            }
            cursor.close();
        }
        return unreadcnt;
    }

}
