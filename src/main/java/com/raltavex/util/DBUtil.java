/*
 * Static access to one shared SQLiteDatabase held in Const.dbConnection. query opens the
 * connection on demand through connect, returns SELECT rows as a JSONArray of JSONObjects, and
 * runs any other statement in its own transaction. The schema helpers first check sqlite_master
 * through getIfTableExists, then build a statement by string concatenation and pass it to query.
 * close, connect, createDBDir, formatDB and query are synchronized on the class, so connection
 * changes and statements do not interleave.
 */
package com.raltavex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsatra.votok.App;
import com.velsatra.votok.Const;
import com.velsatra.votok.HomeActivity;
import com.velsatra.votok.SQLiteHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil {
	private static final String TAG="DBUtil";
	
	public static void putDelay(long delay){
		try {
			// Blocks the calling thread; an interrupt is only printed.
			Thread.sleep(delay);
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		}
	}

	public static synchronized void close(int closedCount) {
		// Closes only when a connection exists, the app reports properlyLoaded and the
		// AVOID_LIST_OF_SQLCLOSE option is off.
		if (Const.dbConnection != null && closedCount<10 && App.properlyLoaded){
			try{
				if(HomeActivity.checkOption(Const.AVOID_LIST_OF_SQLCLOSE)==true){
				}else{
					if (Const.dbConnection != null){
						if(Const.dbConnection.isOpen()){
							Const.dbConnection.close();
							Const.dbConnection = null;
						}
					}
				}
			}catch(Exception e){
				// On failure it waits a second and retries, still holding the class lock, until
				// closedCount reaches 10; starting from 0 allows up to ten attempts.
				DBUtil.putDelay(1000);//잠시 멈춘다.
				close(closedCount+1);
			}
		}
	}
	
	public void init(){
		TextLog.o(TAG,"****init!");
	}
	public static synchronized void connect(final Context context){
		// Runs only when no connection exists, a path is set and FileUtil.isOkToBeModified allows
		// the file.
		if(Const.dbConnection==null && !Const.FILEPATH_DB.equals("") && FileUtil.isOkToBeModified(Const.FILEPATH_DB, context)){

			try{
				if (App.mDatabaseHelper == null){
					// The directory is created before the helper is built, and the helper is built
					// once and reused. Its exceptions are swallowed so that the openDatabase
					// fallback below can run.
					createDBDir();
					App.mDatabaseHelper = new SQLiteHelper(context);
				}
				if (App.mDatabaseHelper != null){
					Const.dbConnection = App.mDatabaseHelper.getWritableDatabase();
				}
			}catch(Exception e){

			}
			// CREATE_IF_NECESSARY makes a new file when none exists; an exception from this call
			// reaches the caller.
			if(Const.dbConnection==null)
				Const.dbConnection=SQLiteDatabase.openDatabase(Const.FILEPATH_DB, null, SQLiteDatabase.CREATE_IF_NECESSARY);

		}
	}
	public static synchronized void createDBDir(){
		if (!Const.FILEPATH_DB.equals("")) {
			String [] out=FileUtil.getSeperatedPathToDirAndFile(Const.FILEPATH_DB);
			// Creates the directory part of Const.FILEPATH_DB and any missing parents.
			new File(out[0]).mkdirs();
		}
	}
	public static synchronized void formatDB(Context context) {
		// Deletes the database file only when FORMATDBWHENEVERSTART is set and the path is an
		// existing file that may be modified.
		if(Const.FORMATDBWHENEVERSTART==true){
			//기존 작업 중인 db가 있다면 초기화한다.
			if(new File(Const.FILEPATH_DB).isFile()){
				if (FileUtil.isOkToBeModified(Const.FILEPATH_DB, context)) {
					FileUtil.safeDeleteItem(new File(Const.FILEPATH_DB), context);
				}
			}
		}
	}
	public static void usingSample(){
		// A second run fails to create the table, which query swallows silently, but still inserts
		// 100 more rows.
		DBUtil.query("create table config2(nod text,noed INTEGER,nqod text,n2od text);");

		for(int i=0;i<100;i++){
			DBUtil.query("insert into config2(nod, noed, nqod, n2od) values(\"dd\", "+i+", 'asf', 'fwfwe');");
		}
		
		JSONArray temp=DBUtil.query("select nod,noed from config2 limit 0,4;");
		TextLog.o("","result: "+temp.toString());
	}
	public static synchronized JSONArray query(String query){
		TextLog.o(TAG,"query: "+query);

		Context context=App.getContext();
		// Without an app context no connection is attempted, and the method falls through to the
		// no-connection branch.
		if(context !=null) DBUtil.connect(context);
		JSONArray result=null;
		if(Const.dbConnection!=null){
			// A statement counts as a read only if it starts exactly with "select" in any case;
			// leading spaces or a WITH clause send it to execSQL instead.
			if(query.toLowerCase().indexOf("select")==0){
				result=new JSONArray();
				Cursor mCursor=Const.dbConnection.rawQuery(query,null);
				try{
					while (mCursor.moveToNext()) {
						int size=mCursor.getColumnCount();

						JSONObject obj = new JSONObject();
						for(int i=0;i<size;i++){
							// Every value is read with getString, so numbers come back as strings.
							// Columns with the same name overwrite each other in the row object.
							obj.put(mCursor.getColumnName(i),mCursor.getString(i));
						}
						result.put(obj);
					}
				}catch(Exception e){
				}finally{
					if(mCursor!=null)
						try {
							mCursor.close();
						}catch(Exception e){

						}
				}
			}else{
				Const.dbConnection.beginTransaction();
				try {
					// Without setTransactionSuccessful, endTransaction rolls the statement back,
					// so a failed write changes nothing and returns null.
					Const.dbConnection.execSQL(query);
					Const.dbConnection.setTransactionSuccessful();
				}catch(Exception e){

				}finally{
					Const.dbConnection.endTransaction();
				}
				
			}
		}else{
			// Without a connection, a SELECT still returns an empty array and any other statement
			// returns null.
			if(query.toLowerCase().indexOf("select")==0){
				result=new JSONArray();
			}
		}
		return result;
	}
	public static boolean getIfTableExists(String tableName){
		boolean result=false;
		String query="select name from sqlite_master where type='table' and name='"+tableName+"'";
		JSONArray query_=DBUtil.query(query);
		
		// Relies on query returning a non-null array for this SELECT.
		if(query_.length()>0){
			result=true;
		}
		
		return result;
	}
	public static String getTableStructure(String tableName){
		String result="";
		// Returns the CREATE statement stored for the name, or "" when there is none.
		String query="SELECT sql FROM sqlite_master WHERE name='"+tableName+"'";
		JSONArray query_=DBUtil.query(query);
		if(query_!=null && query_.length()>0){
			try {
				JSONObject obj=query_.getJSONObject(0);
				result=obj.getString("sql");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public static JSONArray getTableList(){
		// Returns every row of sqlite_master, covering tables, indexes, triggers and views.
		return DBUtil.query("SELECT * FROM sqlite_master;");
	}
	
	

	public static void addColumnOnTable(String tableName,String columnName,String columnType){
		// Does nothing when the table is missing; errors in the ALTER statement are swallowed by
		// query.
		if(DBUtil.getIfTableExists(tableName)){
			String query="ALTER TABLE "+tableName+" ADD COLUMN "+columnName+" "+columnType+";";
			DBUtil.query(query);
		}
	}
	public static void removeColumnOnTable(String tableName,String columnName){
		if(DBUtil.getIfTableExists(tableName)){
			String query="ALTER TABLE "+tableName+" DROP COLUMN "+columnName+";";
			DBUtil.query(query);
		}
	}
	public static void removeAllDataOnTable(String tableName){
		if(DBUtil.getIfTableExists(tableName)){
			String query="DELETE FROM "+tableName;
			DBUtil.query(query);
		}
	}
	public static void removeTable(String tableName){
		if(DBUtil.getIfTableExists(tableName)){
			String query="DROP TABLE "+tableName+";";
			DBUtil.query(query);
		}
	}
	public static void changeColumnType(String tableName,String columnName,String columnType){
		if(DBUtil.getIfTableExists(tableName)){
			// SQLite has no MODIFY COLUMN: the values move to a new column of that type, which
			// then takes the old name (and the last place in the table).
			DBUtil.query("ALTER TABLE "+tableName+" ADD COLUMN "+columnName+"_tmp "+columnType+";");
			DBUtil.query("UPDATE "+tableName+" SET "+columnName+"_tmp=CAST("+columnName+" AS "+columnType+");");
			DBUtil.query("ALTER TABLE "+tableName+" DROP COLUMN "+columnName+";");
			DBUtil.query("ALTER TABLE "+tableName+" RENAME COLUMN "+columnName+"_tmp TO "+columnName+";");
		}
	}	public static void changeColumnName(String tableName,String columnNameBefore,String columnNameAfter){
		// Renames the column in place, without the copy that changeColumnType needs.
		if(DBUtil.getIfTableExists(tableName)){
			String query="ALTER TABLE "+tableName+" RENAME COLUMN "+columnNameBefore+" to "+columnNameAfter+";";
			DBUtil.query(query);
		}
	}
	public static void changeTableName(String tableNameBefore,String tableNameAfter){
		if(DBUtil.getIfTableExists(tableNameBefore)){
			String query="ALTER TABLE "+tableNameBefore+" RENAME TO "+tableNameAfter+";";
			DBUtil.query(query);
		}
	}
	public static int getCnt(String table,String condition){
		int result=0;
		try{
			// condition is inserted as raw SQL after WHERE, and the count comes back as a string
			// that is then parsed.
			String query="select count(*) as cnt from "+table+" where "+condition+";";
			JSONArray convert2JSONArray=DBUtil.query(query);
			// No connection yields an empty array, so the count is 0.
			if(convert2JSONArray.length()>0){
				result=Integer.parseInt(convert2JSONArray.getJSONObject(0).getString("cnt"));
			}
		}catch(JSONException e){}
		return result;
	}
}
