/*
 * Defines the database file name, its schema version, and the name, column names and create
 * statement of each of the five tables. The DAOs build their SQL from these constants, so a column
 * renamed here changes both the created table and every query that uses it. Conversation rows are
 * matched by owner and other account, and message rows by owner and account.
 */
package com.torsavio.social.db;

public interface MyDB {

    String NAME = "myApp.db"; // 数据库名称
    int VERSION = 1; // 数据库版本

    //用户表

    interface Account {
        String TABLE_NAME = "account";
        String COLUMN_ID = "_id";
        String COLUMN_ACCOUNT = "account";
        String COLUMN_NAME = "name";
        String COLUMN_SEX = "sex";
        // 头像URL
        String COLUMN_ICON_URL = "iconUrl";
        String COLUMN_CURRENT = "current";
        String COLUMN_PASSWORD = "password";
        String COLUMN_AGE = "age";
        String COLUMN_LEVEL = "level";
        String COLUMN_IS_VIP = "isVip";
        String COLUMN_PHONE = "phone";
        String COLUMN_WECHAT = "weChat";
        String COLUMN_MAKEFRIEND = "makeFriend";
        String COLUMN_ADDRESS = "address";
        String COLUMN_VIDEO = "viedo";
        String COLUMN_ALUMN = "alumn";
        /**
         * Columns are created in the order listed; the DAOs look columns up by name, so the order
         * matters only to code that reads them by position.
         */
        String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_ACCOUNT + " text," +
                COLUMN_NAME + " text," +
                COLUMN_SEX + " integer," +
                COLUMN_ICON_URL + " text," +
                COLUMN_CURRENT + " integer," +
                COLUMN_PASSWORD + " text," +
                COLUMN_AGE + " integer," +
                COLUMN_LEVEL + " integer," +
                COLUMN_IS_VIP + " integer," +
                COLUMN_PHONE + " text," +
                COLUMN_WECHAT + " text," +
                COLUMN_MAKEFRIEND + " text," +
                COLUMN_ADDRESS + " text," +
                COLUMN_VIDEO + " text," +
                COLUMN_ALUMN + " text" +
                ")";
    }

    // 通讯信息表
    interface Conversation {
        String TABLE_NAME = "conversation";
        String COLUMN_ID = "_id";
        // 拥有者（属于那个账户的消息）
        String COLUMN_OWNER_ACCOUNT = "ownerAcount";
        // 对哪个人的消息
        String COLUMN_OTHER_ACCOUNT = "otherAcount";
        String COLUMN_OTHER_ICON_URL = "otherIconUrl";
        //其他人的名字
        String COLUMN_OTHER_NAME = "otherName";
        // 最后一次发或收的消息
        String COLUMN_CONTENT = "content";
        // 有多少条未读消息
        String COLUMN_UNREAD = "unread";

        String COLUMN_UPDATE_TIME = "updateTime";
        /**
         * No unique constraint covers the owner and other-account pair, so keeping one row per
         * pair relies on addMessage's check before it inserts.
         */
        String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_OWNER_ACCOUNT + " text," +
                COLUMN_OTHER_ACCOUNT + " text," +
                COLUMN_OTHER_ICON_URL + " text," +
                COLUMN_OTHER_NAME + " text," +
                COLUMN_CONTENT + " text," +
                COLUMN_UNREAD + " integer," +
                COLUMN_UPDATE_TIME + " integer" +
                ")";
    }
    // 消息表
    interface Message {
        String TABLE_NAME = "message";
        String COLUMN_ID = "_id";
        // 消息的拥有者，比如，该消息属于我（正式帐号）
        String COLUMN_OWNER = "owner";
        // 消息对应的帐号（聊天对象）
        String COLUMN_ACCOUNT = "account";
        // 消息类型
        String COLUMN_TYPE = "type";
        // 内容描述
        String COLUMN_CONTENT = "content";
        // 消息状态
        String COLUMN_STATE = "state";
        // 消息创建时间
        String COLUMN_CREATE_TIME = "create_time";
        // 是否已读
        String COLUMN_READ = "read";
        //视频地址
        String COLUMN_VIDEO_URL = "video_url";
        String COLUMN_ISDECODE = "isdecode";
        //时长
        String COLUMN_SECOND = "second";


        /**
         * Type, state and isdecode are stored as integers; create_time is an integer column and is
         * the sort key for the history queries.
         */
        String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_OWNER + " text," +
                COLUMN_ACCOUNT + " text," +
                COLUMN_TYPE + " integer," +
                COLUMN_CONTENT + " text," +
                COLUMN_STATE + " integer," +
                COLUMN_READ + " integer," +
                COLUMN_VIDEO_URL + " text,"+
                COLUMN_ISDECODE+" integer,"+
                COLUMN_SECOND+" integer,"+
                COLUMN_CREATE_TIME + " integer" +
                ")";
    }

    interface NoticeMsg {
        String TABLE_NAME = "noticemsg";
        String COLUMN_ID = "_id"; //主键 自动生成
        String COLUMN_TYPE = "type";//类型
        String COLUMN_DATE = "date";
        String COLUMN_TIME = "time";  //时间
        String COLUMN_CREATE_TIME = "create_time";
        /**
         * Stored as integer 1 for unread and 0 for seen, which lets the unread count be a plain
         * sum.
         */
        String COLUMN_IS_UN_READ = "isUnRead"; //是否查看的标志
        String COLUMN_CONTENT = "content";//内容
        String COLUMN_ICON_URL = "iconUrl"; //头像
        String COLUMN_ACCOUNT = "account"; //ID
        String COLUMN_NAME = "name"; //昵称
        String COLUMN_OWNER_USER = "ownerUser"; //自己的用户
        //对方的用户
        String COLUMN_OTHER_USER = "otherUser";
        //等级
        String COLUMN_LEVEL = "level";
        //是否vip
        String COLUMN_IS_VIP = "isVip";
        //性别
        String COLUMN_SEX = "sex";


        /**
         * Level is a text column here, while the account table stores level as an integer.
         */
        String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_TYPE + " integer," +
                COLUMN_DATE + " text," +
                COLUMN_TIME + " text," +
                COLUMN_IS_UN_READ+" integer,"+
                COLUMN_CONTENT + " text," +
                COLUMN_ICON_URL + " text," +
                COLUMN_ACCOUNT + " text," +
                COLUMN_NAME + " text," +
                COLUMN_OWNER_USER+" text," +
                COLUMN_OTHER_USER + " text," +
                COLUMN_LEVEL + " text," +
                COLUMN_IS_VIP + " integer," +
                COLUMN_SEX + " integer," +
                COLUMN_CREATE_TIME + " integer" +
                ")";
    }

    interface MessageUserInfo {
        String TABLE_NAME = "messageuserinfo";
        String COLUMN_ID = "_id"; //id
        String COLUMN_MESSAGEINFO_ACCOUNT = "account"; //账户id
        String COLUMN_MESSAGEINFO_NAME = "message_name"; //名称
        String COLUMN_MESSAGEINFO_SENDCOUNT= "message_sendcount"; //发消息次数
        String COLUMN_MESSAGEINFO_ICON = "message_icon"; //发消息图标

        /**
         * No _id-independent key exists; the account column is not unique, so repeated inserts for
         * one account create separate rows.
         */
        String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_MESSAGEINFO_NAME + " text," +
                COLUMN_MESSAGEINFO_ACCOUNT + " text," +
                COLUMN_MESSAGEINFO_SENDCOUNT + " text," +
                COLUMN_MESSAGEINFO_ICON + " text" +
                 ")";
    }
}
