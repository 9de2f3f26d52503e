/*
 * Checks that the backup agent registers exactly one file helper, under the key "dbs", for the
 * game database file, reading Android's backup helper internals by reflection.
 */
package com.obvetro.utils;

import static org.junit.Assert.*;

import android.app.backup.BackupHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyBackupAgent: the backup of the database file. */
@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

	@Before
	public void setUp() throws Exception {
		// Nulls GameDatabase's static instance so that getInstance below opens the database for
		// this test's application.
		Field f = GameDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void backupAgentBacksUpTheDatabaseFileUnderDbs() throws Exception {
		GameDatabase.getInstance(RuntimeEnvironment.getApplication());
		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		Map<?, ?> helpers = (Map<?, ?>) get(agent.getDispatcher(), "mHelpers");
		BackupHelper helper = (BackupHelper) helpers.get("dbs");
		assertEquals(1, helpers.size());
		// mFiles holds names relative to mFilesDir; joined, they must give the cuteplanet database
		// path, which getInstance has created.
		String[] files = (String[]) get(helper, "mFiles");
		File file = new File((File) get(helper, "mFilesDir"), files[0]);
		assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("cuteplanet"), file);
		assertTrue(file.exists());
	}

	private static Object get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		// Walks up from the object's class to the first class that declares the name; a name that
		// no class declares ends in NullPointerException after Object.
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}
}
