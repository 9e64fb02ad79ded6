/*
 * Checks that a start through the splash screen sends exactly one device report to the backend,
 * and that a second main screen does not send another. The second screen's feed is awaited first,
 * so an extra report would have had time to arrive before the count is checked.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** One device report (SendDeviceInfoManager -> data/add) per start, kept by the backend. */
public class DeviceInfoTest extends AppTestCase {

    @Test
    public void startSendsTheDeviceReportOnce() {
        Intent main = nextStarted(launch(SplashActivity.class));
        launch(MainActivity.class, main);
        waitUntil("the device report", () -> Backend.deviceReports().size() == 1);
        MainActivity again = launch(MainActivity.class, main);
        waitUntil("the second main screen's feed", () ->
                ((RecyclerView) again.findViewById(R.id.rv_round)).getAdapter().getItemCount() > 1);

        List<Map<String, String>> reports = Backend.deviceReports();
        assertEquals(1, reports.size());
        // The report's p16 field must carry the current account id, and p10 the application
        // package name.
        assertEquals(new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount().getAccount(), reports.get(0).get("p16"));
        assertEquals("com.ru.ec.tm", reports.get(0).get("p10"));
    }
}
