/*
 * Shows the application's about page. It reads the HTML stored under the page name "about" from
 * the bundled SQLite database through DataAdapter, decodes it as UTF-8 and renders it into the
 * aboutDetail TextView. The action bar gets an icon and an up arrow, and a "Log" ParseObject
 * naming the screen is handed to Utils.PostToParse. The options menu from sub_about opens the
 * planning or about screens, starts an email chooser for feedback, or closes the activity when the
 * up arrow is pressed.
 */
package com.valmetec.kitchen;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.parse.ParseObject;

public class About extends ActionBarActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		// Get content from database
		String about = new String();
	    DataAdapter mDbHelper = new DataAdapter(this.getBaseContext());
	    // Copies the bundled database only when its file is absent, so that open() below finds a
	    // file to read.
	    mDbHelper.createDatabase(this.getApplicationContext());
	    mDbHelper.open();

	    Cursor cursor = mDbHelper.getHtmlContent("about");

	    if (cursor!=null)
	    {
	    	// getHtmlContent has already stepped onto the first row, so moveToFirst is what
	    	// reports whether any row exists.
	    	if (cursor.moveToFirst())
	    	{
	    		// Each row overwrites about, so the last matching row wins. A row that fails to
	    		// decode is skipped and the earlier value is kept, which is the empty string if it
	    		// was the first row.
	    		do
	    		{
	    			try
	    			{
	    				about = new String(cursor.getBlob(0), "UTF-8");
	    			}
	    			catch (Exception e) {}
	    		} while (cursor.isLast()==false && cursor.moveToNext());
	        }
	    }
	    mDbHelper.close();
	    cursor.close();
		
		// Display document in HTML Format
		TextView aboutText = (TextView)findViewById(R.id.aboutDetail);
		// If no row was found, about is still empty and the view shows no text.
		aboutText.setText(Html.fromHtml(about));
			
		setTitle("About this Application");
		getSupportActionBar().setIcon(R.drawable.ic_action_about);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The up arrow is delivered to onOptionsItemSelected as android.R.id.home and is handled
		// there by finish().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);			
				
		// Post object to Parse
		ParseObject logObject = new ParseObject("Log");
		logObject.put("screen", "About");
	    Utils.PostToParse(logObject,this.getApplicationContext());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();		
		inflater.inflate(R.menu.sub_about, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
		switch (item.getItemId())
	    {    
	        case R.id.menu_planning:
	        			Intent inPlanning = new Intent(getApplicationContext(), Planning.class);
	        			startActivity(inPlanning);                       
	                    return true;
	        
	        case R.id.menu_about:
        			Intent inAbout = new Intent(getApplicationContext(), About.class);
        			startActivity(inAbout);                       
                    return true;
	                    
	        case R.id.menu_contact:
	        			// ACTION_SENDTO with a mailto URI is matched only by apps that handle
	        			// mail, and the chooser lets the user pick one.
	        			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							    "mailto","feedback@kitchen.example", null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "Kitchen4All Android Application Feedback");
						intent.putExtra(Intent.EXTRA_TEXT, "");
						startActivity(Intent.createChooser(intent, "Choose an Email client :"));	                    	                        
	                    return true;

	        case android.R.id.home:
        			// Finishing returns to whichever activity opened this one.
        			finish();
	        		return true;	        		
	                    
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
