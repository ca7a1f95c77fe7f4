/*
 * Lists the third column of every database row matching the searchText extra. Tapping a row runs
 * the same query again and walks to the row at the tapped position to read its id (column 0) and
 * category (column 6), then opens RecipeDetail. List positions line up with cursor rows only
 * because both passes use the same query in the same order. With no matches, it starts SearchPage
 * with searchWasBlank set to "Yes". Each onCreate posts a log object carrying the search text.
 */
package com.valmetec.kitchen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends ActionBarActivity implements AdapterView.OnItemClickListener {

	
	private TextView txtvStatus;
	private ListView listView;
	private ArrayAdapter<String> listAdapter;
	public String searchText;
	ProgressDialog myPdNotFound_ring;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		// The query below runs on the main thread, so this non-cancelable dialog is dismissed
		// later in onCreate.
		final ProgressDialog myPd_ring = ProgressDialog.show(SearchResult.this,
				"Please wait", "Loading please wait..", true);
		myPd_ring.setCancelable(false);
		myPd_ring.show();
	
		Log.v("SearchResult", "Getting searchText");
		// No catch surrounds this line, so launching without the searchText extra throws here.
		searchText = getIntent().getStringExtra("searchText").toString().trim();
		Log.v("SearchResult", "searchText: " + searchText);
				
		setTitle("Search result for '" + searchText + "'");
		getSupportActionBar().setIcon(R.drawable.ic_action_labels);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		txtvStatus = (TextView) findViewById(android.R.id.empty);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(txtvStatus);

		List<String> RECIPE_LIST = new ArrayList<String>();
		DataAdapter mDbHelper = new DataAdapter(getBaseContext());
		mDbHelper.createDatabase(getApplicationContext());
		mDbHelper.open();
		Cursor cursor = mDbHelper.getRecipeBySearch(searchText);
		if (cursor == null || !cursor.moveToFirst()) {
			// No records found.
		} else {
			// Adds every row before the last one, then the line after the loop adds the last. With
			// 3 rows, the loop adds rows 0 and 1 and row 2 is added afterwards; with 1 row, the
			// loop body never runs.
			while (!cursor.isLast()) {
				RECIPE_LIST.add(cursor.getString(2));
				cursor.moveToNext();
			}
			RECIPE_LIST.add(cursor.getString(2));
		}
		mDbHelper.close();
		// Runs even when cursor is null, which throws a NullPointerException.
		cursor.close();
		
		if (RECIPE_LIST.isEmpty()) {
			//no results found
			myPd_ring.dismiss();
			Intent searchPageIntent = new Intent(getApplicationContext(), com.valmetec.kitchen.SearchPage.class);
			// CLEAR_TOP without SINGLE_TOP finishes any existing SearchPage and the activities
			// above it, then creates a new instance. That instance's onCreate therefore sees the
			// new searchWasBlank extra.
			searchPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			searchPageIntent.putExtra("searchWasBlank", "Yes");
			searchPageIntent.putExtra("searchText", searchText);
			startActivity(searchPageIntent);			
		}
		
		listAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, RECIPE_LIST);
		// The ListView shows this text through its empty view whenever the adapter holds no items.
		txtvStatus.setText("No recipe found");
		listView.setAdapter(listAdapter);
		
		myPd_ring.dismiss();
		
		//Post to Parse
		ParseObject logObject = new ParseObject("Log");
		logObject.put("screen", "SearchResult");
		logObject.put("searchText", searchText);
		Utils.PostToParse(logObject, this.getApplicationContext()); 
		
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
	
	//Called on item click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Counts cursor rows visited, so that row n matches list position n from onCreate.
		int n = 0;
		String RecipeID, RecipeCategory;
		RecipeID = "";
		RecipeCategory = "";
		
		DataAdapter mDbHelper = new DataAdapter(getBaseContext());
		mDbHelper.createDatabase(getApplicationContext());
		mDbHelper.open();

		//Recipe Name
		String RecipeName = listAdapter.getItem(position);
		
		Cursor cursor = mDbHelper.getRecipeBySearch(searchText);
		if (cursor == null || !cursor.moveToFirst()) {
			// No records found.
		} else {

			// Walks every row, even after the match, and stops only at the last row. The id and
			// category are taken when the counter equals the tapped position.
			while (true) {
				if (n == position) {
					RecipeID = cursor.getString(0);
					RecipeCategory = cursor.getString(6);
				}
				if (cursor.isLast()) {
					break;
				} else {
					cursor.moveToNext();
					n++;
				}
			}
		}
		mDbHelper.close();
		cursor.close();
		
		Log.v("SearchResult", "recipeName:" + RecipeName);
		Intent recipeDetailIntent = new Intent(this, com.valmetec.kitchen.RecipeDetail.class);
		Log.v("SearchResult", "recipeName:" + RecipeName);
		Log.v("SearchResult", "recipeID:" + RecipeID);
		// If no row reaches the tapped position, the category and id extras stay as empty strings.
		recipeDetailIntent.putExtra("catName", RecipeCategory); 
		recipeDetailIntent.putExtra("recipeName", RecipeName);
		recipeDetailIntent.putExtra("recipeID", RecipeID);
		Log.v("SearchResult", "Calling RecipeDetail");
		startActivity(recipeDetailIntent);		
	}

}
