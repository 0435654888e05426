/*
 * Robolectric tests of the update check. They cover LoginActivity starting
 * UpdateVersionWebService, the service's broadcast answer and the receiver's dialog. They also
 * cover the download the dialog enqueues and the install screen opened when that download
 * completes. runService runs the service body on the test thread; answer sends a reply directly,
 * skipping the service, so each test picks the JSON the receiver sees.
 */
package com.example.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.database.Cursor;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

public class UpdateCheckTest extends WithPortal {

    private static final String VERSION_URL = "https://schoolportal.example/getswupdateadmin.asp";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls onHandleIntent directly instead of starting the service, so the fetch is done before
     * idle(); the returned list holds every broadcast sent so far, newest last.
     */
    private List<Intent> runService(String url) {
        Intent request = new Intent(app, UpdateVersionWebService.class).putExtra("AppVersionRequest", url);
        Robolectric.buildIntentService(UpdateVersionWebService.class, request).create().get().onHandleIntent(request);
        idle();
        return shadowOf(app).getBroadcastIntents();
    }

    private void answer(String message) {
        app.sendBroadcast(new Intent(LoginActivity.UpdateVersionReceiver.PROCESS_RESPONSE)
                .putExtra("AppVersionResponseMessage", message));
        idle();
    }

    @Test
    public void checkStartsOnDaysOfTheMonthDivisibleByFive() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        // Which branch runs depends on the day of the month the test runs: on the 15th, 15 % 5 is
        // 0, so the service must be started with the version URL; on the 31st, 31 % 5 is 1, so no
        // service may be started.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 5 == 0) {
            assertEquals(UpdateVersionWebService.class.getName(), service.getComponent().getClassName());
            assertEquals(VERSION_URL, service.getStringExtra("AppVersionRequest"));
        } else {
            assertNull(service);
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The portal's answer must bring up the update dialog; its positive button must then
        // enqueue exactly one download of the package.
        runService(VERSION_URL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            assertEquals("https://schoolportal.example/app/SchoolApp.apk",
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
        // Another app's download completing starts nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle();
        // The receiver matches EXTRA_DOWNLOAD_ID against the id it enqueued; id + 1 does not
        // match, so no install screen opens.
        assertNull(shadowOf(activity).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // Only the matching id opens ACTION_VIEW with the APK MIME type, which hands the package
        // to the system installer.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noDialogForTheSameVersionAPlainHttpPackageAnotherAppOrAFailedFetch() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // latestVersion 1 is treated as the version already installed, so no dialog appears.
        answer("{\"success\":true,\"latestVersion\":1,\"appURI\":\"https://schoolportal.example/app/SchoolApp.apk\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A newer version whose appURI uses plain http is refused as well.
        answer("{\"success\":true,\"latestVersion\":2,\"appURI\":\"http://schoolportal.example/app/SchoolApp.apk\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Another app can't send an answer: the receiver takes senders holding the app's signature permission.
        String permission = null;
        // Finds the permission that was given when the PROCESS_RESPONSE receiver was registered;
        // if several receivers match, the last one wins.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(LoginActivity.UpdateVersionReceiver.PROCESS_RESPONSE)) {
                permission = receiver.broadcastPermission;
            }
        }
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).getProtection());

        // The portal serves nothing at this path, so the GET fails, the service broadcasts its
        // fixed failure JSON and the receiver shows no dialog.
        List<Intent> broadcasts = runService("https://schoolportal.example/missing.asp");
        assertEquals("{\"success\":false}", broadcasts.get(broadcasts.size() - 1).getStringExtra("AppVersionResponseMessage"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
