/*
 * Drives the phone registration screens from the login screen through the password, nickname and
 * sex steps to the backend. It then checks what the server stored, what the app stored and the IM
 * login. openRegistration enters the flow, step waits for the given fragment in container R.id.fl,
 * next fills that step and taps its button, and register chains the three steps in order. The
 * tests cover the album and camera routes to MainActivity, the validation toasts, a refusal, a
 * dropped backend followed by a retry, and the "logging in" dialog closing when the login is not
 * sent, not answered, or when the profile fetch fails.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.fragment.SetNameFragment;
import com.torsavio.social.view.fragment.SetPasswordFragment;
import com.torsavio.social.view.fragment.SetSexFragment;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity "注册" -> password twice -> nickname -> sex -> stm/register -> IM login -> PhotoActivity -> MainActivity. */
public class RegistrationTest extends AccountTestCase {

    private static PhoneRegistrationActivity openRegistration() {
        // Registration is entered from the login screen's link, so PhoneRegistrationActivity gets
        // exactly the intent LoginActivity builds.
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        return launch(PhoneRegistrationActivity.class, nextStarted(login));
    }

    /** The view of the registration step now shown, once it is the given one. */
    private static View step(PhoneRegistrationActivity registration, Class<? extends Fragment> type) {
        // Fragment switches are committed asynchronously, so the wait requires both the right type
        // and a created view; otherwise findViewById could run on the previous step's view or on
        // null.
        waitUntil(type.getSimpleName(), () -> {
            Fragment shown = registration.getSupportFragmentManager().findFragmentById(R.id.fl);
            return type.isInstance(shown) && shown.getView() != null;
        });
        return registration.getSupportFragmentManager().findFragmentById(R.id.fl).getView();
    }

    private static void next(View step, String... texts) {
        // The number of texts picks the step. Two texts fill the password and confirmation fields,
        // for example ("pass99", "pass98") puts "pass98" in et_password_again. One text fills the
        // nickname. Three or more texts would index past the two-element array.
        int[] fields = texts.length == 2 ? new int[]{R.id.et_password, R.id.et_password_again} : new int[]{R.id.et_name};
        for (int i = 0; i < texts.length; i++)
            ((EditText) step.findViewById(fields[i])).setText(texts[i]);
        step.findViewById(R.id.btn_next).performClick();
    }

    /** Goes through the three steps and chooses a sex. */
    private static void register(PhoneRegistrationActivity registration, String name, int sexButton) {
        // Both passwords match, so validation passes. Each call waits for its own fragment, so the
        // next step is filled only after the previous one has moved on.
        next(step(registration, SetPasswordFragment.class), "pass99", "pass99");
        next(step(registration, SetNameFragment.class), name);
        step(registration, SetSexFragment.class).findViewById(sexButton).performClick();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null rather than throwing when no dialog exists or the latest one is hidden, so
        // it can be polled inside waitUntil.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.ld_message)).getText().toString() : null;
    }

    @Test
    public void newUserRegistersLogsInPicksAPhotoAndReachesMain() throws Exception {
        PhoneRegistrationActivity registration = openRegistration();
        // bt_man must reach the server and the local account as sex 1, as the assertions below
        // check; bt_woman gives 2 (see the last check of the retry test).
        register(registration, "新来的人", R.id.bt_man);

        Intent photo = nextStarted(registration);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        Account current = current();
        JsonObject user = Backend.user(current.getAccount());
        assertEquals("新来的人", user.get("name").getAsString());
        assertEquals("pass99", user.get("password").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
        assertEquals(1, current.getSex());
        assertEquals("pass99", current.getPassword());
        // Registration ends with the new account logged in to the IM server, not just created.
        assertTrue(Backend.online(Integer.parseInt(current.getAccount())));

        PhotoActivity photoActivity = launch(PhotoActivity.class, photo);
        // btn_take_alaum starts the album picker, and pickPhoto answers it before MainActivity is
        // expected.
        photoActivity.findViewById(R.id.btn_take_alaum).performClick();
        pickPhoto(photoActivity);
        assertEquals(MainActivity.class.getName(), nextStarted(photoActivity).getComponent().getClassName());
    }

    @Test
    public void aPhotoTakenWithTheCameraAlsoLeadsToMain() throws Exception {
        PhotoActivity photoActivity = launch(PhotoActivity.class);
        photoActivity.findViewById(R.id.btn_take_photo).performClick();
        // The camera is started for a result, and EXTRA_OUTPUT carries the content Uri where the
        // picture must be written.
        Intent camera = shadowOf(photoActivity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = photoActivity.getContentResolver().openOutputStream(output)) {
            // A short PNG header is written so that the output file exists with content when the
            // result arrives.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // RESULT_OK comes with null data, so the activity has to read the photo from the output
        // Uri it chose, not from the result intent.
        shadowOf(photoActivity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextStarted(photoActivity).getComponent().getClassName());
    }

    @Test
    public void emptyAndMismatchedPasswordsAndEmptyNameGiveTheirToasts() {
        PhoneRegistrationActivity registration = openRegistration();
        View passwords = step(registration, SetPasswordFragment.class);
        // Each invalid input keeps the password step on screen, so the same view is reused and
        // only the latest toast changes, in order: empty, missing confirmation, mismatch.
        next(passwords, "", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        next(passwords, "pass99", "");
        assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
        next(passwords, "pass99", "pass98");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        next(passwords, "pass99", "pass99");
        // A lone space counts as an empty nickname, so the name is checked after trimming.
        next(step(registration, SetNameFragment.class), " ");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRegistrationShowsTheDialogAndOpensLogin() {
        PhoneRegistrationActivity registration = openRegistration();
        register(registration, "林小雨", R.id.bt_woman); // a seed user's name: the server refuses it
        // The dialog text uses a full-width comma, while the failure toast checked in the next
        // test uses an ASCII one.
        waitUntil("the refusal dialog", () -> "注册失败，请重新注册".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        assertTrue(registration.isFinishing());
    }

    @Test
    public void failedRequestLeadsToLoginAndTheNextRegistrationWorks() {
        // With the backend stopped, the register request itself fails instead of being refused.
        Backend.stop();
        PhoneRegistrationActivity registration = openRegistration();
        register(registration, "断网的人", R.id.bt_woman);
        waitUntil("the failure dialog", () -> "注册失败，请重新注册".equals(dialogMessage()));
        // A request failure shows both a toast and the same dialog, with differently punctuated
        // texts.
        assertEquals("注册失败,请重新注册", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());

        // The retry uses the same name and succeeds, so the failed attempt left nothing behind
        // that blocks it.
        Backend.start();
        PhoneRegistrationActivity again = openRegistration();
        register(again, "断网的人", R.id.bt_woman);
        assertEquals(PhotoActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals(2, Backend.user(current().getAccount()).get("sex").getAsInt());
    }

    /** The "logging in" dialog shown after a successful registration, while it is showing. */
    private static Dialog loginDialog() {
        // All dialogs shown so far are searched, matched by message text, so the result does not
        // depend on which dialog was opened last.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.ld_message);
            if (dialog.isShowing() && message != null && "注册完成，正在登录".equals(message.getText().toString()))
                return dialog;
        }
        return null;
    }

    @Test
    public void loginDialogClosesWhenTheLoginIsNotSentOrNotAnswered() {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the IM login is never sent, and the dialog must still close by
        // itself.
        shadowOf(net).setActiveNetworkInfo(null);
        register(openRegistration(), "没有网的人", R.id.bt_man);
        waitUntil("the login dialog", () -> loginDialog() != null);
        waitUntil("the login dialog closed with no network", () -> loginDialog() == null);

        ClientCoreSDK.getInstance().release(); // the IM client is not initialised: the login is retried
        register(openRegistration(), "没有回音的人", R.id.bt_man);
        waitUntil("the login dialog", () -> loginDialog() != null);
        // The backend is stopped only once the dialog is up, so the login goes out but gets no
        // answer, and the dialog must close on its own.
        Backend.stop();
        waitUntil("the login dialog closed with no answer", () -> loginDialog() == null);
    }

    @Test
    public void failedProfileFetchAfterTheLoginStillOpensPhotoActivity() throws InterruptedException {
        PhoneRegistrationActivity registration = openRegistration();
        register(registration, "取不到资料的人", R.id.bt_man);
        // one task at a time: a busy machine can bring the login's answer, which closes the dialog, in the same idle
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs at most 1500 rounds: a pending main-looper task is run one at a time, and an idle
        // looper sleeps 10 ms. That is up to about 15 s of idle waiting for the dialog to show.
        for (int i = 0; i < 1500 && loginDialog() == null; i++) {
            if (main.isIdle())
                Thread.sleep(10);
            else
                main.runOneTask();
        }
        assertNotNull(loginDialog());
        // Waits up to 500 × 10 ms, about 5 s, for the IM client to report its connection before
        // the profile fetch is made to fail.
        for (int i = 0; i < 500 && !ClientCoreSDK.getInstance().isConnectedToServer(); i++)
            Thread.sleep(10); // the login is answered; its result waits on the main looper
        // Stopping the backend now makes the profile request that follows the login fail, yet
        // PhotoActivity must still be started and the dialog must be gone.
        Backend.stop();
        assertEquals(PhotoActivity.class.getName(), nextStarted(registration).getComponent().getClassName());
        assertNull(loginDialog());
    }
}
