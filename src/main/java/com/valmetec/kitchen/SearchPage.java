/*
 * An activity that shows a search box and starts SearchResult with the trimmed query. When
 * SearchResult reopens it with the extra searchWasBlank set to "Yes", it shows a cancelable dialog
 * saying no recipe matched. Each creation posts a log object through Utils.PostToParse. The back
 * key dismisses that dialog before normal handling, and the options menu opens About, Planning or
 * an email chooser.
 */
package com.valmetec.kitchen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SearchPage extends ActionBarActivity {
	// Search for recipes and display them
	
	ProgressDialog myPdNotFound_ring;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		setTitle("Search for Recipes");
		getSupportActionBar().setIcon(R.drawable.ic_action_search);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		
		//check if previous search had any result or that was blank
		try{
			Intent myIntent = getIntent();
			
			// If the activity is launched without these extras, getStringExtra returns null and
			// toString throws. The empty catch then skips the dialog.
			String searchWasBlank = myIntent.getStringExtra("searchWasBlank")
					.toString().trim();
			String searchText = myIntent.getStringExtra("searchText")
					.toString().trim();
			Log.v("SearchPage", "searchWasBlank: " + searchWasBlank);
			Log.v("SearchPage", "searchText: " + searchText);
			
			// Only the exact text "Yes" triggers the dialog. SearchResult sends that value when
			// its query returns no rows.
			if (searchWasBlank.equals("Yes")) {
				//show dialog that recipe was not found
				myPdNotFound_ring = ProgressDialog.show(SearchPage.this, "No recipe found", 
						"No recipe found" + "\n"+ 
						"Please try different spelling" + "\n\n" +
						"OR contact me to get this recipe added", true);
				myPdNotFound_ring.setCancelable(true);	
				myPdNotFound_ring.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myPdNotFound_ring.setIndeterminate(true);
				// A ProgressDialog serves as a message box here, with its spinner replaced by the
				// R.raw.oops drawable.
				myPdNotFound_ring.setIndeterminateDrawable(this.
						getResources().getDrawable(R.raw.oops));
				myPdNotFound_ring.show();
			}
		}
		catch (Exception e){}
		
		// Post to Parse
		ParseObject logObject = new ParseObject("Log");
		logObject.put("screen", "SearchPage");
		Utils.PostToParse(logObject, this.getApplicationContext()); 
		
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// The field stays null when no dialog was shown, and the empty catch swallows the
				// resulting exception.
				myPdNotFound_ring.dismiss();
			} catch (Exception e) {
			}
		}
		// Calling the superclass keeps the default back behaviour, which finishes the activity.
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sub, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing returns to whichever activity started this one.
			this.finish();
			return true;
		case R.id.menu_about:
			Intent aboutIntent = new Intent(getApplicationContext(),
					com.valmetec.kitchen.About.class);
			startActivity(aboutIntent);
			return true;
		case R.id.menu_planning:
			Intent planningIntent = new Intent(getApplicationContext(),
					com.valmetec.kitchen.Planning.class);
			startActivity(planningIntent);
			return true;
		case R.id.menu_contact:
			// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "feedback@recipes.example", null));
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kitchen4All Android Application Feedback");
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Called when search button is clicked
	public void onSearchButtonClicked(View v) {
		// Shows the clicked view's own text, normally the button label. The cast throws if the
		// handler is wired to a view that is not a TextView.
		Toast.makeText(getApplicationContext(), ((TextView) v).getText(),
				Toast.LENGTH_SHORT).show();
		
		//get search text
		EditText et = (EditText) findViewById(R.id.search_text);
		// Trimming means a query of only spaces is sent as an empty string. It is still passed on,
		// with no check.
		String search_text = et.getText().toString().trim();
		
		//Bring up list of search items
		Intent intent = new Intent(this, SearchResult.class);
		Log.v("SearchPage", "searchText:" + search_text);
		// SearchResult reads this key and trims it again.
		intent.putExtra("searchText", search_text); 		
		startActivity(intent);
	}

	
	// Logs each line of a raw text resource
	public void LoadText(int resourceId) {
		// reading text from file
		InputStream is = this.getResources().openRawResource(resourceId);
		// The reader uses the platform's default charset to decode the resource.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String readLine = null;
		try {
			while ((readLine = br.readLine()) != null) {
				Log.d("TEXT", readLine);
			}
			// These closes are skipped if readLine throws, because the catch only prints the stack
			// trace.
			is.close();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
