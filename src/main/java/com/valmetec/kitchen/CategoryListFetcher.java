/*
 * Background task that downloads a category update file named after the app version and
 * pull-parses the text of its id, name, intro and action elements into four parallel lists. Once
 * parsing is done, each entry is written to the local database through DataAdapter. An "add" entry
 * inserts a category and an "update" entry updates one, with the id offset by 1000 and "a "
 * prefixed to the name. Intro.categoryNew counts the entries, and onPostExecute posts a
 * notification through Intro.SendNotification when any were read. That call depends on Intro's
 * static notification fields having been assigned.
 */
package com.valmetec.kitchen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CategoryListFetcher extends AsyncTask<Object, Object, Object> {

	URL url;
	public SharedPreferences sharedPreferences;
	
	private float currentVersion;
	private Context mContext;
	private static final String TAG = "CategoryListFetcher";

	String baseFile = "categories.xml";
	/**
	 * Public and static so that Intro can pass the same base URL to RecipeListFetcher.
	 */
	public static String baseXMLURL = "https://www.kitchen-data.example/xml/";
		
	/**
	 * Parallel lists: index i in each of the four lists describes the same category entry.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> intro = new ArrayList<String>();
	ArrayList<String> action = new ArrayList<String>();

	public CategoryListFetcher(Context context, float ver) {
		mContext = context;
		currentVersion = ver;
		// For example, version 1.2f gives "1.2_categories.xml", appended to baseXMLURL.
		baseFile = currentVersion + "_" + baseFile;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		
		int event;
		InputStream is = null;
		try {
			Log.i(TAG, "Trying to fetch: " + baseXMLURL + baseFile);
			url = new URL(baseXMLURL + baseFile);
			// create a xmlpullparserfactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);

			// create a new instance of pullparser from the factory
			XmlPullParser xpp = factory.newPullParser();
			is = this.getInputStream(url);
			xpp.setInput(is, "UTF-8");
			
			// we will get the xml document's initial element
			event = xpp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				// Only start tags are inspected. nextText reads the element's text and leaves the
				// parser on its end tag. Names are matched case-insensitively at any depth.
				case XmlPullParser.START_TAG:
					if (xpp.getName().equalsIgnoreCase("id"))
						id.add(xpp.nextText());
					if (xpp.getName().equalsIgnoreCase("name"))
						name.add(xpp.nextText());
					if (xpp.getName().equalsIgnoreCase("intro"))
						intro.add(xpp.nextText());
					if (xpp.getName().equalsIgnoreCase("action"))
						action.add(xpp.nextText());
					break;
				}
				event = xpp.next();// move to next element
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing name makes the loop below write nothing and stops onPostExecute from
			// notifying, even if some entries were parsed before the failure.
			name.clear();
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) {}
		}
		// An entry lacking a field would shift every later one: apply none of them
		for (ArrayList<String> list : Arrays.asList(id, intro, action))
			if (list.size() != name.size()) name.clear();

		// Add stuff to database
		DataAdapter mDbHelper = new DataAdapter(mContext);
		mDbHelper.open();
		for (int i=0; i<name.size(); i++)
		{
			Log.i(TAG, "Adding " + name.get(i) + " category to database");
			// Example: id "5", name "Soups", action "add" inserts id_ 1005 named "a Soups". intro
			// is passed on, but the category statements store only id_ and name.
			if (action.get(i).equals("add"))	mDbHelper.InsertXMLCategory(1000+Integer.parseInt(id.get(i)), "a " + name.get(i), intro.get(i));
			if (action.get(i).equals("update"))	mDbHelper.UpdateXMLCategory(1000+Integer.parseInt(id.get(i)), "a " + name.get(i), intro.get(i));
			// The counter is static and is not reset here, so it also rises for actions other than
			// "add" or "update" and keeps growing across runs in the same process.
			Intro.categoryNew ++;
		}
		mDbHelper.close();
		return name;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground and reads the name field directly rather than
		// the result.
		if (name.size() > 0)
			Intro.SendNotification("Recipe categories updated", Intro.categoryNew + " category updates", Intro.categoryNotificationID);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns null instead of throwing when the connection cannot be opened.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The accessors return the live lists, not copies.
	 */
	public ArrayList<String> id() {
		return id;
	}

	public ArrayList<String> name() {
		return name;
	}

	public ArrayList<String> intro() {
		return intro;
	}
}
