package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ru.ec.tm.R;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shared steps of the account tests: a seed user logged in through LoginActivity, a photo picked. */
abstract class AccountTestCase extends AppTestCase {

    static Account current() {
        return new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount();
    }

    /** Logs a seed user in as LoginActivity does: IM login, own profile stored as current. */
    static Account logIn(String id) {
        return logIn(id, "123456");
    }

    static Account logIn(String id, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_printf_account)).setText(id);
        ((EditText) login.findViewById(R.id.et_printf_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        return current();
    }

    /** Answers the picker the activity has just started with a small image file; returns its bytes. */
    static byte[] pickPhoto(Activity activity) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        File image = File.createTempFile("picked", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(png);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return png;
    }
}
