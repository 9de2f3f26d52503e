/*
 * Posts two balloon-game scores through ScoreloopActivity, then has ScoreLoader fill ten Text
 * labels created on the game2 Main activity and checks where names and scores land. idle() runs
 * one second of main-looper time after each post and after loadScores, so the posted work is done
 * before the labels are read.
 */
package com.obvetro.cuteplanet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obvetro.game2.Main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreLoaderTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void postedScoresComeBackInTheLabelsBestFirst() {
		// The balloon game (mode 3) posts through ScoreloopActivity; its score screen fills ten labels.
		for (int score : new int[] {500, 777}) {
			// Each post takes the finalScore preference written just before its activity is built.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt("finalScore", score).commit();
			Robolectric.buildActivity(ScoreloopActivity.class, new Intent().putExtra("mode", 3)).setup();
			idle();
		}
		Main game = Robolectric.buildActivity(Main.class).setup().get();
		Font font = new Font(game.getFontManager(), 25, 0);
		ArrayList<Text> labels = new ArrayList<Text>();
		for (int i = 0; i < 10; i++) {
			// Every label starts as the blank placeholder with room for 20 characters, and labels
			// that get no score keep it.
			labels.add(new Text(0, 0, font, " ------", 20, game.getVertexBufferObjectManager()));
		}
		new ScoreLoader(game, labels, 3).loadScores();
		idle();

		String[] shown = new String[10];
		for (int i = 0; i < 10; i++) {
			shown[i] = labels.get(i).getText().toString();
		}
		// Labels 0 to 4 hold names and labels 5 to 9 hold scores, best first; with two scores
		// posted, three slots on each side stay blank.
		assertEquals("[Player, Player,  ------,  ------,  ------, 777, 500,  ------,  ------,  ------]",
				Arrays.toString(shown));
	}
}
