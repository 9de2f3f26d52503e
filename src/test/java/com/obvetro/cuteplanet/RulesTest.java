package com.obvetro.cuteplanet;

import static org.junit.Assert.*;

import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvetro.utils.GameDatabase;
import com.obvetro.utils.MyBackupAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23 (PointsManager) and job 32 (MyBackupAgent). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		Field f = GameDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void spendsRefuseWhenShortAndWriteNothingWhileAddsFlagTheChange() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		PointsManager pm = new PointsManager(RuntimeEnvironment.getApplication());
		assertFalse(pm.spendCoins(501));
		assertFalse(pm.spendGems(21));
		assertFalse(pm.spendCoinsAndGems(501, 0));
		assertFalse(pm.spendCoinsAndGems(0, 21));
		assertEquals("[500, 20]", pm.getBalances().toString());
		assertFalse(prefs.contains("updatePoints"));

		assertTrue(pm.spendCoinsAndGems(500, 20));
		assertEquals("[0, 0]", pm.getBalances().toString());
		assertTrue(prefs.getBoolean("updatePoints", false));

		prefs.edit().clear().commit();
		pm.addCoins(3);
		pm.addGems(2);
		assertEquals("[3, 2]", pm.getBalances().toString());
		assertTrue(prefs.getBoolean("updatePoints", false));
	}

	@Test
	public void backupAgentBacksUpTheDatabaseFileUnderDbs() throws Exception {
		GameDatabase.getInstance(RuntimeEnvironment.getApplication());
		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		Map<?, ?> helpers = (Map<?, ?>) get(agent.getDispatcher(), "mHelpers");
		BackupHelper helper = (BackupHelper) helpers.get("dbs");
		assertEquals(1, helpers.size());
		String[] files = (String[]) get(helper, "mFiles");
		File file = new File((File) get(helper, "mFilesDir"), files[0]);
		assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("cuteplanet"), file);
		assertTrue(file.exists());
	}

	private static Object get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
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
