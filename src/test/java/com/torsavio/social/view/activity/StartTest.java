/*
 * Launches SplashActivity in three situations and checks where it lands. With no stored account it
 * must register, log in and store the profile. With a stored account it must log in with it and
 * refresh the profile. With a wrong password or an unknown account it must show the server's toast
 * and leave no current account. MainActivity is started in every case, including failed logins.
 * Each check reads the local database and the test backend after the splash has finished.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SplashActivity with no stored account, and with a stored one. */
public class StartTest extends AppTestCase {

    private static AccountDao accounts() {
        // A new DAO is made on each call, so every read sees the database as it is at that moment.
        return new AccountDao(RuntimeEnvironment.getApplication());
    }

    private static void startsMainActivity() {
        // MainActivity is expected even when the login fails, so this helper is shared by the
        // success and failure tests.
        Intent next = nextStarted(launch(SplashActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchRegistersLogsInAndStoresTheProfile() {
        startsMainActivity();

        Account current = accounts().getCurrentAccount();
        assertNotNull(current);
        JsonObject user = Backend.user(current.getAccount());
        // The locally stored password and name must equal the ones the backend created for the new
        // account.
        assertEquals(user.get("password").getAsString(), current.getPassword());
        assertEquals(user.get("name").getAsString(), current.getName());
        assertEquals(true, Backend.online(Integer.parseInt(current.getAccount())));
    }

    @Test
    public void nextLaunchLogsInWithTheStoredAccountAndRefreshesItsProfile() {
        // Only the account and password are stored beforehand; the name checked below has to come
        // from the profile refresh.
        storeAccount("100001", "123456");
        startsMainActivity();

        Account current = accounts().getCurrentAccount();
        assertEquals("100001", current.getAccount());
        assertEquals(Backend.user("100001").get("name").getAsString(), current.getName());
        assertEquals(true, Backend.online(100001));
    }

    @Test
    public void wrongPasswordOrUnknownUserLeavesNoCurrentAccount() {
        // A wrong password must clear the current account and keep the user off the IM server.
        storeAccount("100001", "wrong");
        startsMainActivity();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(accounts().getCurrentAccount());
        assertFalse(Backend.online(100001));

        // The same steps with an account the backend does not know give a different toast.
        storeAccount("999999", "123456");
        startsMainActivity();
        assertEquals("用户名不存在", ShadowToast.getTextOfLatestToast());
        assertNull(accounts().getCurrentAccount());
    }
}
