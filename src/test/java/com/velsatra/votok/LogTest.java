/*
 * Checks three uploads against the test server: error-log lines, queued markings, and the report
 * sent after the database moves from the external path to the internal one. Each test triggers the
 * upload, hands drive the condition that marks it done, then reads what the server kept with kept.
 */
package com.velsatra.votok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltavex.util.DBUtil;
import com.raltavex.util.StringUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogTest extends Harness {
	@Test
	public void errorLinesAreSentThenCleared() throws Exception {
		registered();
		ErrorLog.leln("first problem");
		ErrorLog.leln("it's the second");
		ErrorLog.sendLog();
		// The errorLog table being empty marks the upload as done, so the server file is only read
		// after that.
		drive(() -> DBUtil.getCnt("errorLog", "1=1") == 0);
		assertTrue(kept("errorlog.txt").contains("first problem"));
		assertTrue(kept("errorlog.txt").contains("it's the second"));
	}

	@Test
	public void aQueuedMarkingIsSentThenDropped() throws Exception {
		registered();
		Marking.addMarking("20261216/10/voc_played.3gp");
		assertEquals("20261216/10/voc_played.3gp", Marking.get1Marking());
		Marking.marking();
		// get1Marking returns the queued path until marking() has sent it, then the empty string.
		drive(() -> Marking.get1Marking().equals(""));
		assertTrue(kept("markings.txt").contains("20261216/10/voc_played.3gp"));
	}

	/** An install whose database lies on external storage: the start copies it inside and reports it. */
	@Test
	public void theDatabaseIsCopiedInsideAndTheCopyReported() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		Const.dbConnection.close();
		Const.dbConnection = null;
		App.mDatabaseHelper = null;
		// Closing the connection and nulling the helper first lets onCreate open the database
		// anew; the rename leaves the file only at the external path, where onCreate must find it
		// and copy it inside.
		new File(Const.FILEPATH_IDB).renameTo(new File(Const.FILEPATH_EDB));
		Config.setPref(app, "COPY_DB_INTERNAL_LIMIT", "100000000");
		app.onCreate();
		assertEquals(Const.FILEPATH_IDB, Const.FILEPATH_DB);
		assertEquals(new File(Const.FILEPATH_EDB).length(), new File(Const.FILEPATH_IDB).length());
		assertTrue(Config.getBooleanSwitch(Const.BOOLEAN_SWITCH_OKY));

		registered();
		drive(() -> !kept("dbcp.txt").isEmpty());
		// The last line of dbcp.txt is Base64 of the JSON copy report.
		JSONObject report = new JSONObject(StringUtil.getBase64decode(kept("dbcp.txt").get(kept("dbcp.txt").size() - 1)));
		assertTrue(report.getBoolean("complete"));
	}
}
