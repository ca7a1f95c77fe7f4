/*
 * Lists the recipes of one category and opens RecipeDetail for the tapped one. The category name
 * and id arrive as "catName" and "catID" extras. The name becomes the title and is logged. The id
 * drives getRecipesInCategory both when onCreate builds the list and again in onItemClick, which
 * walks that cursor to turn the tapped name back into a recipe id. RecipeDetail then receives
 * "catName", "recipeName" and "recipeID". The options menu matches the category screen: About,
 * Planning, a feedback mail chooser, and Up, which finishes.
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
import java.util.List;

public class ListRecipes extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private TextView txtvStatus;
	private ListView listView;			
	/**
	 * Trimmed category name from the launching intent; it is shown as the title, logged and
	 * forwarded to RecipeDetail.
	 */
	private String passedCat;
	/**
	 * Trimmed category id. Both the list query in onCreate and the id lookup in onItemClick use
	 * it, so they see the same rows.
	 */
	private String passedCatID;	
	/**
	 * Holds recipe names in cursor order; onItemClick reads the tapped name from it by position.
	 */
	private ArrayAdapter<String> listAdapter ;
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);  	   	        	       
	        setContentView(R.layout.list_recipes);	        
	        
		    Log.v("ListRecipes","Getting passedCat");		    
	        Intent myIntent = getIntent();
	        
	        // getStringExtra returns null when an extra is missing, and toString() would then
	        // throw. Both "catName" and "catID" must therefore be set by the caller.
	        passedCat=myIntent.getStringExtra("catName").toString().trim();
	        passedCatID=myIntent.getStringExtra("catID").toString().trim();
	        Log.v("ListRecipes","passedCat: " + passedCat );
	        setTitle(passedCat);
	        getSupportActionBar().setIcon(R.drawable.ic_action_labels);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);	        
			
			 
			txtvStatus = (TextView) findViewById(android.R.id.empty);			
			listView = (ListView)findViewById(android.R.id.list);
			listView.setOnItemClickListener(this);
			listView.setEmptyView(txtvStatus);		
			
			// Prepare datasource from the recipes in the passed category			
			List<String> RECIPE = new ArrayList<String>();					
			
				    DataAdapter mDbHelper = new DataAdapter(getBaseContext());
				    mDbHelper.createDatabase(getApplicationContext());
				    mDbHelper.open();
					
				    Cursor cursor = mDbHelper.getRecipesInCategory(passedCatID);				    
				    // An empty cursor adds nothing, leaving the adapter empty so the status view
				    // is shown instead.
				    if (cursor != null && cursor.moveToFirst()) {
				    	while (true) {
				    		// Column 1 is taken as the recipe name unchanged, unlike category
				    		// names, which lose a leading "a ".
				    		String name = cursor.getString(1);
				    		RECIPE.add(name);
				    		if(cursor.isLast()) break;
				    		cursor.moveToNext();    
				    	}
				    }
				    mDbHelper.close();
				    cursor.close();			       
			
			// Prepare basic list adapter					
			listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,  RECIPE);					
					
			txtvStatus.setText("No text");
			listView.setAdapter(listAdapter);
			
			ParseObject logObject = new ParseObject("Log");
			logObject.put("screen", "ListRecipes");
			logObject.put("passedCat", passedCat);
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
	        case android.R.id.home:
                finish();
                break;                 		        		        		        
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	        return true;
	    }

	    @Override
	      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		      DataAdapter mDbHelper = new DataAdapter(getBaseContext());
			  // The click handler opens its own helper and reruns the category query, because the
			  // cursor from onCreate was closed once the list was built.
			  mDbHelper.createDatabase(getApplicationContext());
			  mDbHelper.open();
			  String recipeID = "";
			  String recipeName = listAdapter.getItem(position);
			  
			  // Find recipeID from recipeName						  
			  Cursor cursor = mDbHelper.getRecipesInCategory(passedCatID);
			  if (cursor != null && cursor.moveToFirst()) {
			  	while (true) {
			          String recipeNameRaw = cursor.getString(1);
			          // This is an exact string match on column 1. With duplicate names in the
			          // category, the last row's id (column 0) wins; with no match, recipeID stays
			          // "" and RecipeDetail is still started.
			          if (recipeNameRaw.equals(recipeName)) {
			              recipeID = cursor.getString(0);
			          }
			          if(cursor.isLast()) break;
			          cursor.moveToNext();
			      }
			  }			  
			  
		      mDbHelper.close();
		      cursor.close();
		      
			  Log.v("ListRecipes","recipeName:"+recipeName);	      
			  Intent recipeDetailIntent = new Intent(this, RecipeDetail.class);
			  Log.v("ListRecipes","recipeName:"+recipeName);
			  Log.v("ListRecipes","recipeID:"+recipeID);			  
			  // passedCat was already trimmed in onCreate, so this trim leaves it unchanged.
			  recipeDetailIntent.putExtra("catName", passedCat.trim());
			  recipeDetailIntent.putExtra("recipeName", recipeName);
			  recipeDetailIntent.putExtra("recipeID", recipeID);	
			  
			  Log.v("ListRecipes","Calling RecipeDetail");
		 	  startActivity(recipeDetailIntent);
	  }		
}
