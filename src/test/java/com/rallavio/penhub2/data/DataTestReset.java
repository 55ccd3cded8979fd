package com.rallavio.penhub2.data;

import com.rallavio.lib.tag.TagManager;
import com.rallavio.penhub2.database.DatabaseHelper;

import java.lang.reflect.Field;

/**
 * The database and data helpers keep their instances in statics, which outlive a test; each
 * test starts them afresh on its own database.
 */
public class DataTestReset {

	public static void reset() throws Exception {
		clear(DatabaseHelper.class, "instance", "database");
		clear(PenhubDataHelper.class, "instance", "docInfoDao", "documentDao", "imageDao", "pageImageDao", "pageDataDao");
		clear(PenhubPreferences.class, "instance");
		clear(TagManager.class, "instance");
	}

	public static void clear(Class<?> type, String... names) throws Exception {
		for (String name : names) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
