/*
 * Opens SearchResult with a unique search term. It then polls the Parse REST query endpoint for a
 * Log entry matching that screen and term, until the entry appears or the attempts run out.
 */
package com.valmetec.kitchen;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Usage log: a screen's Log object reaches the Parse server that services.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

	@Test
	public void searchResultLogsItsSearchOnTheServer() throws Exception {
		// The timestamp makes the term unique, so entries from earlier runs cannot satisfy the
		// check.
		String searched = "tomato " + System.currentTimeMillis();
		Context app = ScreensTest.start(SearchResult.class, new Intent().putExtra("searchText", searched)).getApplicationContext();
		String where = "{\"screen\":\"SearchResult\",\"searchText\":\"" + searched + "\"}";
		URL query = new URL(app.getString(R.string.parse_server_url) + "classes/Log?where=" + URLEncoder.encode(where, "UTF-8"));
		String found = "";
		// The save runs in the background, so the query repeats up to 60 times, 500 ms apart, for
		// about 30 s.
		for (int i = 0; i < 60 && !found.contains(searched); i++) {
			Thread.sleep(500);
			HttpURLConnection connection = (HttpURLConnection) query.openConnection();
			connection.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
			connection.setRequestProperty("X-Parse-Client-Key", app.getString(R.string.parse_client_key));
			try (InputStream in = connection.getInputStream()) {
				// The \A delimiter makes next() return the whole response body.
				found = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
		}
		assertTrue(found, found.contains("\"searchText\":\"" + searched + "\""));
	}
}
