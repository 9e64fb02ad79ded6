/*
 * Maps rows of the account table to Account objects and back, using the shared DBOpenHelper. The
 * three readers copy the same fifteen columns, and addAccount and updateAccount write those same
 * fifteen. A column rename must therefore be made in every method and in DBOpenHelper.onCreate.
 * Rows are found by the text column account rather than _id, and current=1 marks the logged-in
 * account.
 */
package com.torsavio.social.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.social.model.entity.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

    /**
     * Every AccountDao gets the same DBOpenHelper singleton, so all instances work on one helper.
     */
    private DBOpenHelper helper;

    public AccountDao(Context context){
        helper = DBOpenHelper.getInstance(context);
    }

    /**
     * Returns null, not an empty list, when the table has no rows, because the list is only
     * created on the first row. The order is whatever SQLite returns, since the query has no order
     * by.
     */
    public List<Account> getAllAccount(){
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from account", null);
        List<Account> accountList = null;
        Account account;
        if (cursor != null){
            while (cursor.moveToNext()){
                if (accountList == null){
                    accountList = new ArrayList<>();
                }
                account = new Account();
                account.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                account.setName(cursor.getString(cursor.getColumnIndex("name")));
                account.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
                account.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                account.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                // The column is stored as 1 or 0, and any stored value other than 1 reads as
                // false.
                account.setCurrent(cursor.getInt(cursor.getColumnIndex("current")) == 1 ? true : false);
                account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                // age and level are declared integer in the table but read as strings here, so a
                // stored 25 comes back as "25".
                account.setAge(cursor.getString(cursor.getColumnIndex("age")));
                account.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                account.setIsVip(cursor.getInt(cursor.getColumnIndex("isVip")));
                account.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                account.setWeChat(cursor.getString(cursor.getColumnIndex("weChat")));
                account.setMakeFriend(cursor.getString(cursor.getColumnIndex("makeFriend")));
                // The schema uses the column names "alumn" and "viedo" with this spelling. These
                // strings must match it exactly, or getColumnIndex returns -1.
                account.setAlaum(cursor.getString(cursor.getColumnIndex("alumn")));
                account.setVideo(cursor.getString(cursor.getColumnIndex("viedo")));
                accountList.add(account);
            }
            cursor.close();
        }
        return accountList;
    }

    /**
     * Returns the first row with current=1, or null when there is none. If several rows have
     * current=1, which one comes first is not fixed, because the query has no order by.
     */
    public Account getCurrentAccount(){
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from account where current=1", null);
        Account account = null;
        // On a new cursor, moveToNext moves to the first row and returns false when there are no
        // rows, so account stays null.
        if (cursor != null && cursor.moveToNext()){
                account = new Account();
                account.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                account.setName(cursor.getString(cursor.getColumnIndex("name")));
                account.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
                account.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                account.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                account.setCurrent(cursor.getInt(cursor.getColumnIndex("current")) == 1 ? true : false);
                account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                account.setAge(cursor.getString(cursor.getColumnIndex("age")));
                account.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                account.setIsVip(cursor.getInt(cursor.getColumnIndex("isVip")));
                account.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                account.setWeChat(cursor.getString(cursor.getColumnIndex("weChat")));
                account.setMakeFriend(cursor.getString(cursor.getColumnIndex("makeFriend")));
                account.setAlaum(cursor.getString(cursor.getColumnIndex("alumn")));
                account.setVideo(cursor.getString(cursor.getColumnIndex("viedo")));
        }
        cursor.close();
        return account;
    }

    public Account getByAccount(String ownerId){
        SQLiteDatabase db = helper.getReadableDatabase();
        // ownerId is bound through the ? placeholder rather than joined into the SQL text. When
        // several rows share the account value, only the first is returned.
        Cursor cursor = db.rawQuery("select * from account where account=?", new String[]{ownerId});
        Account account = null;
        if (cursor != null && cursor.moveToNext()){
            account = new Account();
            account.setAccount(cursor.getString(cursor.getColumnIndex("account")));
            account.setName(cursor.getString(cursor.getColumnIndex("name")));
            account.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
            account.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            account.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            account.setCurrent(cursor.getInt(cursor.getColumnIndex("current")) == 1 ? true : false);
            account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            account.setAge(cursor.getString(cursor.getColumnIndex("age")));
            account.setLevel(cursor.getString(cursor.getColumnIndex("level")));
            account.setIsVip(cursor.getInt(cursor.getColumnIndex("isVip")));
            account.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            account.setWeChat(cursor.getString(cursor.getColumnIndex("weChat")));
            account.setMakeFriend(cursor.getString(cursor.getColumnIndex("makeFriend")));
            account.setAlaum(cursor.getString(cursor.getColumnIndex("alumn")));
            account.setVideo(cursor.getString(cursor.getColumnIndex("viedo")));
        }
        cursor.close();
        return account;
    }

    /**
     * Inserts a new row without checking for one with the same account, so two calls create two
     * rows. It also leaves the current flag of other rows untouched, and the insert result is not
     * read.
     */
    public void addAccount(Account account){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("account", account.getAccount());
        values.put("name", account.getName());
        values.put("iconUrl", account.getIconUrl());
        values.put("sex", account.getSex());
        values.put("address", account.getAddress());
        // Booleans are stored as 1 or 0 so that the readers' current == 1 test reads them back
        // unchanged.
        values.put("current", account.isCurrent() ? 1 : 0);
        values.put("password", account.getPassword());
        values.put("age", account.getAge());
        values.put("level", account.getLevel());
        values.put("isVip", account.getIsVip());
        values.put("phone", account.getPhone());
        values.put("weChat", account.getWeChat());
        values.put("makeFriend", account.getMakeFriend());
        values.put("alumn", account.getAlaum());
        values.put("viedo", account.getVideo());
        db.insert("account", null, values);
    }

    /**
     * Rewrites all fifteen columns of every row whose account equals the object's. If no row
     * matches, nothing is written and no row is inserted.
     */
    public void updateAccount(Account account){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("account", account.getAccount());
        values.put("name", account.getName());
        values.put("iconUrl", account.getIconUrl());
        values.put("sex", account.getSex());
        values.put("address", account.getAddress());
        values.put("current", account.isCurrent() ? 1 : 0);
        values.put("password", account.getPassword());
        values.put("age", account.getAge());
        values.put("level", account.getLevel());
        values.put("isVip", account.getIsVip());
        values.put("phone", account.getPhone());
        values.put("weChat", account.getWeChat());
        values.put("makeFriend", account.getMakeFriend());
        values.put("alumn", account.getAlaum());
        values.put("viedo", account.getVideo());
        db.update("account", values, "account=?", new String[]{account.getAccount()});
    }

    /**
     * Deletes every row with this account value, duplicates included; only the object's account
     * field is used.
     */
    public void delAccount(Account account){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("account", "account=?", new String[]{account.getAccount()});
    }
}
