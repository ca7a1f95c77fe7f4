/*
 * Launcher screen of the app. On creation it initialises Parse through Utils and starts the
 * category and recipe fetchers for the installed version. It then shows the intro HTML and image,
 * starts an UpdateChecker with the version-file and APK URLs, and posts a "Log" record for the
 * screen. Finally it assigns the static notification objects that SendNotification uses when the
 * fetchers report new data. The menu and the button handlers open the search, category, planning
 * and about screens or a feedback email chooser.
 */
package com.valmetec.kitchen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Intro extends ActionBarActivity 
{

	public static NotificationCompat.Builder mBuilder;
	public static NotificationManagerCompat mNotificationManager;
	public static TaskStackBuilder stackBuilder;
	public static Intent resultIntent;
	public static NotificationManager notificationManager;

	/**
	 * Separate ids keep the recipe and category notifications apart, and posting again under the
	 * same id replaces the earlier one.
	 */
	public static int recipeNotificationID = 100;
	public static int categoryNotificationID = 101;
	public static int recipeNew = 0;
	/**
	 * Incremented by the fetchers for each processed entry and shown in the notification text.
	 */
	public static int categoryNew = 0;
	public static int numMessages = 0;
	public static String RecipeVersion = "";
	private static long back_pressed;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		Utils.InitParse(this.getApplicationContext());

		// Get current version of application
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;  
			Log.d("Intro","Current version is: " + version);
			// The version name must parse as a float: "1.5" becomes 1.5f and the fetchers request
			// files prefixed "1.5_". A name such as "1.5.2" throws NumberFormatException, the
			// empty catch swallows it, and neither fetcher starts.
			new CategoryListFetcher(getApplicationContext(), Float.parseFloat(version)).execute();
			new RecipeListFetcher(getApplicationContext(), CategoryListFetcher.baseXMLURL, Float.parseFloat(version)).execute();
		}
		catch (Exception e) {}
		
		// Set HTML Content to Intro text screen
		setContentView(R.layout.intro);
	
		TextView introText = (TextView)findViewById(R.id.formattedtext);
		introText.setText(Html.fromHtml(getString(R.string.intro_txt)));
		
		ImageView iv = (ImageView) findViewById(R.id.intro_img);
		iv.setImageResource(R.raw.ammakutti);
		
		setTitle("Kitchen For All");
		
		// Variables for the UpdateChecker...
		final String VERSION_URL = "https://www.kitchen-data.example/apk/Kitchen4All.txt";
		final String REMOTE_APK_URL = "https://www.kitchen-data.example/apk/Kitchen4All.apk";
		final int ALERT_ICON = R.drawable.ic_action_about;

		// Initialize the UpdateChecker...
		UpdateChecker uc = new UpdateChecker(this, VERSION_URL, REMOTE_APK_URL, ALERT_ICON);
		// UpdateChecker is given the version-file URL, the APK URL and the alert icon, then
		// started.
		uc.startUpdateChecker();
	
		// Post object to Parse
		ParseObject logObject = new ParseObject("Log");
		logObject.put("screen", "Intro");
		logObject.put("passedCat", "");
		logObject.put("passedRecipe", "");
		logObject.put("searchText", "");
		Utils.PostToParse(logObject,this.getApplicationContext());
		
		// Notification Builder
		mBuilder = new NotificationCompat.Builder(getApplicationContext());
	    stackBuilder = TaskStackBuilder.create(getApplicationContext());
		// The notification's tap target is this screen.
		resultIntent = new Intent(this, Intro.class);
		mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
	    notificationManager =  (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		// Removes every notification posted through this manager when the screen is destroyed.
		mNotificationManager.cancelAll();
		super.onDestroy();
	}

	public static void SendNotification(String title, String text, int notifyID)
	{
		 mBuilder.setSmallIcon(R.drawable.ic_launcher);
		 mBuilder.setContentTitle(title);
		 mBuilder.setContentText(text);
		 // The TaskStackBuilder is shared across calls, so the parent stack and result intent are
		 // added only on the first notification; adding them every time would grow the stack.
		 if (stackBuilder.getIntentCount() == 0) {
			 stackBuilder.addParentStack(Intro.class);
			 stackBuilder.addNextIntent(resultIntent);
		 }
		 // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all notifications
		 // and updates it in place.
		 PendingIntent resultPendingIntent =	stackBuilder.getPendingIntent(0,	PendingIntent.FLAG_UPDATE_CURRENT);
		 mBuilder.setContentIntent(resultPendingIntent);
		 mNotificationManager.notify(notifyID, mBuilder.build());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
	    	case R.id.menu_search:
	        			Intent inSearch = new Intent(this.getApplicationContext(), SearchPage.class);
	        			startActivity(inSearch);                       
	                    return true;
	                    
	        case R.id.menu_categories:
        				Intent in = new Intent(this.getApplicationContext(), ListCategories.class);
        				startActivity(in);                        
	                    return true;
	                    
	        case R.id.menu_planning:
        				Intent inPlanning = new Intent(this.getApplicationContext(), Planning.class);
        				startActivity(inPlanning);                       
	                    return true;
	                    
	        case R.id.menu_about:
        				Intent inAbout = new Intent(this.getApplicationContext(), About.class);
        				startActivity(inAbout);                       
	                    return true;
	        
	        case R.id.menu_contact:
	        			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							    "mailto","feedback@kitchen.example", null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "Kitchen4All Android Application Feedback");
						intent.putExtra(Intent.EXTRA_TEXT, "");
						startActivity(Intent.createChooser(intent, "Choose an Email client :"));	                    	                        
	                    return true;
	                    
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}	
	
	public void onButtonClicked(View v) {
		// The view must be a TextView, a Button for instance, because its text is cast and shown
		// in the toast.
		Toast.makeText(getApplicationContext(), ((TextView) v).getText(), Toast.LENGTH_SHORT).show();
		
		// Load different activity
		Intent in = new Intent(this, ListCategories.class);
		startActivity(in);		
	}

	public void onSearchButtonClicked(View v) {
		Toast.makeText(getApplicationContext(), ((TextView) v).getText(), Toast.LENGTH_SHORT).show();
		
		// Load different activity
		Intent in = new Intent(this, SearchPage.class);
		startActivity(in);		
	}

	public void sendMailBtnClicked(View v)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			    "mailto","feedback@kitchen.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Kitchen4All Android Application Feedback");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(intent, "Choose an Email client :"));
	}

	public void LoadText(int id) 
	{
		// Reads a raw resource line by line and only logs each line; nothing is returned or
		// displayed.
		InputStream is = getResources().openRawResource(id);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
	
		try {
			while ((line = br.readLine()) != null) {
				Log.d("TEXT", line);
			}
			is.close();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			}
		}
}
