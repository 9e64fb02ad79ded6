package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.ec.tm.R;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.model.entity.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the video tests: a seed user logged in, dialogs, the stored chat. */
public abstract class VideoTestCase extends AppTestCase {

    protected static Account current() {
        return new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount();
    }

    /** Logs a seed user in through LoginActivity (IM login, own profile stored as current). */
    protected static Account logIn(String id) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_printf_account)).setText(id);
        ((EditText) login.findViewById(R.id.et_printf_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        return current();
    }

    /** The text of a TextView in the dialog shown last (e.g. R.id.text_content of the VIP dialog). */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The contents of the messages stored in the chat of me with other, oldest first. */
    protected static List<String> chat(String me, String other) {
        List<String> contents = new ArrayList<>();
        try (Cursor c = new MessageDao(RuntimeEnvironment.getApplication()).queryMessage(me, other)) {
            while (c.moveToNext())
                contents.add(c.getString(c.getColumnIndex("content")));
        }
        return contents;
    }

    /** What Glide was asked to load into the view (Glide 3 keeps its request in the view's tag). */
    protected static Object glideModel(View view) throws Exception {
        Object request = view.getTag();
        if (request == null)
            return null;
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
