/*
 * IntentService that handles each request on its worker thread: it GETs the URL named in the extra
 * and always replies with exactly one broadcast. That broadcast carries either the parsed JSON as
 * text or a fixed failure JSON.
 */
package com.example.schoolapp;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Fetches the URL in the extra AppVersionRequest and broadcasts the answer to
 * LoginActivity.UpdateVersionReceiver, or an error answer when the fetch fails.
 */
public class UpdateVersionWebService extends IntentService {

	public UpdateVersionWebService() {
		super("UpdateVersionWebService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String responseMessage;
		try {
			responseMessage = new JSONParser().makeHttpRequest(
					intent.getStringExtra("AppVersionRequest"), "GET",
					new ArrayList<NameValuePair>()).toString();
		} catch (Exception e) {
			// Any exception, including a missing extra or an HTTP error status, becomes this
			// answer; the update check then shows no dialog.
			responseMessage = "{\"success\":false}";
		}
		Intent broadcastIntent = new Intent(
				LoginActivity.UpdateVersionReceiver.PROCESS_RESPONSE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("AppVersionResponseMessage", responseMessage);
		sendBroadcast(broadcastIntent);
	}
}
