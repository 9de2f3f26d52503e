/*
 * Shows a dialog for one building row looked up by the intent's "id", then either moves the
 * building without charging or buys it with coins. Status 1 selects the move path; otherwise the
 * buy path spends the row's points through PointsManager. Placing writes the house record with the
 * intent's angle and the current time, sets the "update" preference flag and closes the activity.
 * An unaffordable purchase opens the CuteCash screen with a "broke" extra and leaves this dialog
 * open.
 */
package com.obvetro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.cuteplanet.R;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.utils.CuteCash;
import com.obvetro.utils.GameDatabase;

import java.io.IOException;
import java.io.InputStream;

public class BuyBuilding extends Activity {

	int status, state, points, cash;
	float angle;
	
	String buildingName, imageName;

	GameDatabase database;
	
	private void placeBuilding() {

		long time = System.currentTimeMillis();
		
		// The second argument is always 1 here; state comes from the row and angle from the
		// intent.
		database.updateHouse(buildingName, 1, state, angle, time);
		
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(BuyBuilding.this).edit();
		
		edit.putBoolean("update", true);
	
		// commit saves the flag synchronously, before the activity finishes.
		edit.commit();
		
		finish();
		
	}
	
	private void buyIfAffordable() {
		
		PointsManager pm = new PointsManager(BuyBuilding.this);
		
		// Only points is passed to spendCoins; the cash field is shown in the dialog but not
		// passed here.
		boolean result = pm.spendCoins(points);
	
		if (result)
			placeBuilding();
		else {
			Intent intent = new Intent(getApplicationContext(), CuteCash.class);
			intent.putExtra("broke", true);
			startActivity(intent);
		}
			
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState); 
		
		Intent intent = getIntent();
		int id = intent.getIntExtra("id", 0);
		angle = intent.getFloatExtra("angle", 0);
		
		// Get database instance
		database = GameDatabase.getInstance(this);
		
		Cursor c = database.queryById(id);
		
		// If no row matches, the fields keep their defaults of 0 and null.
		if (c.moveToFirst()) {
			
			buildingName = c.getString(1);
			imageName = c.getString(2);					
			status = c.getInt(3);
			state = c.getInt(4);
			points = c.getInt(6);
			cash = c.getInt(7);
	
		}
		c.close();

		setContentView(R.layout.add_buildings_dialog);

		try{
		    InputStream ims = getAssets().open("buildings/" + imageName);//path where an assests is stored. 
		   
		    // loading image from assets folder
		    Drawable d = Drawable.createFromStream(ims, null);
		    ims.close();

		    // getting a reference for the imageview layout
		    ImageView iv = (ImageView) this.findViewById(R.id.iv);

		    // attaching image to the imageview
		    iv.setImageDrawable(d);    

		}
		catch(IOException e) {
			// Returning here skips all the label and button setup below.
			return;
		}
		
		// Status 1 means move: the points label reads 0 and Move calls placeBuilding directly with
		// no charge. On either path state 1 zeroes cash before display, so a row with cash 40 and
		// state 1 shows 0.
		if (status == 1) {
	
			// Moving
			if (state == 1) {
				cash = 0;				
			}
	
			((TextView)findViewById(R.id.tvTitle)).setText("Move This Building?");
	    	((TextView)findViewById(R.id.tvName)).setText(buildingName);
	    	
	    	((TextView)findViewById(R.id.tvPoints)).setText("0");
	    		    		    	
	    	((TextView)findViewById(R.id.tvCash)).setText("Takes: " + cash);
	    		    	
	    	Button btBuy = (Button) findViewById(R.id.btBuy);
	    	
	    	btBuy.setText("Move");
	    	
	    	btBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { placeBuilding(); }

				
			});
	    	
		} else {
			
			// Buying
			if (state == 1) {
				cash = 0;				
			}

			((TextView)findViewById(R.id.tvTitle)).setText("Buy This Building?");
	    	((TextView)findViewById(R.id.tvName)).setText(buildingName);
	    	
	    	((TextView)findViewById(R.id.tvPoints)).setText("" + points);
	    		    		    	
	    	((TextView)findViewById(R.id.tvCash)).setText("" + cash);
	    	
	    	Button btBuy = (Button) findViewById(R.id.btBuy);
	    	
	    	btBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { buyIfAffordable(); }
				
			});
		   	
		}
		
		((Button)findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});

	}
}
