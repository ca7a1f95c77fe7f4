/*
 * Downloads an XML recipe feed on a background thread and applies each entry to the local database
 * as an add, update or delete. The file name is built from a version number and appended to a base
 * URL. The parser copies the text of eight tag names into parallel lists, so one entry sits at the
 * same index in every list. doInBackground does the fetching, parsing and database writes, then
 * onPostExecute reads the same name list to decide whether to send a notification. The getters
 * hand those lists to callers.
 */
package com.valmetec.kitchen;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecipeListFetcher extends AsyncTask<Object, Object, Object>  {

	/**
	 * Get the XML file from the web
	 */
	private static final String TAG = "RecipeListFetcher";
	URL url;
	/**
	 * Placeholder only: the constructor always replaces it with its url argument.
	 */
	String baseURL = CategoryListFetcher.baseXMLURL;
	String baseFile = "non_existent.xml";
	private Context mContext;
	private float currentVersion;

	/**
	 * Parallel lists filled in document order, so index i of each list should describe the same
	 * entry.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> cat_id = new ArrayList<String>();
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> intro = new ArrayList<String>();
	ArrayList<String> ingredients = new ArrayList<String>();
	ArrayList<String> method = new ArrayList<String>();
	ArrayList<String> notes = new ArrayList<String>();
	ArrayList<String> action = new ArrayList<String>();

	public RecipeListFetcher(Context context, String url, float ver) {
		this.mContext = context;
		baseURL = url;
		currentVersion = ver;
		// The float is turned into text by string concatenation, so a version of 1.5f gives
		// "1.5_recipes.xml" and 2f gives "2.0_recipes.xml".
		baseFile = currentVersion + "_recipes.xml";

	}

	@Override
	protected Object doInBackground(Object... params) {
		
		InputStream is = null;
		try {
			Log.i(TAG, "Trying to fetch: " + baseURL + baseFile);
			url = new URL(baseURL + baseFile);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces off, getName returns the tag exactly as written, and the
			// equalsIgnoreCase checks below also accept tags such as "ID" or "Name".
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			is = getInputStream(url);
			xpp.setInput(is, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("id")) {
						// nextText reads the element's text up to its end tag. If the element
						// holds child tags, it throws and control jumps to the catch block.
						id.add(xpp.nextText());
					}
					if (xpp.getName().equalsIgnoreCase("category_id")) {
						cat_id.add(xpp.nextText());
					}
					if (xpp.getName().equalsIgnoreCase("name")) {
						name.add(xpp.nextText());
					}
					if (xpp.getName().equalsIgnoreCase("intro")) {
						intro.add(xpp.nextText());
					}
					if (xpp.getName().equalsIgnoreCase("ingredients")) {
						ingredients.add(xpp.nextText());
					}
					if (xpp.getName().equalsIgnoreCase("method")) {
						method.add(xpp.nextText());
					}
					if (xpp.getName().equalsIgnoreCase("notes")) {
						notes.add(xpp.nextText());
					}
					if (xpp.getName().equalsIgnoreCase("action")) {
						action.add(xpp.nextText());
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// An empty name list makes the database loop run zero times and makes onPostExecute
			// skip the notification.
			name.clear();
		} finally {
			// A failure while closing is ignored so that the database step still runs.
			try { if (is != null) is.close(); } catch (IOException e) {}
		}
		// An entry lacking a field would shift every later one: apply none of them
		for (ArrayList<String> list : Arrays.asList(id, cat_id, intro, ingredients, method, notes, action))
			if (list.size() != name.size()) name.clear();
		//update database
		DataAdapter mDbHelper = new DataAdapter(mContext);
		mDbHelper.open();
		for (int i = 0; i < name.size(); i++){
			Log.i(TAG, "Adding " + name.get(i) + " recipe to database");
			// Actions are matched exactly and are case-sensitive. Any other value makes no
			// database call but is still counted at the recipeNew increment.
			if (action.get(i).equals("add")) {
				// Feed ids are shifted before storing: id "12" becomes 5012 and category "3"
				// becomes 1003. Text that is not a number makes parseInt throw
				// NumberFormatException, and nothing here catches it.
				mDbHelper.InsertXMLRecipe(Integer.parseInt(id.get(i))+5000, 
						Integer.parseInt(cat_id.get(i))+1000, name.get(i), intro.get(i), ingredients.get(i), method.get(i), notes.get(i));
			}
			if (action.get(i).equals("update")) {
				mDbHelper.UpdateXMLRecipe(Integer.parseInt(id.get(i))+5000, 
						Integer.parseInt(cat_id.get(i))+1000, name.get(i), intro.get(i), ingredients.get(i), method.get(i), notes.get(i));
			}
			if (action.get(i).equals("delete")) {
				mDbHelper.DeleteXMLRecipe(Integer.parseInt(id.get(i))+5000);
			}
			// The shared static counter grows once per entry, whatever the action, and
			// onPostExecute shows it in the notification text.
			Intro.recipeNew++;
		}
		mDbHelper.close();
		return name;
		
	}

	@Override
	protected void onPostExecute(Object result) {
		// Reads the name field rather than the result argument, so the notification appears only
		// when at least one entry was processed.
		if (name.size() > 0)
			Intro.SendNotification("Recipes updated", Intro.recipeNew + " recipe updates", Intro.recipeNotificationID);
	}

	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			// An unreachable or failing URL yields null instead of an exception.
			return null;
		}
	}

	public ArrayList<String> id() {
		return id;
	}

	public ArrayList<String> name() {
		return name;
	}

	public ArrayList<String> intro() {
		return intro;
	}

	public ArrayList<String> ingredients() {
		return ingredients;
	}

	public ArrayList<String> method() {
		return method;
	}

	public ArrayList<String> notes() {
		return notes;
	}

}
