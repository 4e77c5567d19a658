/*
 * Keeps one row of saved login data, the row with id 1, in a private on-device SQLite database.
 * Every static method opens the database, runs its statement and closes the database before
 * returning, so no connection is held between calls. The two writers call createUCDB first so the
 * table exists. They then update the id 1 row if a SELECT finds it, or insert it. The two readers
 * return null when the read fails.
 */
package com.synonex.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class userCredentialsDB {
	private static String DB_NAME = "synonex_enterprise_user_info";
	public static String DB_TABLE = "synonex_enterprise_user_info";
	
	
	SQLiteDatabase db = null;
	
	

    public static void createUCDB(Context context){
    	 SQLiteDatabase db = null;
    	try{
    		//Creating SQlite Database with Name DB_NAME in Mode Private.
    		db =  context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    		//Creating table with columns username, password, userid, autologin and id in db.
    		db.execSQL("CREATE TABLE IF NOT EXISTS " +DB_TABLE+ " (username VARCHAR, password VARCHAR, userid VARCHAR, autologin varchar,   id INT(3));");
    		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
           	db.close();
    	}
    }
    
    public static String[] getUserInfo(Context context){
    	SQLiteDatabase db = null;
    	Cursor c =null;
    	  String[] userInfo =null;
    	try{
    		db =  context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    		if(db != null)
    		{
    			// Reads only the id 1 row; the three columns come back in the order username,
    			// password, userid.
    			c =  db.rawQuery("SELECT username, password,userid FROM " +DB_TABLE+ " where id = 1", null);
    			if(c != null)
    			{
    				// Because this array is returned whenever the cursor is not null, an empty
    				// table yields {null, null, null} rather than null.
    				String[] values =new String[3];
    				if (c.moveToFirst()) {
    					// If several rows share id 1, each pass overwrites the array, so the last
    					// row read wins.
    					do {
    						values[0] = c.getString(0);
    						values[1] = c.getString(1);
    						values[2] = c.getString(2);
    						System.out.println(" so what is comnig  inside cursor and values -- "+values[0]+" "+values[2]);
    						
    					} while (c.moveToNext());
    				}
    				userInfo = values;
    			}
    		}
    		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally{
    		if(c != null)
    			c.close();
    		if(db != null)
    			db.close();
    	}
    	// Null here means the database could not be opened or the query threw.
    	return userInfo;
    }
    
    
    
    
    public static  String getAutoLogin(Context context){
    	 String value =null;
    	SQLiteDatabase db = null;
    	Cursor c =null;
    	try{
    		db =  context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    		if(db != null)
    		{
    			c =  db.rawQuery("SELECT autologin FROM " +DB_TABLE+ " where id = 1", null);
    			
    			// With no id 1 row, moveToFirst is false and the method returns null.
    			if(c != null && c.moveToFirst())
    			value =c.getString(c.getColumnIndex("autologin"));
    			
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally{
    		if(c != null)
    			c.close();
    			if(db != null)
    			db.close();
    	}
    	return value;
    	
    }
    
    
    public static void setAutoLogin(Context context,String autoLoginValue){
    	SQLiteDatabase db = null;
    	Cursor c =null;
    	// Creating the table first keeps the SELECT below from failing on a fresh install, where
    	// the write would otherwise be dropped by the empty catch.
    	createUCDB(context);
    	try{
    		db =  context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    		c = db.rawQuery(" SELECT * FROM " +DB_TABLE+ " where id = 1 ", null);
    		if(c != null)
    		{
    			if(c.moveToFirst())
    			{
    				ContentValues args = new ContentValues();
        			args.put("autologin", autoLoginValue);
        			// Only the autologin column changes; the stored username, password and userid
        			// stay as they were.
        			db.update(DB_TABLE, args, "id" + "=" + "1", null);
    			}
    			else
    			{
    				// The positional VALUES list follows the column order from createUCDB: empty
    				// username, password and userid, the given autologin value, then id 1, so
    				// later reads find this row.
    				db.execSQL("INSERT INTO "+DB_TABLE+" Values ('','','',?,1);", new Object[]{autoLoginValue});
    			}
    		}
    		
    	}
    	catch(Exception e)
    	{
    		// failures are ignored
    	}
    	finally{
    		if(c != null)
    			c.close();
    			if(db != null)
    				db.close();
    	}
    	
    }
    
    public static void inserUserInfo(String userName,String password,String userId,Context context){
    	SQLiteDatabase db = null;
        Cursor c =null;
        createUCDB(context);
    	try{
    		
    		db =  context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    		c = db.rawQuery(" SELECT * FROM " +DB_TABLE+ " where id = 1 ", null);
    		if(c != null)
    		{
    			if(c.moveToFirst())
    			{
    				ContentValues args = new ContentValues();
        			args.put("username", userName);
        			args.put("password", password);
        			args.put("userid", userId);
        			// Saving credentials also resets autologin to "valid", overriding any earlier
        			// setAutoLogin value.
        			args.put("autologin", "valid");
        			db.update(DB_TABLE, args, "id" + "=" + "1", null);
    			}
    			else
    			{
    				 // Inserts the same values as the update branch plus id 1, so the table holds
    				 // at most this one row when it is written only here and in setAutoLogin.
    				 db.execSQL("INSERT INTO "+DB_TABLE+" Values (?,?,?,'valid',1);", new Object[]{userName, password, userId});
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		// failures are ignored
    	}
    	finally{
    		if(c != null)
    		c.close();
    		if(db != null)
    		db.close();
    	}
    }
}
