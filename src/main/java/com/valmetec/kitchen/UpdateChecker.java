/*
 * Checks for a newer build in two steps. doInBackground reads the first line at versionUrl on a
 * worker thread and parses it as a float, giving null on any failure. onPostExecute then runs on
 * the UI thread, compares that number with the installed versionName, and offers apkUrl in a
 * dialog only when the remote number is strictly greater.
 */
package com.valmetec.kitchen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads the version number in the file at versionUrl off the UI thread and, when it is greater
 * than the installed versionName, offers the APK at apkUrl in a dialog.
 */
public class UpdateChecker extends AsyncTask<Object, Object, Float> {
	private static final String TAG = "UpdateChecker";
	private Activity mActivity;
	private String versionUrl;
	private String apkUrl;
	private int alertIcon;

	public UpdateChecker(Activity activity, String versionUrl, String apkUrl, int alertIcon) {
		this.mActivity = activity;
		this.versionUrl = versionUrl;
		this.apkUrl = apkUrl;
		this.alertIcon = alertIcon;
	}

	public void startUpdateChecker() {
		// AsyncTask runs each instance once, so calling this twice on the same checker throws
		// IllegalStateException.
		execute();
	}

	@Override
	protected Float doInBackground(Object... params) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new URL(versionUrl).openConnection().getInputStream()));
			String line = br.readLine();
			br.close();
			// An empty reply gives a null line whose trim throws, so it ends in the catch and
			// returns null.
			return Float.parseFloat(line.trim());
		} catch (Exception e) {
			Log.i(TAG, "No version read from " + versionUrl + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Float remoteVersion) {
		try {
			String installed = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			// Equal versions give no offer, and a versionName that fails to parse ends in the
			// catch below, also with no offer.
			if (remoteVersion == null || remoteVersion <= Float.parseFloat(installed))
				return;
		} catch (Exception e) {
			return;
		}
		new AlertDialog.Builder(mActivity)
				.setIcon(alertIcon)
				.setTitle("Update available")
				.setMessage("A newer version (" + remoteVersion + ") of this application is out. Download it now?")
				.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}
}
