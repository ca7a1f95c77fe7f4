/*
 * Gives the screens and fetchers a single entry point to the recipe database. The constructor
 * makes sure the database file exists, copying it from assets through DataBaseHelper. open()
 * stores a connection in mDb, and every query and write method uses it, so callers must construct,
 * then open, then query or write, then close. Each query returns a cursor already moved to its
 * first row. The XML methods insert, update or delete categories and recipes, print any SQL
 * failure and carry on.
 */
package com.valmetec.kitchen;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

public class DataAdapter {
	protected static final String TAG = "DataAdapter";

	private final Context mContext;	
	private SQLiteDatabase mDb;
	private DataBaseHelper mDbHelper;	

	public DataAdapter(Context context) {
		this.mContext = context;		
		mDbHelper = new DataBaseHelper(mContext);
		
		// Check if the database already exists. If not, create it
		if (!mDbHelper.checkDataBase())
			try {
				mDbHelper.createDataBase(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public void destroyDatabase() {
		mDbHelper.destroyDatabase();
	}

	/**
	 * Turns an IOException into an Error, which is not caught by catch blocks for Exception.
	 */
	public DataAdapter createDatabase(Context Ctxt) throws SQLException {
		try {
			mDbHelper.createDataBase(Ctxt);
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	// Open database
	public DataAdapter open() throws SQLException {
		try {
			// openDataBase opens the file directly and close() then releases it together with the
			// helper. mDb comes from getReadableDatabase, which returns a writable connection
			// unless the database can only be opened read-only, and the XML write methods rely on
			// that.
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>" + mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	// Close database
	public void close() {
		// Closes the helper's connections, after which mDb must not be used until open() is called
		// again.
		mDbHelper.close();
	}

	public Cursor getCategories() {
		try {
			String sql = "SELECT * FROM categories order by lower(name) asc";
			Log.v(TAG, "SQL being run >> " + "\"" + sql + "\"");
			Cursor mCur = mDb.rawQuery(sql, null);
			if (mCur != null) {
				// A new cursor sits before the first row, so moving once lands on row 0. On an
				// empty result moveToNext returns false and the cursor stays past the end, which
				// callers detect with their own moveToFirst or count.
				mCur.moveToNext();
			}
			return mCur;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getCategories >>" + mSQLException.toString());
			throw mSQLException;
		}
	}

	public Cursor getRecipesInCategory(String categoryID) {
		try {
			// categoryID goes into the statement text as is, so it must be a numeric id string.
			String sql = "SELECT id_, title FROM recipes where category_id="+ categoryID + " order by lower(title) asc";
			Log.v(TAG, "SQL being run >> " + "\"" + sql + "\"");
			Cursor mCur = mDb.rawQuery(sql, null);
			if (mCur != null) {
				mCur.moveToNext();
			}
			return mCur;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getRecipesInCategory >>" + mSQLException.toString());
			throw mSQLException;
		}
	}

	public Cursor getRecipeByID(String recipeID) {
		try {
			String sql = "SELECT recipes.title, recipes.ingredients, recipes.method, recipes.notes, categories.name, recipes.category_id "
					+ "FROM recipes, categories where recipes.id_="
					+ recipeID + " and recipes.category_id=categories.id_";
			Log.v(TAG, "SQL being run >> " + "\"" + sql + "\"");
			Cursor mCur = mDb.rawQuery(sql, null);
			if (mCur != null) {
				mCur.moveToNext();
			}
			return mCur;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getRecipeByID >>" + mSQLException.toString());
			throw mSQLException;
		}
	}

	public Cursor getRecipeBySearch(String searchText) {
		try {
			String sql = "select recipes.id_, recipes.category_id, recipes.title, recipes.ingredients, recipes.method, recipes.notes, categories.name "
					+ "FROM recipes, categories where lower(recipes.title) like ? "
					+ "and recipes.category_id=categories.id_ "
					+ "order by lower(recipes.title) asc";
			Log.v(TAG, "SQL being run >> " + "\"" + sql + "\"");
			// The search text is lowercased and wrapped in wildcards: "Dal" binds "%dal%" and
			// matches any lowercased title containing it. An empty search binds "%%" and returns
			// every recipe that has a category.
			Cursor mCur = mDb.rawQuery(sql, new String[] { "%" + searchText.toLowerCase() + "%" });
			if (mCur != null) {
				mCur.moveToNext();
			}
			return mCur;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getRecipeByID >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
	public Cursor getHtmlContent(String pageName) {
		try {
			String sql = "SELECT content FROM htmlContent where pageName=?";
			Log.v(TAG, "SQL being run >> " + "\"" + sql + "\"");
			Cursor mCur = mDb.rawQuery(sql, new String[] { pageName });
			if (mCur != null) {
				mCur.moveToNext();
			}
			return mCur;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getHtmlContent >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	//
	// Functions for handling categories and recipes from XML
	//
	///////////////////////////////////////////////////////////////////////////////////
	public void InsertXMLCategory(int id, String name, String intro) 
	{
		// The numeric id is written into the statement and the name is bound as an argument. A
		// failing insert is printed and swallowed, so the caller's loop moves on to the next
		// entry.
		String sql = "INSERT INTO CATEGORIES (id_, name) VALUES ("+id+", ?)";
		try	{	
			mDb.execSQL(sql, new Object[] { name }); 
		} catch (Exception e) {
			e.printStackTrace(); 
		} 
	}
	
	public void UpdateXMLCategory(int id, String name, String intro) 
	{
		String sql = "UPDATE CATEGORIES SET name=? where id_=" +id;
		try	{	
			mDb.execSQL(sql, new Object[] { name }); 
		} catch (Exception e) {
			e.printStackTrace(); 
		} 
	}
	
	public void InsertXMLRecipe(int id, int cat_id, String name, String intro, String ingredients, String method, String notes) 
	{
		// Each single quote is doubled because these values are embedded in single-quoted SQL
		// literals: "Mom's" becomes "Mom''s".
		name			= name.replace("'", "''");
		ingredients		= ingredients.replace("'", "''");
		method			= method.replace("'", "''");
		notes			= notes.replace("'", "''");
		intro			= intro.replace("'", "''");
		
		// The notes column receives intro and notes joined with nothing between them. For example,
		// intro "Easy. " and notes "Serve hot" are stored as "Easy. Serve hot".
		String sql = "INSERT INTO RECIPES (id_, category_id, title, ingredients, method, notes) VALUES ("+id+", "+cat_id+", '"+name+"', '"+ingredients+"', '"+method+"', '"+intro+notes+"')";
		try	{	
			mDb.execSQL(sql); 
		} catch (Exception e) {
			e.printStackTrace(); 
		} 
	}
	
	public void UpdateXMLRecipe(int id, int cat_id, String name, String intro, String ingredients, String method, String notes) 
	{
		name			= name.replace("'", "''");
		ingredients		= ingredients.replace("'", "''");
		method			= method.replace("'", "''");
		notes			= notes.replace("'", "''");
		intro			= intro.replace("'", "''");
		
		// If no row has this id_, the update changes nothing and raises no error.
		String sql = "UPDATE RECIPES SET category_id="+cat_id+", title='"+name+"', ingredients='"+ingredients+"', method='"+method+"', notes='"+intro+notes+"' where id_="+id;
		try	{	
			mDb.execSQL(sql); 
		} catch (Exception e) {
			e.printStackTrace(); 
		} 
	}
	
	public void DeleteXMLRecipe(int id) 
	{
		// Deleting an id_ that is not present is a no-op.
		String sql = "DELETE FROM RECIPES where id_="+id;
		try	{	
			mDb.execSQL(sql); 
		} catch (Exception e) {
			e.printStackTrace(); 
		} 
	}
	
}
