/*
 * Opens the app's SQLite database under MyDB.NAME and MyDB.VERSION through one shared helper,
 * which the DAOs get from getInstance. onCreate builds the account, conversation, message,
 * messageuserinfo and noticemsg tables when the database file is first created. onUpgrade has an
 * empty body, so raising MyDB.VERSION updates the stored version without changing any table.
 */
package com.torsavio.social.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance; once it is set, every caller gets this object.
     */
    private static DBOpenHelper instance;
    private DBOpenHelper(Context context) {
        super(context, MyDB.NAME, null, MyDB.VERSION);
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from building two
     * helpers. Only the first caller's context is used, and later contexts are ignored.
     */
    public static DBOpenHelper getInstance(Context context){
        if (instance == null){
            synchronized (DBOpenHelper.class){
                if (instance == null){
                    instance = new DBOpenHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet, so changes here do not reach a database
     * that already exists. Column names must match the strings the DAOs use, for example
     * "ownerAcount", "viedo" and "alumn". Each table is keyed by an autoincrement _id and no
     * column has a unique constraint, so lookups on account or conversation columns can match more
     * than one row.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //创建账号的表
        sqLiteDatabase.execSQL("create table account (_id integer primary key autoincrement, " +
                "account text," +
                "name text," +
                "sex integer," +
                "iconUrl text," +
                "current integer," +  //0:不是当前账号  1:是当前账号
                "password text," +
                "age integer," +
                "level integer," +
                "isVip integer," +
                "phone text," +
                "weChat text," +
                "makeFriend text," +
                "address text," +
                "viedo text," +
                "alumn text)");

        //创建会话的表
        sqLiteDatabase.execSQL("create table conversation (_id integer primary key autoincrement, " +
                "ownerAcount text," +
                "otherAcount text," +
                "otherIconUrl text," +
                "otherName text," +
                "content text," +
                "unread integer," +
                "updateTime integer)");



        //创建消息的表
        sqLiteDatabase.execSQL("create table message (_id integer primary key autoincrement, " +
                "owner text," + // 本人账号
                "account text," + // 对方账号
                "type integer," +
                "content text," +
                "state integer," +
                "read integer," +
                "video_url text," +
                "isdecode integer," +
                "second integer," +
                "create_time integer)");

        //创建消息的详细信息的表
        sqLiteDatabase.execSQL("create table messageuserinfo (_id integer primary key autoincrement, " +
                "message_name text," +
                "account text," +
                "message_sendcount text," +
                "message_icon text)");

        //添加通知消息的表
        sqLiteDatabase.execSQL("create table noticemsg (_id integer primary key autoincrement, " +
                "type integer," +
                "date text," +
                "time text," +
                "isUnRead integer," +//是否阅读
                "content text," + //通知内容
                "iconUrl text," +
                "account text," +
                "name text," +
                "ownerUser text," + //登陆的账号
                "otherUser text," +
                "level text," +
                "isVip integer," +
                "sex integer," +
                "create_time integer)");





    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
