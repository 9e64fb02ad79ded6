package com.torsavio.social;

import android.app.Activity;
import android.content.Intent;

import com.torsavio.backend.Backend;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do, here: the replacement backend, then the launcher screen under
 * Robolectric, following the screens it opens until MainActivity shows. Not a test; run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
public class StartApp extends AppTestCase {

    @Test
    public void run() {
        System.out.println("backend: HTTP on :" + Backend.HTTP_PORT + "/mfd/, IM relay on UDP :" + Backend.IM_PORT);
        Activity screen = launch(SplashActivity.class);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        while (!screen.getClass().getSimpleName().equals("MainActivity")) {
            Intent next = nextStarted(screen);
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        Account account = new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount();
        System.out.println(account == null ? "no account"
                : "account: " + account.getAccount() + " (" + account.getName() + "), password " + account.getPassword()
                + ", logged in to the IM relay: " + Backend.online(Integer.parseInt(account.getAccount())));
    }
}
