/*
 * Reads the four route values that the route list's Pickup and Drop buttons saved and puts each
 * into its own TextView; it makes no network call.
 */
package com.example.schoolapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the route chosen in the route list, as saved in SharedPreference.
 */
public class RouteDataDisplay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routedatadisplay);
		// A value that was never saved comes back null, and setText(null) shows an empty field.
		SharedPreference sharedPreference = new SharedPreference();
		((TextView) findViewById(R.id.textrid)).setText(sharedPreference.getRouteIdValue(this));
		((TextView) findViewById(R.id.textrname)).setText(sharedPreference.getRouteNameValue(this));
		((TextView) findViewById(R.id.textpd)).setText(sharedPreference.getPickupDropValue(this));
		((TextView) findViewById(R.id.textvno)).setText(sharedPreference.getVehicleNoValue(this));
	}
}
