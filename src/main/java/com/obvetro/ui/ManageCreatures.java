/*
 * Shows the home of one creature species, named by the "imageName" extra, and offers Play, Buy and
 * Sell. onCreate gathers the building name, species name and price from two database lookups and
 * counts the active creatures before building the layout. Play starts one of six activities chosen
 * by the image name. Buy and Sell both open BuyCreature with the image and a boolean "buy" extra,
 * but Sell does so only when BallManager reports a creature for that image. onResume sets the
 * "loaded" preference.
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
import android.widget.Toast;

import com.obvetro.cuteplanet.BallManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.cuteplanet.game.Main;
import com.obvetro.utils.GameDatabase;

import java.io.IOException;
import java.io.InputStream;

public class ManageCreatures extends Activity {

	String creatureName;
	String speciesName;
	String imageName;
	/**
	 * Number of active creatures for this image; it selects which of the three description texts
	 * is shown.
	 */
	int residentCount;
	int price;
	GameDatabase dataHelper;

	private void showDetails() {

		setContentView(R.layout.manage_creatures);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// creatureName comes from the building row, so the title shows the building rather than
		// the species.
		tvTitle.setText(creatureName);

		TextView tvDesc = (TextView) findViewById(R.id.tvDesc);
		// For 3 the text reads "3 <species>s live here already."; 1 gives the lonely-creature
		// prompt; 0 or a negative count gives the empty-building prompt.
		if (residentCount > 1) {
			tvDesc.setText(residentCount + " " + speciesName + "s live here already.");
		}
		else if (residentCount == 1) {
			tvDesc.setText("Only " + residentCount + " lonely " + speciesName + " lives here. Would you like to buy one more?");
		}
		else {
			tvDesc.setText("The " + creatureName + " is empty... Buy a " + speciesName + "?");
		}

		TextView tvDesc2 = (TextView) findViewById(R.id.tvDesc2);
		tvDesc2.setText("Hint: Having more " + speciesName + "s will liven up your planet and make it easier to earn more stars!");

		// If the image cannot be opened, none of the three button listeners is set.
		try {
			InputStream ims = getAssets().open("buildings/" + imageName);
			Drawable thumb = Drawable.createFromStream(ims, null);
			ims.close();
			ImageView iv = (ImageView) findViewById(R.id.iv);
			iv.setImageDrawable(thumb);
		} catch (IOException e) {
			return;
		}

		Button btPlay = (Button) findViewById(R.id.btPlay);
		btPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The match ignores case, so "1.PNG" also starts Main; any name other than 1.png
				// to 6.png leaves the button doing nothing.
				if (imageName.equalsIgnoreCase("1.png")) {
					Intent intent = new Intent(getApplicationContext(), Main.class);
					startActivity(intent);
				}
				else if (imageName.equalsIgnoreCase("2.png")) {
					Intent intent = new Intent(getApplicationContext(), com.obvetro.game2.Main.class);
					startActivity(intent);
				}
				else if (imageName.equalsIgnoreCase("3.png")) {
					Intent intent = new Intent(getApplicationContext(), com.obvetro.game3.Main.class);
					startActivity(intent);
				}
				else if (imageName.equalsIgnoreCase("4.png")) {
					Intent intent = new Intent(getApplicationContext(), com.obvetro.audio.Main.class);
					startActivity(intent);
				}
				else if (imageName.equalsIgnoreCase("5.png")) {
					Intent intent = new Intent(getApplicationContext(), com.obvetro.app.Main.class);
					startActivity(intent);
				}
				else if (imageName.equalsIgnoreCase("6.png")) {
					Intent intent = new Intent(getApplicationContext(), com.obvetro.game.Main.class);
					startActivity(intent);
				}
			}
		});

		Button btBuy = (Button) findViewById(R.id.btBuy);
		btBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// BuyCreature receives the image name and buy=true, telling it to buy rather than
				// sell.
				Intent intent = new Intent(getApplicationContext(), BuyCreature.class);
				intent.putExtra("image", imageName);
				intent.putExtra("buy", true);
				startActivity(intent);
				// Finishing after the start means that leaving BuyCreature returns past this
				// screen instead of to stale counts.
				finish();
			}
		});

		Button btSell = (Button) findViewById(R.id.btSell);
		btSell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				BallManager bm = BallManager.getInstance(getApplicationContext());
				// Selling is offered only when at least one creature exists for this image;
				// otherwise a short toast explains why.
				if (bm.hasBall(imageName)) {
					Intent intent = new Intent(getApplicationContext(), BuyCreature.class);
					intent.putExtra("image", imageName);
					intent.putExtra("buy", false);
					startActivity(intent);
					finish();
				}
				else {
					Toast.makeText(getApplicationContext(), "You don't have any " + speciesName + "s yet!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dataHelper = GameDatabase.getInstance(this);

		Intent i = getIntent();
		// Every lookup below is keyed by this image name.
		imageName = i.getStringExtra("imageName");

		Cursor cursor = dataHelper.queryByImage(imageName);
		// If no building row matches, creatureName stays null and the title is empty.
		if (cursor.moveToFirst()) {
			creatureName = cursor.getString(1);
		}
		cursor.close();

		Cursor cursor2 = dataHelper.queryCreatureByImage(imageName);
		// Column 1 is the species name and column 3 the price; both stay at their defaults when
		// nothing matches.
		if (cursor2.moveToFirst()) {
			speciesName = cursor2.getString(1);
			price = cursor2.getInt(3);
		}
		cursor2.close();

		// The count is taken before showDetails, which reads residentCount to pick its text.
		residentCount = dataHelper.countActiveCreatures(imageName);
		// The layout is set and the data loaded before super.onCreate is called.
		showDetails();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = sharedPrefs.edit();
		// commit writes "loaded" synchronously each time the screen resumes.
		editor.putBoolean("loaded", true);
		editor.commit();
		super.onResume();
	}
}
