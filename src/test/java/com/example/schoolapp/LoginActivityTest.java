/*
 * Robolectric tests that drive LoginActivity through its two fields and its button, against the
 * portal that WithPortal starts. They then check the Userdetils row, the saved preferences, the
 * started activities and the dialogs. Each call to the login helper builds a new activity. idle()
 * runs the main looper so that results posted back reach the activity before anything is asserted.
 */
package com.example.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends WithPortal {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Types both fields and clicks login; idle() lets the work posted to the main looper finish
     * before the caller checks anything.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.editUsername.setText(username);
        activity.editPassword.setText(password);
        activity.blogin.performClick();
        idle();
        return activity;
    }

    /**
     * Counts the Userdetils rows for one Userid through the activity's own database handle;
     * try-with-resources closes the cursor once the count is read.
     */
    private int rows(LoginActivity activity, String userId) {
        try (Cursor cursor = activity.db.rawQuery("SELECT COUNT(*) FROM Userdetils WHERE Userid = ?", new String[] { userId })) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void userOfThePortalLogsInAndSeesTheHomePage() {
        LoginActivity activity = login("asha", "asha@12345");
        // A second successful login by the same user must still leave one row: the Userid key
        // makes the second save replace the first, so the count is 1, not 2.
        activity.blogin.performClick();
        idle();

        assertEquals(1, rows(activity, "STU1001"));
        SharedPreference preference = new SharedPreference();
        assertEquals("asha", preference.getUserNameValue(app));
        assertEquals("STU1001", preference.getPrnValue(app));
        assertEquals("SCH01", preference.getSchoolCodeValue(app));
        // Login must start Webview with Action HOMEURL; building Webview from that very intent
        // then checks that the home page is loaded.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Webview.class.getName(), home.getComponent().getClassName());
        assertEquals("HOMEURL", home.getStringExtra("Action"));

        Webview webview = Robolectric.buildActivity(Webview.class, home).setup().get();
        WebView page = webview.findViewById(R.id.webView1);
        assertEquals("https://schoolportal.example/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void wrongPasswordGivesTheToastAndStartsNothing() {
        LoginActivity activity = login("asha", "wrong12345");

        // Besides the toast, a failed login must start no screen and store no row for the user.
        assertEquals("Ohh...Something goes wrong.Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, rows(activity, "STU1001"));
    }

    @Test
    public void emptyFieldsGetTheirErrorsAndSendNothing() {
        LoginActivity activity = login("", "asha@12345");
        assertEquals("Enter Correct Username.", activity.editUsername.getError().toString());

        // Each call builds a new activity, so this check starts with no error left over from the
        // empty-username case.
        activity = login("asha", "");
        assertEquals("Enter Correct Password.", activity.editPassword.getError().toString());
        // A login that is sent shows its progress dialog first.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noConnectionAlertsAtStartAndOnLoginAndBackGoesHome() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, CheckInternetConnection answers false, so the alert must appear
        // as soon as the activity is set up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ooppss...!", shadowOf(atStart).getTitle());
        // The positive button opens the system Settings screen.
        atStart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.editUsername.setText("asha");
        activity.editPassword.setText("asha@12345");
        activity.blogin.performClick();
        AlertDialog onLogin = ShadowAlertDialog.getLatestAlertDialog();
        // The login click checks the connection again and shows a new alert, not the one from
        // startup.
        assertTrue(onLogin != atStart && onLogin.isShowing());
        onLogin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button sends the user to the home screen, and Back does the same below.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
