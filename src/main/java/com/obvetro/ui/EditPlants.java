/*
 * Handles placing and selling decorations in the same way the building editor handles buildings,
 * chosen by the "addAngle" and "removeAngle" extras. The add screen lists every plant from
 * queryPlantList. The sell dialog loads the plant at the position, shows its full price, and on
 * Sell deletes the position row, sets "update", clears "snow" for two specific image names, and
 * refunds the full price. The "loaded" flag is written in onResume, so it is set again each time
 * the screen returns to the foreground.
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

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.utils.GameDatabase;
import com.obvetro.utils.PlantListAdapter;

import java.io.IOException;
import java.io.InputStream;

public class EditPlants extends Activity {

	float addAngle;
	float removeAngle;
	int sellPrice = 0;

	GameDatabase dataHelper;
	/**
	 * Set by showRemoveDialog and read later by removePlant, so removePlant relies on the dialog
	 * having loaded a row first.
	 */
	String imageName;

	private void setupAddList() {

		setContentView(R.layout.add_plants);

		Cursor cursor = dataHelper.queryPlantList();
		// The adapter keeps reading this cursor, so the activity manages it instead of closing it
		// here.
		startManagingCursor(cursor);

		String[] from = new String[] { "name", "image", "price", "cash" };
		int[] to = new int[] { R.id.tvPlantName, R.id.ivPlant, R.id.tvPlantPrice, R.id.tvPlantCash };
		PlantListAdapter adapter = new PlantListAdapter(this, addAngle, R.layout.row_plant, cursor, from, to);
		ListView listView = (ListView) findViewById(R.id.plantList);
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
	 * Pays back the whole amount, unlike buildings, which return half.
	 */
	private void refundCash(int cash) {
		PointsManager pm = new PointsManager(this);
		pm.addCoins(cash);
	}

	private void showRemoveDialog() {
		setContentView(R.layout.remove_plants_dialog);

		String name = null;
		Cursor cursor = dataHelper.queryPlantPositionByAngle(removeAngle);
		if (cursor.moveToFirst()) {
			name = cursor.getString(1);
			imageName = cursor.getString(2);
			// Column 3 holds the price, which is both displayed and refunded unchanged.
			sellPrice = cursor.getInt(3);
		}
		cursor.close();

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("Sell This Decoration?");

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(name);

		TextView tvPrice = (TextView) findViewById(R.id.tvCash);
		tvPrice.setText(String.valueOf(sellPrice));

		// An unreadable image returns early, leaving Sell and Cancel without listeners.
		try {
			InputStream ims = getAssets().open("plants/" + imageName);
			Drawable thumb = Drawable.createFromStream(ims, null);
			ims.close();
			ImageView iv = (ImageView) findViewById(R.id.iv);
			iv.setImageDrawable(thumb);
		} catch (IOException e) {
			return;
		}

		Button btSell = (Button) findViewById(R.id.btSell);
		btSell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// finish() in removePlant does not stop this handler, so the refund still follows.
				removePlant(removeAngle);
				refundCash(sellPrice);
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

	protected void removePlant(float angle) {
		// The row is removed outright by angle, rather than being marked inactive as buildings
		// are.
		dataHelper.deletePlantPosition(angle);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("update", true);
		// Only these two image names also reset the "snow" preference; any other decoration leaves
		// it untouched.
		if (imageName.equals("22.png") || imageName.equals("23.png")) {
			editor.putBoolean("snow", false);
		}
		editor.commit();

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		addAngle = i.getFloatExtra("addAngle", -1);
		// -1 marks a missing extra; each screen is built only when its extra is present.
		removeAngle = i.getFloatExtra("removeAngle", -1);

		dataHelper = GameDatabase.getInstance(this);

		if (addAngle != -1) {
			setupAddList();
		}

		if (removeAngle != -1) {
			showRemoveDialog();
		}
	}

	@Override
	protected void onPause() {
		// Finishing before super.onPause closes the screen as soon as it loses focus.
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("loaded", true);
		editor.commit();
		super.onResume();
	}
}
