/*
 * Shows the remaining build time for a building, found by the "imageName" extra, and lets the user
 * finish it at once for gems. The remaining hours are the stored duration minus the whole hours
 * elapsed since the stored start time. If that is already negative, showProgress marks the house
 * finished and sets "update2". Otherwise the dialog's Buy button calls finishInstantly, which
 * spends one gem per remaining hour, or opens CuteCash with "broke" set when the gems are not
 * enough.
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
import android.widget.TextView;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.utils.CuteCash;
import com.obvetro.utils.GameDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ManageProgress extends Activity {

	String buildingName;
	String imageName;
	/**
	 * Build length in hours, read from column 7; a negative value makes onCreate finish.
	 */
	int durationHours;
	/**
	 * Start of construction in milliseconds since the epoch, read from column 8 and compared
	 * against System.currentTimeMillis.
	 */
	long startTime;
	float angle;
	GameDatabase dataHelper;

	private void showProgress() {
		long actualHoursLeft = getRemainingHours();
		// Hours left after removing whole days: 50 hours gives toDays 2, so 50 - 48 = 2.
		int remainingHoursInCurrentDay = (int) (actualHoursLeft - TimeUnit.HOURS.toDays(actualHoursLeft) * 24);

		if (actualHoursLeft < 0) {
			// updateHouse is passed 1, 1, the stored angle and 0, which finishInstantly also uses
			// to mark the building finished.
			dataHelper.updateHouse(buildingName, 1, 1, angle, 0);
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = sharedPrefs.edit();
			editor.putBoolean("update2", true);
			editor.commit();
			// finish() does not return, so the layout below is still built once before the
			// activity closes.
			finish();
		}

		setContentView(R.layout.manage_progress);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(buildingName);

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText("Finish Instantly:");

		TextView tvDays = (TextView) findViewById(R.id.tvDays);
		// Days and price both show the raw hour count, because finishing costs one gem per hour.
		tvDays.setText(String.valueOf(actualHoursLeft));

		TextView tvPrice = (TextView) findViewById(R.id.tvCash);
		tvPrice.setText(String.valueOf(actualHoursLeft));

		try {
			InputStream ims = getAssets().open("buildings/" + imageName);
			Drawable thumb = Drawable.createFromStream(ims, null);
			ims.close();
			ImageView iv = (ImageView) findViewById(R.id.iv);
			iv.setImageDrawable(thumb);
		} catch (IOException e) {
			return;
		}

		Button btCancel = (Button) findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});

		Button btBuy = (Button) findViewById(R.id.btBuy);
		btBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finishInstantly();
			}
		});
	}

	private long getRemainingHours() {

		// calculate time left
		long now = System.currentTimeMillis();
		long elapsedTime = now - startTime;
		// toHours truncates: with a 24-hour build started 5.5 hours ago, elapsed is 5 and 19 hours
		// remain.
		long elapsedHours = TimeUnit.MILLISECONDS.toHours(elapsedTime);

		return durationHours - elapsedHours;
	}

	private void finishInstantly() {

		PointsManager pm = new PointsManager(this);
		// The remaining time is recomputed at the moment of the click, so the cost matches the
		// hours left then.
		boolean canAfford = pm.spendGems((int) getRemainingHours());
		if (canAfford) {
			// update database to finished (active)
			dataHelper.updateHouse(buildingName, 1, 1, angle, 0);
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = sharedPrefs.edit();
			editor.putBoolean("update2", true);
			editor.commit();
		}
		else { // can't finish
			Intent intent = new Intent(getApplicationContext(), CuteCash.class);
			intent.putExtra("broke", true);
			startActivity(intent);
		}
		// The screen closes in both branches, after the CuteCash screen has been started when gems
		// were short.
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dataHelper = GameDatabase.getInstance(this);

		Intent i = getIntent();
		imageName = i.getStringExtra("imageName");

		Cursor cursor = dataHelper.queryByImage(imageName);
		if (cursor.moveToFirst()) {
			buildingName = cursor.getString(1);
			// Column 5 is the position angle, which is written back unchanged when the house is
			// finished.
			angle = cursor.getFloat(5);
			durationHours = cursor.getInt(7);
			startTime = cursor.getLong(8);

		}
		cursor.close();
		// finish() only schedules the close, so showProgress still runs for a negative duration.
		if (durationHours < 0) {
			finish();
		}
		showProgress();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("loaded", true);
		editor.commit();
		super.onCreate(savedInstanceState);
	}
}
