package com.valmetec.kitchen;

import android.content.Context;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Usage log: sends the screens' Log objects to the Parse server named in the app's settings
 * (string resources parse_app_id, parse_client_key, parse_server_url).
 */
public class Utils {
	private static final String TAG = "Utils";

	// Intro calls this on every start; only the first call initialises the SDK.
	public static void InitParse(Context context) {
		try {
			Parse.initialize(new Parse.Configuration.Builder(context)
					.applicationId(context.getString(R.string.parse_app_id))
					.clientKey(context.getString(R.string.parse_client_key))
					.server(context.getString(R.string.parse_server_url))
					.build());
		} catch (IllegalStateException e) {
			// Only IllegalStateException is caught here, so any other failure still reaches the
			// caller.
			Log.v(TAG, "Parse already initialised");
		}
	}

	// Saves in the background (a screen that Android restores without Intro initialises the SDK
	// first); with no server the save fails there and the screen goes on.
	public static void PostToParse(ParseObject object, Context context) {
		InitParse(context);
		// This returns at once. The result is neither awaited nor checked.
		object.saveInBackground();
	}
}
