/*
 * Robolectric tests of the screens around the route list and of SharedPreference. They cover the
 * Contact page's links and the route list filled from the portal for the saved school code. They
 * also cover the Pickup and Drop buttons, which save a route and open RouteDataDisplay, and the
 * two ways of clearing saved values. All tests use the application's preferences.
 */
package com.example.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends WithPortal {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference preference = new SharedPreference();

    /**
     * Returns, as a plain String, the text of the TextView with the given id inside a row or
     * window.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void contactShowsItsLinksAndUpClosesIt() {
        Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
        int[] ids = { R.id.textView7, R.id.textView9, R.id.textView11, R.id.textView13 };
        String[] links = { "http://schoolportal.example", "mailto:help@schoolportal.example",
                "http://softvendor.example", "mailto:info@softvendor.example" };
        for (int i = 0; i < ids.length; i++) {
            TextView link = contact.findViewById(ids[i]);
            // The first URLSpan in each text must hold the expected link, and LinkMovementMethod
            // is what makes the span respond to taps.
            URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
            assertEquals(links[i], spans[0].getURL());
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        }
        // The Up item, android.R.id.home, must finish the activity.
        shadowOf(contact).clickMenuItem(android.R.id.home);
        assertTrue(contact.isFinishing());
    }

    /**
     * Saves the school code first because RouteList reads it in onCreate; idle() then delivers the
     * task's result, so the adapter is set before the list is returned.
     */
    private ListView routes(String schoolCode) {
        preference.saveSchoolCode(app, schoolCode);
        RouteList routeList = Robolectric.buildActivity(RouteList.class).setup().get();
        idle();
        return routeList.findViewById(R.id.routelistView);
    }

    @Test
    public void routeListShowsTheSavedSchoolsRoutesOnly() {
        ListView list = routes("SCH02");
        ListAdapter adapter = list.getAdapter();
        // Only the two routes of SCH02 appear; the row prefixes the id with "Route No: ", so id 21
        // shows as Route No: 21.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Route No: 21", text(row, R.id.textrid));
        assertEquals("Market Yard", text(row, R.id.textrname));
        assertEquals("KA05 CD 2021", text(row, R.id.textrvno));
        assertEquals("Route No: 22", text(adapter.getView(1, null, list), R.id.textrid));
    }

    @Test
    public void pickupAndDropSaveTheirRowAndShowIt() {
        ListView list = routes("SCH01");
        ListAdapter adapter = list.getAdapter();
        // Row 1 is the second route of SCH01; clicking Pickup saves its id, name and vehicle
        // number, with Pick as the direction.
        adapter.getView(1, null, list).findViewById(R.id.textpickup).performClick();
        assertEquals("12", preference.getRouteIdValue(app));
        assertEquals("Station Road", preference.getRouteNameValue(app));
        assertEquals("Pick", preference.getPickupDropValue(app));
        assertEquals("MH12 AB 1012", preference.getVehicleNoValue(app));
        // The click starts RouteDataDisplay; building it from that intent must show the values
        // just saved, without the "Route No: " prefix the list adds.
        Intent opened = shadowOf(app).getNextStartedActivity();
        View display = Robolectric.buildActivity(RouteDataDisplay.class, opened).setup().get().getWindow().getDecorView();
        assertEquals("12", text(display, R.id.textrid));
        assertEquals("Station Road", text(display, R.id.textrname));
        assertEquals("Pick", text(display, R.id.textpd));
        assertEquals("MH12 AB 1012", text(display, R.id.textvno));

        // A recycled row's buttons act for the route it now shows.
        View recycled = adapter.getView(2, adapter.getView(0, null, list), list);
        // Row 0's view is passed as the convertView for position 2, so this Drop click must save
        // route 13, the route the recycled view now shows, and not row 0's route.
        recycled.findViewById(R.id.textdrop).performClick();
        assertEquals("13", preference.getRouteIdValue(app));
        assertEquals("Drop", preference.getPickupDropValue(app));
    }

    @Test
    public void clearWipesEveryValueAndRemoveOnlyThePrnAndName() {
        preference.savePrn(app, "STU1001");
        preference.saveName(app, "Asha");
        preference.saveUserName(app, "asha");
        preference.saveSchoolCode(app, "SCH01");
        preference.saveRouteId(app, "11");
        preference.saveRouteName(app, "North Loop");
        preference.savePickupDrop(app, "Pick");
        preference.saveVehicleNo(app, "MH12 AB 1011");
        preference.saveMovetoAttendanceValue(app, "1");
        assertEquals("Asha", preference.getNameValue(app));
        assertEquals("1", preference.getMovetoAttendanceValue(app));

        // removeValue drops only the PRN and name keys, so the user name, school code and route
        // values are still there afterwards.
        preference.removeValue(app);
        assertNull(preference.getPrnValue(app));
        assertNull(preference.getNameValue(app));
        assertEquals("asha", preference.getUserNameValue(app));
        assertEquals("SCH01", preference.getSchoolCodeValue(app));
        assertEquals("North Loop", preference.getRouteNameValue(app));

        // clearSharedPreference removes every key, so each getter then returns null rather than an
        // empty string.
        preference.clearSharedPreference(app);
        assertNull(preference.getUserNameValue(app));
        assertNull(preference.getSchoolCodeValue(app));
        assertNull(preference.getRouteIdValue(app));
        assertNull(preference.getRouteNameValue(app));
        assertNull(preference.getPickupDropValue(app));
        assertNull(preference.getVehicleNoValue(app));
        assertNull(preference.getMovetoAttendanceValue(app));
    }
}
