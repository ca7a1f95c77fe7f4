/*
 * Shows a single HTML page stored in the local database under the key "planning". onCreate reads
 * the content as a UTF-8 blob, renders it with Html.fromHtml into the planningDetail text view,
 * then sets the title and Up arrow and logs the visit. The options menu handles About, Planning,
 * feedback mail and Up like the list screens, but it is inflated from its own menu resource.
 */
package com.valmetec.kitchen;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.parse.ParseObject;

public class Planning extends ActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                     
        setContentView(R.layout.planning);
        
        // Starts empty, so if no row is found or decoding fails, the text view is set to an empty
        // page.
        String planning = new String();  
        
		DataAdapter mDbHelper = new DataAdapter(getBaseContext());
	    mDbHelper.createDatabase(getApplicationContext());
	    mDbHelper.open();
	    Cursor cursor = mDbHelper.getHtmlContent("planning");	    
	    if (cursor != null && cursor.moveToFirst()) {	    	
	    	while (true) {
	    		try {
	    			// When several rows come back, each one overwrites planning, so the last
	    			// readable one is shown; an exception here leaves the previous value in place.
	    			planning = new String(cursor.getBlob(0), "UTF-8");
	    		}
	    		catch (Exception e){}	    		
	    		if(cursor.isLast()) break;
	    		cursor.moveToNext();    
	    	}	    	
	    }
	    mDbHelper.close();
	    cursor.close();        
	    
	    TextView planningText=(TextView)findViewById(R.id.planningDetail); 
		planningText.setText(Html.fromHtml(planning));       
	    setTitle("Planning is Key");
	    
	    getSupportActionBar().setIcon(R.drawable.ic_action_go_to_today);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);				    
	    
	    ParseObject logObject = new ParseObject("Log");
	    logObject.put("screen", "Planning");		 
	    Utils.PostToParse(logObject,getApplicationContext());
	    
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sub_planning, menu);
        
       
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
    		// From this screen, the Planning entry starts another Planning activity on top of this
    		// one.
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
}
