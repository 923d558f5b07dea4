/*
 * Builds the SQLite schema. Each table is created only if it is missing, so this can run on every
 * start. sessList is then widened with extra columns and indexes, whether it was just created or
 * already existed. When withNewDataset is set on the no-ad version, the method wipes
 * configuration, talk and session data and seeds fixed rows. One board gets its own seed set and
 * an early return.
 */
package com.velsatra.votok;

import android.os.Build;
import android.util.Log;

import com.raltavex.util.DBUtil;

public class Database
{
	public static void createTables(boolean withNewDataset)
	{
		Config.createConfigTable();
		if(!DBUtil.getIfTableExists("talkHistory"))
		{
			DBUtil.query("create table talkHistory("+
					 "seq INTEGER PRIMARY KEY AUTOINCREMENT, "+
					 "sesstitle text not null,"+
					 "message text not null,"+
					 "sender text not null,"+
					 "receiver text not null,"+
					 "date text not null,"+
					 "firstmsg text not null,"+
					 "repled text not null);");		
			
			// These indexes are created only together with a new talkHistory table. The sessList
			// indexes below use IF NOT EXISTS, so they are applied on every run.
			DBUtil.query("CREATE INDEX Idx1 ON talkHistory(sesstitle);");	
			DBUtil.query("CREATE INDEX Idx2 ON talkHistory(repled);");					
		}
		if(!DBUtil.getIfTableExists("markingQueue"))
		{
			DBUtil.query("create table markingQueue("+
					 "markingData TEXT PRIMARY KEY);");		
		}
		if(!DBUtil.getIfTableExists("sessList"))
		{		
			DBUtil.query("create table sessList("+
					 "sesstitle text PRIMARY KEY, "+
					 "date text not null,"+
					 "repled text not null);");		
		}
		
		// This also reaches a sessList that existed before, so older tables gain the newer
		// columns. The three base columns plus these seven, in this order, are what the positional
		// ten-value inserts rely on.
		if(DBUtil.getIfTableExists("sessList"))
		{	
			DBUtil.addColumnOnTable("sessList", "sesscnt", "INTEGER");				
			DBUtil.addColumnOnTable("sessList", "stared", "INTEGER");		
			DBUtil.addColumnOnTable("sessList", "memo", "TEXT");	
			DBUtil.addColumnOnTable("sessList", "agrs", "INTEGER");	
			DBUtil.addColumnOnTable("sessList", "rshare", "INTEGER");	
			DBUtil.addColumnOnTable("sessList", "removed", "INTEGER");	
			DBUtil.addColumnOnTable("sessList", "autoagreeshare", "INTEGER");	
			
			// Index names are shared across the database, so these follow talkHistory's Idx1 and Idx2.
			DBUtil.query("CREATE INDEX IF NOT EXISTS Idx4 ON sessList(date);");	
			DBUtil.query("CREATE INDEX IF NOT EXISTS Idx5 ON sessList(repled);");
			DBUtil.query("CREATE INDEX IF NOT EXISTS Idx3 ON sessList(stared);");
		}

		if(!DBUtil.getIfTableExists("errorLog"))
		{
			DBUtil.query("create table errorLog("+
					 "seq INTEGER PRIMARY KEY AUTOINCREMENT, "+
					 "log text not null);");		
		}
		
		if(!DBUtil.getIfTableExists("receptionDoubleChecker"))
		{
			DBUtil.query("create table receptionDoubleChecker("+
					 "seq INTEGER PRIMARY KEY AUTOINCREMENT, "+
					 "sender text not null, "+
					 "date text not null );");		
		}
		if(!DBUtil.getIfTableExists("illegalDataToRemove"))
		{
			DBUtil.query("create table illegalDataToRemove("+
					 "seq INTEGER PRIMARY KEY AUTOINCREMENT, "+
					 "hashkey text not null );");		
		}
		
		// This removes all stored configuration, messages and sessions before seeding, and runs
		// only for the no-ad version.
		if(withNewDataset && Account.isNoAdVersion())
		{
			Log.d("", "msgs_delete");
			
			DBUtil.query("delete from appConfiguration where 1");
			DBUtil.query("delete from talkHistory where 1");
			DBUtil.query("delete from sessList where 1");
			
			// On this board the seed differs: the talkHistory row ends with "1" instead of "0",
			// and no sessList row is inserted.
			if(Build.BOARD.equals("flo"))
			{
				DBUtil.query("INSERT INTO \"appConfiguration\" VALUES (\"8e984a6c1aae3f978eb7db1e31da5309\",\"bea44d2960396865e0cd4349f26ac04f\",\"\",\"\",\"\",\"\",\"3\",\"1\",\"\",\"\",\"\",\"eyJyZXN1bHQiOiIyMDAiLCJ2ZXJzaW9uIjoiMDA5MzAiLCJkZXZpY2VJZCI6IjhlOTg0YTZjMWFh\nZTNmOTc4ZWI3ZGIxZTMxZGE1MzA5IiwiYXV0b1Rlcm1WYWx1ZSI6IjAiLCJzdG9wclN0YXR1cyI6\nIjEiLCJjMmRtc2VydmVybGlzdCI6Imh0dHA6XC9cL2Zkb29vb28uY2FmZTI0LmNvbVwvY2VjXC9r\nc3RcL3ZvdG9rXC9jMmRtNGNsb3ZlclwvaW5kZXgucGhwP21vZGU9Z2V0YXV0aGtleSIsIm1rdGlt\nZSI6IjE0MjU4ODU1NzkiLCJhdXRvU2VuZFJhdGUiOiIxIiwic3BlY2lmaWNTUSI6Ik5leHVzIDc6\nMjIwNTAsMjQwMDA6OkxHLUYzMjBTOjIyMDUwLDQ4MDAwOjpMRy1GMzIwSzoyMjA1MCw0ODAwMDo6\nTEctRjMyMEw6MjIwNTAsNDgwMDA6OkxHLUY0MDBTOjIyMDUwLDQ4MDAwOjpMRy1GNDAwSzoyMjA1\nMCw0ODAwMDo6TEctRjQwMEw6MjIwNTAsNDgwMDA6OlNHSC1UOTk5TDoyMjA1MCw0ODAwMCIsImFk\nV2FsbEhlaWdodCI6IjMwIiwiU2FtcGxpbmdSYXRlIjoiMjIwNTAiLCJFbmNvZGluZ0JpdFJhdGUi\nOiI0ODAwMCIsImNsaWQiOiI4aVR1Vm5KRCIsInNldHRpbmdVc2VFTG9nIjoiMSIsImdjbVVwZGF0\nZVJhdGUiOiI1IiwiZ2NtTXVsdGlMaXN0IjoiIiwiZ2Fpa29rdSI6IiIsImtva2thYWEiOiJrbyIs\nInVzZWFkbGliIjoiMSIsImVuZGRhdGUiOiJkZGQifQ==\n\",\"1\",\"\",\"\",\"\",\"\");");
				DBUtil.query("INSERT INTO \"talkHistory\" VALUES (NULL,\"8e984a6c1aae3f978eb7db1e31da53099a04d0ac52de0bc35d4f26a54721b997\",\"20150309%2F14%2Fvoc_2f51dcf14b7efb7ea0bd62acd432e90b.8gp\",\"8e984a6c1aae3f978eb7db1e31da5309\",\"9a04d0ac52de0bc35d4f26a54721b997\",\"2015.03.08.02.32.48\",\"1\",\"1\");");
				// Returning here skips the general seed rows below, so the board-specific rows are
				// not overwritten or duplicated.
				return;
			}
			
			DBUtil.query("INSERT INTO \"appConfiguration\" VALUES (\"9a04d0ac52de0bc35d4f26a54721b997\",\"358725c0d214c23e4cc397340715d108\",\"\",\"\",\"\",\"\",\"1\",\"1\",\"\",\"\",\"\",\"eyJyZXN1bHQiOiIyMDAiLCJ2ZXJzaW9uIjoiMDA5MzAiLCJkZXZpY2VJZCI6IjlhMDRkMGFjNTJk\nZTBiYzM1ZDRmMjZhNTQ3MjFiOTk3IiwiYXV0b1Rlcm1WYWx1ZSI6IjAiLCJzdG9wclN0YXR1cyI6\nIjEiLCJjMmRtc2VydmVybGlzdCI6Imh0dHA6XC9cL2Zkb29vb28uY2FmZTI0LmNvbVwvY2VjXC9r\nc3RcL3ZvdG9rXC9jMmRtNGNsb3ZlclwvaW5kZXgucGhwP21vZGU9Z2V0YXV0aGtleSIsIm1rdGlt\nZSI6IjE0MjU3NTIwMDAiLCJhdXRvU2VuZFJhdGUiOiIxIiwic3BlY2lmaWNTUSI6Ik5leHVzIDc6\nMjIwNTAsMjQwMDA6OkxHLUYzMjBTOjIyMDUwLDQ4MDAwOjpMRy1GMzIwSzoyMjA1MCw0ODAwMDo6\nTEctRjMyMEw6MjIwNTAsNDgwMDA6OkxHLUY0MDBTOjIyMDUwLDQ4MDAwOjpMRy1GNDAwSzoyMjA1\nMCw0ODAwMDo6TEctRjQwMEw6MjIwNTAsNDgwMDA6OlNHSC1UOTk5TDoyMjA1MCw0ODAwMCIsImFk\nV2FsbEhlaWdodCI6IjMwIiwiU2FtcGxpbmdSYXRlIjoiMjIwNTAiLCJFbmNvZGluZ0JpdFJhdGUi\nOiI0ODAwMCIsImNsaWQiOiI4aVR1Vm5KRCIsInNldHRpbmdVc2VFTG9nIjoiMSIsImdjbVVwZGF0\nZVJhdGUiOiI1IiwiZ2NtTXVsdGlMaXN0IjoiIiwiZ2Fpa29rdSI6IiIsImtva2thYWEiOiJrbyIs\nInVzZWFkbGliIjoiMSIsImVuZGRhdGUiOiJkZGQifQ==\n\",\"1\",\"\",\"\",\"\",\"\");");
			
			DBUtil.query("INSERT INTO \"talkHistory\" VALUES (NULL,\"8e984a6c1aae3f978eb7db1e31da53099a04d0ac52de0bc35d4f26a54721b997\",\"20150309%2F14%2Fvoc_2f51dcf14b7efb7ea0bd62acd432e90b.8gp\",\"8e984a6c1aae3f978eb7db1e31da5309\",\"9a04d0ac52de0bc35d4f26a54721b997\",\"2015.03.08.02.32.48\",\"1\",\"0\");");
			// This matches the ten-column sessList layout built above: title, date, repled "0",
			// then sesscnt, stared and the rest.
			DBUtil.query("INSERT INTO \"sessList\" VALUES (\"8e984a6c1aae3f978eb7db1e31da53099a04d0ac52de0bc35d4f26a54721b997\",\"2015.03.08.02.32.48\",\"0\",\"1\",\"0\",null,null,null,null,null);");
		}
	}
}
