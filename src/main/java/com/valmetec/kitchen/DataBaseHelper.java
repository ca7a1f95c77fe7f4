/*
 * Manages the prebuilt recipe database file that SQLiteOpenHelper would otherwise create itself.
 * The constructor works out the databases directory for this device. createDataBase copies the
 * bundled file from three asset parts when checkDataBase finds no file there, and destroyDatabase
 * deletes the file so that the next DataAdapter copies it again. onCreate and onUpgrade do
 * nothing, because the schema and rows come from the copied file.
 */
package com.valmetec.kitchen;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static String TAG = "DataBaseHelper"; // Tag just for the LogCat
														// window
	private static String DB_PATH = "";

	private static String DB_NAME = "kitchen.db";// Database name

	private SQLiteDatabase mDataBase;
	private final Context mContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);// database version 1
		// From Jelly Bean MR1 the directory comes from the app's dataDir. On older versions it is
		// built from the package name under /data/data.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		}
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// This function is used to delete the database	
	public void destroyDatabase()
	{
		  File dbFile = new File(DB_PATH + DB_NAME);
		  if (dbFile.exists())
		  {
			  // The result of delete is ignored. If the delete fails, checkDataBase still finds
			  // the file and no fresh copy is made.
			  dbFile.delete();
		  }
	}
	
	// Creates a empty database on the system and rewrites it with your own
	// database.
	public void createDataBase(Context Ctxt) throws IOException {		
		boolean mDataBaseExist = checkDataBase();
		if (!mDataBaseExist) {
			// Opening and closing through the helper creates the databases directory and an empty
			// file, so the FileOutputStream in copyDataBase can open the path and overwrite it.
			this.getReadableDatabase();
			this.close();
			try {
				// Copy the database from assests
				copyDataBase(Ctxt);
				Log.v(TAG, "createDatabase database created");
			} catch (IOException mIOException) {
				// Copy failures reach callers as a RuntimeException, so the IOException handlers
				// in DataAdapter do not see them.
				throw new RuntimeException(mIOException);
			}
		}		
	}

	// Check if database file already exists
	public boolean checkDataBase() {		
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	// Copy database from assets to file folder
	private void copyDataBase(Context Ctxt) throws IOException {
		AssetManager assets = Ctxt.getAssets();
		OutputStream outstream = new FileOutputStream(DB_PATH + DB_NAME);
		
		byte b[] = new byte[1024];  
		int r;  
		String files[] = assets.list("");  
		
		Arrays.sort(files);
		// Appends kitchen.db.001, .002 and .003 in that order to rebuild the single file. A
		// missing part makes assets.open throw an IOException.
		for (int i=1; i<4; i++)
		{
			String partname = DB_NAME + ".00" + i;
            InputStream instream = assets.open(partname);    
            while((r = instream.read(b)) != -1)  
            {
                outstream.write(b,0,r); 
            }
            instream.close();
		}
		outstream.close();
	}

	// Copy database from assets to file folder (OLD)
	private void copyDataBase_OLD() throws IOException {
		InputStream mInput = mContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream mOutput = new FileOutputStream(outFileName);
		byte[] mBuffer = new byte[1024];
		int mLength;
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	public boolean openDataBase() throws SQLException {
		String mPath = DB_PATH + DB_NAME;
		// CREATE_IF_NECESSARY makes an empty database when the file is absent, so this call does
		// not depend on the copy having succeeded.
		mDataBase = SQLiteDatabase.openDatabase(mPath, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		return mDataBase != null;
	}

	@Override
	public synchronized void close() {
		// Releases the handle opened by openDataBase as well as the helper's own connection.
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}
}
