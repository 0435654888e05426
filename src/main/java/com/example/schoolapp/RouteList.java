/*
 * On creation it reads the school code saved at login and passes it to LoadRoutes. The task shows
 * a progress dialog and posts the code to the routes service off the main thread. It turns each
 * JSON route into a RouteListRow, then, on the main thread, dismisses the dialog and fills the
 * list through RouteListCustomAdapter. The task and the activity share jsonParser and pDialog.
 */
package com.example.schoolapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the bus routes of the school saved at login, each with its Pickup and Drop buttons.
 */
public class RouteList extends Activity {

	private static final String ROUTES_URL = "https://schoolportal.example/services/routes.php";

	JSONParser jsonParser = new JSONParser();
	ListView listView;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routelist);
		listView = (ListView) findViewById(R.id.routelistView);
		new LoadRoutes().execute(new SharedPreference().getSchoolCodeValue(this));
	}

	/**
	 * Background Async Task to fetch the routes of a school code
	 * */
	class LoadRoutes extends AsyncTask<String, String, List<RouteListRow>> {

		/**
		 * Runs on the main thread before doInBackground; setCancelable(true) lets Back dismiss the
		 * dialog, but nothing cancels the task, which keeps running.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RouteList.this);
			pDialog.setMessage("Loading routes...");
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected List<RouteListRow> doInBackground(String... args) {
			List<RouteListRow> rows = new ArrayList<RouteListRow>();
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("InstCode", args[0]));
				JSONObject json = jsonParser.makeHttpRequest(ROUTES_URL, "POST", params);
				// Only success equal to 1 reads the routes; any other value returns an empty list,
				// and a missing key or field throws into the catch below.
				if (json.getInt("success") == 1) {
					JSONArray routes = json.getJSONArray("routes");
					for (int i = 0; i < routes.length(); i++) {
						JSONObject c = routes.getJSONObject(i);
						rows.add(new RouteListRow(c.getString("RouteId"),
								c.getString("RouteName"), c.getString("VehicleNo")));
					}
				}
			} catch (Exception e) {
				// A failure is only logged; the rows parsed before it are still returned, so the
				// list shows those rows or stays empty.
				Log.i("RouteList", e.toString());
			}
			return rows;
		}

		protected void onPostExecute(List<RouteListRow> rows) {
			// Runs on the main thread after doInBackground, which is why the dialog and the
			// ListView are touched only here.
			pDialog.dismiss();
			listView.setAdapter(new RouteListCustomAdapter(RouteList.this,
					R.layout.routelistrow, rows));
		}
	}
}
