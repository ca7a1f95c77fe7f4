/*
 * Shows recipe category names read from the local database in a list and, on a tap, looks up the
 * tapped category's id and opens ListRecipes with the name and id as "catName" and "catID" extras.
 * onCreate builds the list once, dropping a leading "a " from each name. onItemClick then walks
 * the same category cursor again and applies the same stripping, so the displayed text can be
 * matched back to a row. The options menu opens About, Planning, a feedback mail chooser, or
 * closes the screen.
 */
package com.valmetec.kitchen;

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

public class ListCategories extends ActionBarActivity  implements AdapterView.OnItemClickListener {
	private final static String TAG = "ListCategories";
	/**
	 * Holds the displayed, already-stripped category names; onItemClick reads the tapped name back
	 * from it by position.
	 */
	private ArrayAdapter<String> listAdapter ;
	private TextView txtvStatus;
	private ListView listView ;
	    @Override
	    public void onCreate(Bundle savedInstanceState) {	    	
	        super.onCreate(savedInstanceState);
	        setTitle("List of Recipe Categories");
	        getSupportActionBar().setIcon(R.drawable.ic_action_collection);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);	        
	        
	        setContentView(R.layout.list_categories);
	        
	        txtvStatus = (TextView) findViewById(android.R.id.empty);			
			listView = (ListView)findViewById(android.R.id.list);
			listView.setOnItemClickListener(this);
			// The ListView shows the status text view in place of the list whenever the adapter
			// holds no rows.
			listView.setEmptyView(txtvStatus);		
			
			// Prepare datasource from the Database table categories			
			ArrayList<String> CATEGORY = new ArrayList<String>();					
			
				    DataAdapter mDbHelper = new DataAdapter(getBaseContext());
				    mDbHelper.createDatabase(getApplicationContext());
				    mDbHelper.open();
					String catName; 	
				    Cursor cursor = mDbHelper.getCategories();				    
				    // moveToFirst returns false for an empty result, so no names are added and the
				    // empty view is shown instead of the list.
				    if (cursor != null && cursor.moveToFirst()) {
				    	while (true) {				    		
				    		// Column 1 is read as the category name; a leading "a " is removed, so
				    		// "a Soups" is listed as "Soups".
				    		catName = cursor.getString(1);
				    		if (catName.startsWith("a ")){
				    			catName = catName.substring(2);
				    		}
				    		CATEGORY.add(catName);
				    		// isLast is tested before moveToNext, so the loop stops after the
				    		// final row instead of stepping past it.
				    		if(cursor.isLast()) break;
				    		cursor.moveToNext();    
				    	}
				    }
				    mDbHelper.close();
				    cursor.close();			       
			
			// Prepare basic list adapter					
			listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,  CATEGORY);					
					
			txtvStatus.setText("No text");
			listView.setAdapter(listAdapter);
			
			// Logs the screen visit through Utils.PostToParse once per onCreate.
			ParseObject logObject = new ParseObject("Log");
			logObject.put("screen", "ListCategories");			 
			Utils.PostToParse(logObject,getApplicationContext());						
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.sub, menu);	        	       
	        return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        case R.id.menu_about:
        		Intent aboutIntent = new Intent(getApplicationContext(), About.class);
                startActivity(aboutIntent);	            
	            break;  
	        case R.id.menu_planning:
        		Intent planningIntent = new Intent(getApplicationContext(), Planning.class);
                startActivity(planningIntent);	            
	            break;    
	        case R.id.menu_contact:
	        	Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@recipes.example", null));
	        	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Kitchen4All Android Application Feedback");
	        	sendIntent.putExtra(Intent.EXTRA_TEXT, "");
	        	startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
	        	break;  
	        // The Up arrow enabled in onCreate arrives as android.R.id.home and simply finishes
	        // this activity, returning to whatever launched it.
	        case android.R.id.home:
                 finish();
                 break;                 
	        default:
	            // Unhandled ids go to the superclass; each handled case falls through to return
	            // true, marking the event as consumed.
	            return super.onOptionsItemSelected(item);
	        }
	        return true;
	    }
	    
	@Override
	  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		
		 
		  DataAdapter mDbHelper = new DataAdapter(getBaseContext());
		  mDbHelper.open();
		  String catID = "";
		  String catName = listAdapter.getItem(position);
		  if (catName.startsWith("a ")){
			  catName = catName.substring(2);
		  }
		  
		  // Find catID from catName
		  Cursor cursor = mDbHelper.getCategories();	//To fetch ALL Data 			
		  if (cursor != null && cursor.moveToFirst()) {
		  	while (true) {
		          String catNameRaw = cursor.getString(1);
			      if (catNameRaw.startsWith("a ")){
			    	  catNameRaw = catNameRaw.substring(2);
				  }
		          // Names are compared after the same prefix stripping. When several rows match,
		          // the id of the last one wins; when none match, catID stays "" and is still
		          // passed on.
		          if (catNameRaw.equals(catName)) {
		              catID = cursor.getString(0);
		          }
		          if(cursor.isLast()) break;
		          cursor.moveToNext();
		      }
		  }
		  
	      mDbHelper.close();
	      cursor.close();
	      
		  Intent listRecipesIntent = new Intent(this, ListRecipes.class);
		  Log.v(TAG,"catName:"+catName);
		  Log.v(TAG,"catID:"+catID);		  
		  listRecipesIntent.putExtra("catName", catName);
		  listRecipesIntent.putExtra("catID", catID);	
	 	  startActivity(listRecipesIntent);
	  }		
	   
}
