/*
 * Checks that the first use of the data helper creates the database file Penhub2.db with every
 * expected table and index. One query on sqlite_master is enough, because it lists tables and
 * indexes alike by name. On failure the message prints the names found, which shows what is
 * missing.
 */
package com.rallavio.penhub2.database;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallavio.penhub2.data.DataTestReset;
import com.rallavio.penhub2.data.PenhubDataHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Before
	public void setUp() throws Exception {
		// Clears the static database handle, so the helper opens the database again instead of
		// reusing the previous test's.
		DataTestReset.reset();
	}

	@Test
	public void firstUseCreatesPenhubDatabaseWithSchema() {
		Application app = RuntimeEnvironment.getApplication();
		PenhubDataHelper.getInstance2(app);

		SQLiteDatabase db = DatabaseHelper.getDatabase(app);
		assertTrue(db.getPath().endsWith("/Penhub2.db"));
		Set<String> names = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Document_Data", "Document_Image_Data",
				"Document_Info", "Document_Page_Map", "OutBox_Data", "Page_Data", "Tag_Data", "pen_info",
				"index_image_page", "index_page_address64")));
	}
}
