/*
 * Reads and changes the player's coin and gem balances stored through GameDatabase. Every method
 * queries the score row afresh, with column 1 as coins and column 2 as gems, so the coins and gems
 * fields only hold the last values read. Each change that goes through writes both balances back
 * with updateScore. It then commits an updatePoints flag of true to the default shared
 * preferences.
 */
package com.obvetro.cuteplanet;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.obvetro.utils.GameDatabase;

import java.util.ArrayList;

public class PointsManager {

	Context context;
	GameDatabase database;
	int coins, gems;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public PointsManager(Context context) {
		this.context = context;

		database = GameDatabase.getInstance(context);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
	}

	/**
	 * Returns coins at index 0 and gems at index 1, taken from the first row.
	 */
	public ArrayList<Integer> getBalances() {
		ArrayList<Integer> balances = new ArrayList<Integer>();
		Cursor points = database.queryScore();
		points.moveToFirst();
		balances.add(points.getInt(1));
		balances.add(points.getInt(2));
		points.close();
		return balances;
	}

	public boolean spendCoins(int cost) {
		boolean success = true;
		Cursor points = database.queryScore();
		points.moveToFirst();
		int coinBalance = points.getInt(1);
		int gemBalance = points.getInt(2);
		points.close();
		// An equal balance is enough: 30 coins against a cost of 30 leaves 0. With 29 coins
		// nothing is written and false is returned.
		if (coinBalance >= cost) {

			database.updateScore(coinBalance - cost, gemBalance);
			editor.putBoolean("updatePoints", true);
			editor.commit();

		} else {
			success = false;
		}

		return success;
	}

	public boolean spendCoinsAndGems(int costCoins, int costGems) {
		boolean success = true;
		Cursor points = database.queryScore();
		points.moveToFirst();
		coins = points.getInt(1);
		gems = points.getInt(2);
		points.close();
		// Both balances must cover their costs or neither changes. For example, 50 coins and 2
		// gems against costs of 30 and 3 fails and writes nothing.
		if (gems >= costGems && coins >= costCoins) {

			gems = gems - costGems;
			coins = coins - costCoins;

			database.updateScore(coins, gems);
			editor.putBoolean("updatePoints", true);
			editor.commit();

		} else {
			success = false;
		}

		return success;
	}

	public boolean spendGems(int cost) {
		boolean success = true;
		Cursor points = database.queryScore();
		points.moveToFirst();
		coins = points.getInt(1);
		gems = points.getInt(2);
		points.close();
		if (gems >= cost) {

			gems = gems - cost;

			database.updateScore(coins, gems);
			editor.putBoolean("updatePoints", true);
			editor.commit();

		} else {
			success = false;
		}

		return success;
	}

	public void addCoins(int addCoins) {
		Cursor points = database.queryScore();
		points.moveToFirst();
		coins = points.getInt(1);
		gems = points.getInt(2);
		points.close();

		// No limit or sign check is made, so the amount is added as given.
		coins = coins + addCoins;

		database.updateScore(coins, gems);
		editor.putBoolean("updatePoints", true);
		editor.commit();

	}

	public void addGems(int addGems) {
		Cursor points = database.queryScore();
		points.moveToFirst();
		coins = points.getInt(1);
		gems = points.getInt(2);
		points.close();

		// As in addCoins, the amount is added with no check.
		gems = gems + addGems;

		database.updateScore(coins, gems);
		editor.putBoolean("updatePoints", true);
		editor.commit();

	}
}
