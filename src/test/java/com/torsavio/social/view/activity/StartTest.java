package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchRegistersLogsInAndStoresTheProfile() {
        SplashActivity splash = launch(SplashActivity.class);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Account current = new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount();
        assertNotNull(current);
        JsonObject user = Backend.user(current.getAccount());
        assertNotNull(user);
        assertEquals(user.get("password").getAsString(), current.getPassword());
    }
}
