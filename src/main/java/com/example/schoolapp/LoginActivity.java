/*
 * Collects a username and password and posts them as form fields to the login service on a
 * background task. On success it stores the returned user rows in the local Userdetils table and
 * in shared preferences, then opens Webview. Network availability is checked on start and on each
 * tap, and the system settings are offered when it is missing. On some days it starts
 * UpdateVersionWebService, whose broadcast reply is compared with the installed version code;
 * accepting the offer enqueues an APK download, and a second receiver opens the installer when
 * that download completes. Both receivers and the database live from onCreate to onDestroy.
 */
package com.example.schoolapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity handles login process.
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/*
	 * Strings used for extracting the response from http request in json
	 * format.
	 */
	private static final String TAG_SUCCESS = "success";
	/**
	 * Keys read from the login reply: success decides the outcome, message holds the failure text,
	 * and sdata is an array of user objects whose fields use the remaining keys.
	 */
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_DATA = "sdata";
	private static final String TAG_USERID = "USID";
	private static final String TAG_USERNAME = "username";
	private static final String TAG_PASSWORD = "passwd";
	private static final String TAG_SCHOOLCODE="InstCode";
	/**
	 * Kept so the inner task can pass the activity to SharedPreference from its background thread.
	 */
	Activity context=this;

	Boolean isInternetPresent = false;

	CheckInternetConnection con;

	Button blogin;
	EditText editUsername;
	EditText editPassword;

	SQLiteDatabase db;

	String username;
	String password;

	private ProgressDialog pDialog;
	private Context mContext;

	/**
	 * URL for login a registered user.
	 */
	private static final String LOGIN_URL = "https://schoolportal.example/services/login.php";

	JSONParser jsonParser = new JSONParser();
	private JSONArray Sdata = null;
	private SharedPreference sharedPreference;
	
	private UpdateVersionReceiver receiver;
	/**
	 * Starts at 1 and is replaced in onCreate by the installed package's versionCode; an offered
	 * update must be strictly greater.
	 */
	private int versionCode = 1;
	private static final String LOG_TAG = "NewAppVersion";
	/**
	 * Set by the update receiver and read later by the OK button, so the download uses the URI
	 * from the most recent reply.
	 */
	String appURI = "";

	/**
	 * Id returned by DownloadManager.enqueue; downloadReceiver matches completion broadcasts
	 * against it.
	 */
	private long downloadReference;
	private DownloadManager downloadManager;
	

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			long referenceId = intent
					.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// Only react to the download this activity enqueued; the
			// Download Manager may report other downloads as well.
			if (downloadReference == referenceId) {

				Log.v(LOG_TAG, "Downloading of the new app version complete");

				// The finished file's URI is opened with the APK MIME type so the system package
				// installer handles it, launched in a new task.
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setDataAndType(downloadManager
						.getUriForDownloadedFile(downloadReference),
						"application/vnd.android.package-archive");
				
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);

			}

		}

	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3498DB")));

		con = new CheckInternetConnection(getApplicationContext());
		editUsername = (EditText) findViewById(R.id.editusername);
		editPassword = (EditText) findViewById(R.id.editpassword);
		editUsername.setHint(Html.fromHtml("<small><small>"
				+ getString(R.string.edit_username_hint) + "</small></small>"));
		editPassword.setHint(Html.fromHtml("<small><small>"
				+ getString(R.string.edit_password_hint) + "</small></small>"));
		blogin = (Button) findViewById(R.id.button1);
		blogin.setOnClickListener(this);

		// Opens version 1 of StudentDB; the writable handle is used by LoginTask for its inserts
		// and closed in onDestroy.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "StudentDB", null, 1);
		db = dbHelper.getWritableDatabase();

		sharedPreference = new SharedPreference();

		isInternetPresent = con.isConnectingToInternet();
		// check for Internet status
		if (!isInternetPresent) {
			// Internet Connection is not present
			showSettingsAlert();
		}
		getOverflowMenu();
		
		/////Update App Version Details
		
		
		PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = pInfo.versionName;
		versionCode = pInfo.versionCode;

		IntentFilter filter = new IntentFilter(
				UpdateVersionReceiver.PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new UpdateVersionReceiver();
		// The permission limits delivery to senders holding it. The receiver is registered before
		// the service is started further down, so the service's reply has a listener.
		registerReceiver(receiver, filter, UpdateVersionReceiver.PERMISSION, null);

		IntentFilter filter1 = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, filter1);

		// Check for a new app version only on every fifth day of the month.
		if(isInternetPresent){
			Calendar calendar = Calendar.getInstance();
	        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy /M/d");
	        String strDate = mdformat.format(calendar.getTime());
	        strDate.replaceAll(" "," ");
	        // The pattern yields three slash-separated parts with the day last, so date[2] is the
	        // day of month. Day 15 gives mod(15,5) = 0 and the check runs, while day 7 gives 2 and
	        // it is skipped, so it runs on days 5, 10, 15, 20, 25 and 30.
	        String date[] = strDate.split("/");
        	int d = Integer.parseInt(date[2]);
			if(mod(d,5) == 0){
				
				Intent msgIntent = new Intent(LoginActivity.this,
						UpdateVersionWebService.class);
				// The service receives the endpoint to query in the AppVersionRequest extra; its
				// reply comes back through UpdateVersionReceiver.
				msgIntent
						.putExtra("AppVersionRequest",
								"https://schoolportal.example/getswupdateadmin.asp");
				startService(msgIntent);
		}
		}
	}
	/**
	 * Keeps the remainder in 0..y-1 for positive y: in Java -3 % 5 is -3, so 5 is added to give 2.
	 * Day numbers are positive, so here the result equals x % y.
	 */
	private int mod(int x,int y)
	{
	   int result = x % y;
	   return result < 0? result + y : result;
	}

	/**
	 * Function to show overflow menu in actionbar
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Forcing the private sHasPermanentMenuKey flag to false makes the action bar show its
			// overflow button even on devices with a hardware menu key. If the field is absent,
			// the exception is caught and only printed.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == blogin) {
			// Connectivity is checked again on each tap because it may have changed since
			// onCreate.
			isInternetPresent = con.isConnectingToInternet();
			if (isInternetPresent)
				collectdata();
			else
				showSettingsAlert();
		}
	}

	/**
	 * Background Async Task to log the user in
	 * */
	class LoginTask extends AsyncTask<String, String, String> {

		JSONObject json;
		/**
		 * Kept on the task so onPostExecute can read the outcome decided in doInBackground.
		 */
		int success;
		String Sinstitutecode;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			
			pDialog.setMessage("Attempting login...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		/**
		 * Sends the login request and stores the returned user data
		 * */

		protected String doInBackground(String... args) {
			try {
				// Sends the cleaned values that collectdata stored in the activity fields.
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("Username", username));
				params.add(new BasicNameValuePair("Password", password));

				// getting JSON Object
				json = jsonParser.makeHttpRequest(LOGIN_URL, "POST", params);
				success = json.getInt(TAG_SUCCESS);
			
				// Each user object is written to Userdetils through bound ? parameters and then
				// copied to preferences; when there are several objects, the preferences end with
				// the last one's values.
				if (success == 1) {
					Sdata = json.getJSONArray(TAG_DATA);
					for (int i = 0; i < Sdata.length(); i++) {
						JSONObject c = Sdata.getJSONObject(i);
						// Reading the Values from JSON String
						String UserName = c.getString(TAG_USERNAME);
						String UserPassword = c.getString(TAG_PASSWORD);
						String UserId = c.getString(TAG_USERID);
						String SchoolCode =c.getString(TAG_SCHOOLCODE);
						// Populate data into database.
						db.execSQL("REPLACE INTO Userdetils (Username,Password,Userid)VALUES(?,?,?);",
								new Object[] { UserName, UserPassword, UserId });
						// Store userdata into preferences.
						sharedPreference.saveUserName(context, UserName);
						sharedPreference.savePrn(context, UserId);
						sharedPreference.saveSchoolCode(context,SchoolCode);
					}
					return "abc";
				} else
					return json.getString(TAG_MESSAGE);

			} catch (JSONException e) {
				Log.i("JSONException", e.toString());
				e.printStackTrace();
				// A malformed reply sets success to 0 and falls through to the final return, so
				// onPostExecute shows the failure toast.
				success = 0;
			} catch (Exception e1) {
				// Any other exception returns a fixed text; success keeps its prior value, 0 on a
				// fresh task, so the toast appears.
				Log.i("JSONExceptione1", e1.toString());
				e1.printStackTrace();
				return "Oopps...Something went wrong.Please try again later.";
			}
			return "abc";

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (result != null) {
				// The branch depends on success, not on the returned text: any value other than 1
				// shows the same fixed toast, so the text from doInBackground is not displayed.
				if (success == 1) {
					Intent i = new Intent(LoginActivity.this, Webview.class);
					i.putExtra("Action", "HOMEURL");
					startActivity(i);
				} else {
					Toast.makeText(LoginActivity.this,
							"Ohh...Something goes wrong.Please try again later.",
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * This function checks the inputs given and if it is correct it sends it
	 * for login process.
	 */
	private void collectdata() {
		// Only an empty username or an empty password stops here, with an error on that field. Any
		// other input falls through, and both values are then re-read with spaces removed,
		// replacing whatever the branches assigned.
		if (editUsername.getText().length() != 0 && editUsername.getText().toString() != "") {
			if (editPassword.getText().length() == 10 && editPassword.getText().toString() != "") {
				username = editUsername.getText().toString();
				password = editPassword.getText().toString();
			} else if (editPassword.getText().length() == 0 || editPassword.getText().toString() == "") {
				editPassword.setError("Enter Correct Password.");
				return;
			}
		} else if (editUsername.getText().length() == 0 || editUsername.getText().toString() == "") {
			editUsername.setError("Enter Correct Username.");
			return;
		}

		username = editUsername.getText().toString().replaceAll(" ", "");
		password = editPassword.getText().toString().replaceAll(" ", "");
		

		// A new task is created per tap, since an AsyncTask instance can execute only once.
		new LoginTask().execute();

	}

	public void showSettingsAlert() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				LoginActivity.this);

		// Setting Dialog Title
		alertDialog.setTitle("Ooppss...!");

		// Setting Dialog Message
		alertDialog
				.setMessage("No Internet Connectivity.Do you want to go to settings menu ?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Cancel sends the user to the home screen; this activity is not finished
						// and stays in its task.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	// prevent from close app on back button tap
	@Override
	public void onBackPressed() {
		// Going home instead of finishing keeps this activity in its task, so returning to the app
		// shows the login screen again.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	@Override
	public void onDestroy() {
		
		// Undoes both registrations and closes the database opened in onCreate. Unregistering a
		// receiver that was never registered throws, so these calls must stay matched with
		// onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver(downloadReceiver);
		db.close();
		super.onDestroy();
	}

	// broadcast receiver to fetch the responses from the
	// UpdateVersionWebService.java the response could be Success Response(or)
	// Error Response....
	public class UpdateVersionReceiver extends BroadcastReceiver {
		/**
		 * Action that the update service's reply broadcast must carry to match the filter built in
		 * onCreate.
		 */
		public static final String PROCESS_RESPONSE = "com.example.myschool.intent.action.PROCESS_RESPONSE";
		// Only senders holding this signature permission, this app alone, reach the receiver.
		public static final String PERMISSION = "com.example.schoolapp.permission.UPDATE_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {

			// The extra holds JSON text with success, latestVersion and appURI; a parse error or a
			// missing key is caught below, and then nothing is shown.
			String responseMessage = intent
					.getStringExtra("AppVersionResponseMessage");

			try {
				JSONObject responseObj = new JSONObject(responseMessage);

				// success tag for json
				boolean success = responseObj.getBoolean("success");
				if (success) {
					// Compared with the installed versionCode: an equal or older latest version
					// shows no dialog.
					int latestVersion = responseObj.getInt("latestVersion");
					appURI = responseObj.getString("appURI");
					// The package is fetched only over HTTPS.
					if (latestVersion > versionCode && appURI.startsWith("https://")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this);
						// Not cancelable, so the user must choose OK or Remind Later. Remind Later
						// only closes the dialog, and the offer returns on a later qualifying day.
						builder.setMessage(
								"There is newer version CampusAdmin available, click OK to upgrade now?")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												// Starting the download
												// process
												downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
												Uri Download_Uri = Uri
														.parse(appURI);
												DownloadManager.Request request = new DownloadManager.Request(
														Download_Uri);

												// Set whether this
												// download may proceed
												// over a roaming
												// connection.
												request.setAllowedOverRoaming(false);

												// Set the title of this
												// download, to be
												// displayed in
												// notifications (if
												// enabled).
												request.setTitle("CampusAdmin Download");

												// Android 10 on takes only a standard directory here,
												// so the app's own folder goes in the sub-path.
												request.setDestinationInExternalPublicDir(
														Environment.DIRECTORY_DOWNLOADS,
														"CampusAdmin/"
																+ "CampusAdmin.apk");

												// Enqueue a new download
												// and same the referenceId
												downloadReference = downloadManager
														.enqueue(request);
											}
										})
								.setNegativeButton("Remind Later",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												return;
											}
										});
						builder.create().show();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
