/*
 * Shows one of two screens, chosen by the float extras "addAngle" and "removeAngle". One is a list
 * of disabled houses that can be placed at a position. The other is a sell dialog for the building
 * found at a position. A sale is refused while BallManager counts any creatures for that
 * building's image; otherwise the house row is reset, half its price is refunded as coins, and the
 * "update" preference is set. onCreate sets "loaded" in the default preferences, and onPause
 * finishes the activity, so leaving the screen closes it.
 */
package com.obvetro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.cuteplanet.BallManager;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.utils.BuildingCursorAdapter;
import com.obvetro.utils.GameDatabase;

import java.io.IOException;
import java.io.InputStream;

public class EditBuildings extends Activity {

	/**
	 * Position handed to the list adapter; -1 means the intent carried no "addAngle" extra.
	 */
	float addAngle;
	float removeAngle;
	/**
	 * Full price read from column 6 of the building row; the dialog shows half of it and
	 * refundCash halves it again when paying.
	 */
	int sellPrice = 0;

	GameDatabase dataHelper;

	private void setupAddList() {

		setContentView(R.layout.add_buildings);

		Cursor cursor = dataHelper.queryDisabledHouses();
		// startManagingCursor lets the activity close the cursor, which the adapter keeps reading,
		// when the activity ends.
		startManagingCursor(cursor);

		String[] from = new String[] { "house", "image", "points", "days" };
		int[] to = new int[] { R.id.tvHouseName, R.id.ivHouseImage, R.id.tvHousePrice, R.id.tvHouseDays };
		BuildingCursorAdapter adapter = new BuildingCursorAdapter(this, addAngle, R.layout.row_house, cursor, from, to);
		ListView listView = (ListView) findViewById(R.id.buildingList);
		listView.setAdapter(adapter);

		Button btCancel = (Button) findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Integer division drops the remainder, so a price of 75 refunds 37 coins.
	 */
	private void refundCash(int cash) {
		PointsManager pm = new PointsManager(this);
		pm.addCoins(cash / 2);
	}

	private void showRemoveDialog() {
		setContentView(R.layout.remove_buildings_dialog);

		String name = null;
		String image = null;

		// When no row matches the angle, name and image stay null and sellPrice keeps its previous
		// value.
		Cursor cursor = dataHelper.queryByAngle(removeAngle);
		if (cursor.moveToFirst()) {
			name = cursor.getString(1);
			image = cursor.getString(2);
			sellPrice = cursor.getInt(6);
		}
		cursor.close();

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("Sell This Building?");

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(name);

		TextView tvPrice = (TextView) findViewById(R.id.tvCash);
		tvPrice.setText(String.valueOf(sellPrice / 2));

		// If the image cannot be opened the method returns here, so the Sell and Cancel buttons
		// get no listeners.
		try {
			InputStream ims = getAssets().open("buildings/" + image);
			Drawable thumb = Drawable.createFromStream(ims, null);
			ims.close();
			ImageView iv = (ImageView) findViewById(R.id.iv);
			iv.setImageDrawable(thumb);
		} catch (IOException e) {
			return;
		}

		// Final copies so the anonymous click listener below can capture them.
		final String finalImageName = image;
		final String finalBuildingName = name;
		Button btSell = (Button) findViewById(R.id.btSell);
		btSell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BallManager bm = BallManager.getInstance(getApplicationContext());
				// With one creature the message uses the singular name; with three it reads "3
				// <name>s still live here!".
				if (bm.countBalls(finalImageName) > 0) {
					if (bm.countBalls(finalImageName) == 1) {
						Toast.makeText(getApplicationContext(), "Can't sell this " + finalBuildingName + ".\nA " + bm.lookupName(finalImageName) + " still lives here!", Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(getApplicationContext(), "Can't sell this " + finalBuildingName + ".\n" + bm.countBalls(finalImageName) + " " + bm.lookupName(finalImageName) + "s still live here!", Toast.LENGTH_LONG).show();
					}
				}
				else {
					// finish() inside removeBuilding only schedules the close, so refundCash still
					// runs afterwards.
					removeBuilding(removeAngle);
					refundCash(sellPrice);
				}
			}
		});

		Button btCancel = (Button) findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Reads the name (column 1) and points (column 4) from the row at this angle, then writes it
	 * back with status 0 and angle -1 through updateHouse.
	 */
	protected void removeBuilding(float angle) {
		Cursor cursor = dataHelper.queryByAngle(angle);
		cursor.moveToFirst();
		String name = cursor.getString(1);
		int points = cursor.getInt(4);
		cursor.close();

		dataHelper.updateHouse(name, 0, points, -1, 0);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		// Other screens can pick up the change through this shared "update" flag; commit writes it
		// synchronously before finish.
		editor.putBoolean("update", true);
		editor.commit();

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// A default of -1 stands for an absent extra; if both extras are present, the remove
		// dialog's layout replaces the add list.
		addAngle = i.getFloatExtra("addAngle", -1);
		removeAngle = i.getFloatExtra("removeAngle", -1);

		dataHelper = GameDatabase.getInstance(this);

		if (addAngle != -1) {
			setupAddList();
		}

		if (removeAngle != -1) {
			showRemoveDialog();
		}
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("loaded", true);
		editor.commit();
	}

	@Override
	protected void onPause() {
		// Finishing on pause keeps this screen from being shown again when the user returns.
		finish();
		super.onPause();
	}
}
