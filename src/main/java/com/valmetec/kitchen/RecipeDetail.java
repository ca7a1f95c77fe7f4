/*
 * Shows one recipe. It reads the row for the "recipeID" extra, decodes the ingredient, method and
 * notes blobs as UTF-8, and cleans each with CleanHTML. The non-empty parts are joined under bold
 * headings into finalRecipe, which is rendered with Html.fromHtml. A category name starting with
 * "a " switches the three headings to alternate strings. finalRecipe and catID are kept in fields
 * so sendMailBtnClicked can share the text and onButtonClicked can reopen ListRecipes for the same
 * category.
 */
package com.valmetec.kitchen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseObject;

import java.io.IOException;
import java.io.InputStream;

public class RecipeDetail extends ActionBarActivity {
	public String passedCat;	
	public String passedRecipe;
	public String passedRecipeID;
	public String catName;
	public String catID;
	/**
	 * Assembled HTML of the recipe body; it is built in onCreate and reused by the share action.
	 */
	public String finalRecipe;
	
	public String ingredientsHeading;
	public String methodHeading;
	public String notesHeading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ProgressDialog myPd_ring=ProgressDialog.show(this, "Please wait", "Loading please wait..", true);
	    myPd_ring.setCancelable(false);
	    myPd_ring.show();
		
		setContentView(R.layout.recipe_detail);

		// Set all vars

		catName = new String();
		
		// Set Default Headings
		ingredientsHeading = "Ingredients";
		methodHeading = "Method";
		notesHeading = "Notes";

		Log.v("RecipeDetail", "Getting passedCat");
		Intent myIntent = getIntent();
		// catName must be present or toString throws; recipeName and recipeID are taken as given
		// and may be null.
		passedCat = myIntent.getStringExtra("catName").toString().trim();
		passedRecipe = myIntent.getStringExtra("recipeName");
		passedRecipeID = myIntent.getStringExtra("recipeID");
		Log.v("RecipeDetail", "passedCat: " + passedCat);
		Log.v("RecipeDetail", "passedRecipe: " + passedRecipe);
		Log.v("RecipeDetail", "passedRecipeID: " + passedRecipeID);

		// LOADING FROM SQLITE START

		String title = new String();
		String ingredients = new String();
		String method = new String();
		String notes = new String();

		DataAdapter mDbHelper = new DataAdapter(getBaseContext());
		mDbHelper.createDatabase(getApplicationContext());
		mDbHelper.open();

		Cursor cursor = mDbHelper.getRecipeByID(passedRecipeID);
		if (cursor != null && cursor.moveToFirst()) {
			while (true) {
				try {
					// Each field is read in its own try block, so a column that fails to read,
					// such as a null blob, leaves only that variable at its earlier value while
					// the others still load.
					title = new String(cursor.getString(0));
				} catch (Exception e) {
				}
				try {
					ingredients = new String(cursor.getBlob(1), "UTF-8");
				} catch (Exception e) {
				}
				try {
					method = new String(cursor.getBlob(2), "UTF-8");
				} catch (Exception e) {
				}
				try {
					notes = new String(cursor.getBlob(3), "UTF-8");
				} catch (Exception e) {
				}
				try {
					catName = new String(cursor.getBlob(4), "UTF-8");					
				} catch (Exception e) {
				}
				catID = cursor.getString(5);
				
				// Check if the recipe is tamil
				if(catName.startsWith("a ")){	
					ingredientsHeading="தேவையானவை";
					methodHeading="செய்முறை";
					notesHeading="குறிப்பு";
				}				

				// Cleaning runs after the heading check; if CleanHTML throws on one part, the
				// parts after it keep their raw text.
				try {
					ingredients = CleanHTML(ingredients);
					method = CleanHTML(method);
					notes = CleanHTML(notes);
				} catch (Exception e) {
				}

				if (cursor.isLast())
					break;
				cursor.moveToNext();
			}
		}
		mDbHelper.close();
		cursor.close();

		Log.v("RecipeDetail", "Loading it in ListView");

		finalRecipe = "";

		// Will load ingredients only if it contains any
		if (ingredients.length() > 0) {
			// Each part becomes "<br><b>Heading:</b><br>text<br>"; for example, ingredients "Salt"
			// gives "<br><b>Ingredients:</b><br>Salt<br>".
			finalRecipe = finalRecipe + "<br><b>" + ingredientsHeading + ":</b><br>" + ingredients + "<br>";
		}

		// Will load method only if it contains any
		if (method.length() > 0) {
			finalRecipe = finalRecipe + "<br><b>" + methodHeading + ":</b><br>"	+ method + "<br>";
		}

		// Will load notes only if it contains any
		if (notes.trim().length() > 0) {
			finalRecipe = finalRecipe + "<br><b>" + notesHeading + ":</b><br>"	+ notes + "<br>";
		}

		TextView recipeText = (TextView) findViewById(R.id.recipeDetail);
		recipeText.setText(Html.fromHtml(finalRecipe));
		
		myPd_ring.dismiss();

		setTitle(title);

		getSupportActionBar().setIcon(R.drawable.ic_action_view_as_list);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ParseObject logObject = new ParseObject("Log");
		logObject.put("screen", "RecipeDetail");
		logObject.put("passedCat", passedCat);
		logObject.put("passedRecipe", passedRecipe);
		Utils.PostToParse(logObject, getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sub_with_share, menu);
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
			Intent planningIntent = new Intent(getApplicationContext(),	Planning.class);
			startActivity(planningIntent);
			break;
		case R.id.menu_contact:
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@recipes.example", null));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Kitchen4All Android Application Feedback");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
			break;
		case R.id.menu_share:
			sendMailBtnClicked(null);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	
	/**
	 * Converts plain recipe text to simple HTML. Newlines become <br>, asterisks become "<br>- "
	 * bullets, the markers "1. " to "10. " are removed, and a trailing "-" is cut. For example,
	 * "x*y" has an asterisk but not at the start, so it becomes "*x*y", then "<br>*x<br>*y", then
	 * "<br>- x<br>- y".
	 */
	public String CleanHTML(String RecipeDirtyHTML) {
							
		String result = RecipeDirtyHTML;
		
		// New lines as <br>s
		result = result.replace("\n", "<br>");		
		
		// Asterisks as dotpoints 
		if(result.contains("*") && !result.startsWith("*")){
			result = "*" + result;
		}
		result = result.replace("*", "<br>*");	
		result = result.replace("*", "- ");
		
		// Fix messed up numbering
		for (int i=1; i<=10; i++){
			result = result.replace(i+". ", "");
		} 
		
		result = result.trim();
				
		// Fix ending -
		if(result.endsWith("-")){
			result = result.substring(0, result.length() - 1);				
		}
		
		return result;
	}

	

	/**
	 * v is unused, so the menu share item calls this with null; it relies on finalRecipe having
	 * been built in onCreate.
	 */
	public void sendMailBtnClicked(View v) {
		
		String emailText = finalRecipe;
				
		emailText = emailText + "\n\nRecipe sent from Kitchen4All Android Application";
		emailText = emailText + "\n\nView 1300+ recipes online at http://recipes.example !";
		
		// Remove all HTML and clean it
		emailText = emailText.replace("<br>", "\n");
		emailText = emailText.replace("<b>", "");
		emailText = emailText.replace("</b>", "");
		emailText = emailText.replace("&#8226; ", "- "); // replace 8226 with -
		emailText = emailText.replace("·", "- ");
				
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareSubject = "Kitchen4All > " + passedCat + " > "	+ passedRecipe;
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	public String loadJSONFromAsset(String file) {
		// Returns the whole asset as a UTF-8 string, or null after printing the stack trace when
		// opening or reading it throws IOException.
		String json = null;
		try {
			InputStream is = getAssets().open(file);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * v must be a TextView, since its text is shown in a toast. ListRecipes then opens for this
	 * recipe's category, using passedCat and the catID read in onCreate.
	 */
	public void onButtonClicked(View v) {
		// Do something in response to button
		Toast.makeText(getApplicationContext(), ((TextView) v).getText(),
				Toast.LENGTH_SHORT).show();

		Intent listRecipesIntent = new Intent(this, ListRecipes.class);
		listRecipesIntent.putExtra("catName", passedCat);
		listRecipesIntent.putExtra("catID", catID);
		startActivity(listRecipesIntent);
	}

}
