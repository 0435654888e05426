/*
 * Stores and reads string values in one private SharedPreferences file named by SPREFS_NAME, one
 * key per item: student PRN, student name, school code, user name, the chosen route's id, name,
 * pickup/drop flag and vehicle number, and an attendance move value. Each save opens the file,
 * puts one key and commits it synchronously. Each getter returns null when its key was never saved
 * or has been removed. The class keeps no state of its own, so every instance reads and writes the
 * same data, and a Context is needed only to reach the file.
 */
package com.example.schoolapp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    /**
     * Every method opens the file under this name, so changing it would leave values already saved
     * under the old name unreachable.
     */
    public static final String SPREFS_NAME = "Stud_PREFS";
    public static final String SPRN_KEY = "SPREFS_PRN"; //Shared Pref PRN key.
    public static final String SNAME_KEY = "SPREFS_NAME"; //Shared Pref NAME key.
    public static final String SC_KEY = "SPREFS_SCHOOLCODE"; //Shared Pref School Code key.

    /**
     * RouteListCustomAdapter writes ROUTEID_KEY, ROUTENAME_KEY, PICKDROP_KEY and VNO_KEY together
     * on each Pick or Drop tap, each call overwriting the previous selection.
     */
    public static final String ROUTEID_KEY = "ROUTE_ID";
    public static final String ROUTENAME_KEY = "ROUTE_NAME";
    public static final String PICKDROP_KEY = "PICKUP_DROP";
    public static final String VNO_KEY = "VEHICLE_NO";
    public static final String USERNAME_KEY = "USER_NAME";
    public static final String MOVETOATTENDANCE_KEY = "MOVE_ATTENDANCE_VALUE";


    /**
     * There are no fields to set up; an instance is only a handle to the static keys and the file
     * name.
     */
    public SharedPreference() {
        super();
    }

    //............................Student Prn(Ads no). Shared preference STARTS HERE .........................................//
    public void savePrn(Context context, String sprnpref) {
        // Only this app can read the file.
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        // Nothing reaches the file until commit() is called on this editor.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SPRN_KEY, sprnpref);
        // commit() writes on the calling thread and returns whether the write succeeded; this
        // method does not pass that result back to its caller.
        editor.commit();
    }

    public String getPrnValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        // The null default lets a caller tell a PRN that was never saved, or was cleared by
        // removeValue, from a saved one.
        String sprnpref = settings.getString(SPRN_KEY, null);
        return sprnpref;
    }
    //............................Student Prn(Ads no). Shared preference ENDS HERE .........................................//

    //............................USERNAME. Shared preference STARTS HERE .........................................//
    public void saveUserName(Context context, String username) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // USERNAME_KEY is separate from SNAME_KEY, so the user name and the student name are
        // stored and removed independently.
        editor.putString(USERNAME_KEY, username);
        editor.commit();
    }

    public String getUserNameValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        String username = settings.getString(USERNAME_KEY, null);
        return username;
    }
    //............................USERNAME. Shared preference ENDS HERE .........................................//


    //............................Student NAME. Shared preference STARTS HERE .........................................//
    public void saveName(Context context, String snamepref) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SNAME_KEY, snamepref);
        editor.commit();
    }

    public String getNameValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        // Returns null after removeValue or clearSharedPreference, since both drop this key.
        String snamepref = settings.getString(SNAME_KEY, null);
        return snamepref;
    }
    //............................Student NAME. Shared preference ENDS HERE .........................................//

    //............................School Code. Shared preference STARTS HERE .........................................//
    public void saveSchoolCode(Context context, String schoolcodepref) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // removeValue leaves this key in place; only clearSharedPreference deletes it.
        editor.putString(SC_KEY, schoolcodepref);
        editor.commit();
    }

    public String getSchoolCodeValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        String schoolcodepref = settings.getString(SC_KEY, null);
        return schoolcodepref;
    }
    //............................School Code. Shared preference ENDS HERE .........................................//

    //............................Route ID. Shared preference STARTS HERE .........................................//
    public void saveRouteId(Context context, String routeid) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the latest route id is kept; each save replaces the one before.
        editor.putString(ROUTEID_KEY, routeid);
        editor.commit();
    }

    public String getRouteIdValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        String routeid = settings.getString(ROUTEID_KEY, null);
        return routeid;
    }
    //............................Route ID. Shared preference ENDS HERE .........................................//

    //............................Route Name. Shared preference STARTS HERE .........................................//
    public void saveRouteName(Context context, String routename) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ROUTENAME_KEY, routename);
        editor.commit();
    }

    public String getRouteNameValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        // Null until a route has been chosen at least once, or after the file is cleared.
        String routename = settings.getString(ROUTENAME_KEY, null);
        return routename;
    }
    //............................Route Name. Shared preference ENDS HERE .........................................//

    //............................Pickup or Drop. Shared preference STARTS HERE .........................................//
    public void savePickupDrop(Context context, String pickupdrop) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored exactly as passed with no check of its value; the route list adapter passes
        // "Pick" or "Drop".
        editor.putString(PICKDROP_KEY, pickupdrop);
        editor.commit();
    }

    public String getPickupDropValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        // Callers comparing this result to "Pick" or "Drop" must allow for null before any route
        // button has been tapped.
        String pickupdrop = settings.getString(PICKDROP_KEY, null);
        return pickupdrop;
    }
    //............................Pickup or Drop. Shared preference ENDS HERE .........................................//

    //............................Vehicle No. Shared preference STARTS HERE .........................................//
    public void saveVehicleNo(Context context, String vehicleno) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saved in the same tap as the route id and name, so the three normally describe the same
        // route.
        editor.putString(VNO_KEY, vehicleno);
        editor.commit();
    }

    public String getVehicleNoValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        String vehicleno = settings.getString(VNO_KEY, null);
        return vehicleno;
    }
    //............................Vehicle No. Shared preference ENDS HERE .........................................//


    //............................Attendance Move. Shared preference STARTS HERE .........................................//
    public void saveMovetoAttendanceValue(Context context, String movetoattendancevalue) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Kept as a string like every other value here; any meaning of its contents is up to the
        // callers.
        editor.putString(MOVETOATTENDANCE_KEY, movetoattendancevalue);
        editor.commit();
    }

    public String getMovetoAttendanceValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        // Returns null until saveMovetoAttendanceValue has run at least once.
        String movetoattendancevalue = settings.getString(MOVETOATTENDANCE_KEY, null);
        return movetoattendancevalue;
    }
    //............................Attendance Move. Shared preference ENDS HERE .........................................//

    //..........................CLEARING SPREF. DATA ................
    public void clearSharedPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // clear() removes every key in this file, including the route selection, school code and
        // user name, not just the student keys.
        editor.clear();
        editor.commit();
    }

    public void removeValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the PRN and student name are removed; school code, user name, route values and the
        // attendance value all stay.
        editor.remove(SPRN_KEY);
        editor.remove(SNAME_KEY);
        editor.commit();
    }
}
