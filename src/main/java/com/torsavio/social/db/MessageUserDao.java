/*
 * Reads and writes per-contact display data (account, icon, name and send count) in the message
 * user info table. Rows are located by the account column. addMessageUsert always inserts,
 * updateAccount overwrites the row for an account, and selectMessageUser turns the first matching
 * row back into a MessageUser.
 */
package com.torsavio.social.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.social.config.LogUtils;
import com.torsavio.social.model.entity.MessageUser;

//通讯人
public class MessageUserDao {
    private static final String TAG = MessageUserDao.class.getSimpleName();
    private DBOpenHelper helper;

    public MessageUserDao(Context context) {
        helper = DBOpenHelper.getInstance(context);
    }

    /**
     * Inserts without checking for an existing row, so calling it twice for one account leaves two
     * rows. selectMessageUser then reads whichever comes first.
     */
    public void addMessageUsert(MessageUser user) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ACCOUNT, user.getAccount()); //id
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ICON, user.getIcon());//头像
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_NAME, user.getName()); //名称
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_SENDCOUNT, user.getSendCount());//发送次数
        db.insert(MyDB.MessageUserInfo.TABLE_NAME, null, values);
    }

    /**
     * Returns a MessageUser built from the first row whose account matches, or null when no row
     * matches.
     */
    public MessageUser selectMessageUser(String account) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyDB.MessageUserInfo.TABLE_NAME +
                " where " + MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ACCOUNT +
                "=?";
        Cursor cursor = db.rawQuery(sql, new String[]{account});
        MessageUser messageUser = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                messageUser = new MessageUser();
                // Columns are looked up by name, so this read does not depend on the column order
                // in the create statement.
                int index = cursor.getColumnIndex(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ACCOUNT);
                messageUser.setAccount(cursor.getString(index));
                index = cursor.getColumnIndex(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ICON);
                messageUser.setIcon(cursor.getString(index));
                index = cursor.getColumnIndex(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_NAME);
                messageUser.setName(cursor.getString(index));
                index = cursor.getColumnIndex(MyDB.MessageUserInfo
                        .COLUMN_MESSAGEINFO_NAME);
                messageUser.setName(cursor.getString(index));
                index = cursor.getColumnIndex(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_SENDCOUNT);
                // The send count is stored and read back as text, matching the text column type in
                // the schema.
                messageUser.setSendCount(cursor.getString(index));
                cursor.close();
                return messageUser;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Overwrites icon, name and send count of every row whose account equals the user's account;
     * if none matches, no row is added.
     */
    public void updateAccount(MessageUser user) {
        LogUtils.i(TAG, "开始存储数据" + user.getAccount());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ACCOUNT, user.getAccount());
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ICON, user.getIcon());//头像
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_NAME, user.getName());
        values.put(MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_SENDCOUNT, user.getSendCount());

        LogUtils.i(TAG, "存储数据成功"+user.getAccount());
        db.update(
                MyDB.MessageUserInfo.TABLE_NAME,
                values,
                MyDB.MessageUserInfo.COLUMN_MESSAGEINFO_ACCOUNT + "=?",
                new String[]{user.getAccount()}
        );
    }
}
