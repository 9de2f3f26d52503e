/*
 * Shows a purchase dialog for one decoration row looked up by the intent's "id". If PointsManager
 * accepts both its points and cash prices, the plant is recorded at the intent's angle. Recording
 * also sets the "update" preference flag, plus "snow" for two particular images, then closes the
 * activity. When the purchase fails, the CuteCash screen opens with a "broke" extra and this
 * dialog stays open behind it.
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

public class BuyPlant extends Activity {

	int points, cash;
	float angle;
	
	String plantName, imageName;

	GameDatabase database;
	
	private void placePlant() {
		
		// Save the plant's position
		database.insertPlantPosition(angle, plantName, imageName, points, cash);
		
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(BuyPlant.this).edit();
		
		edit.putBoolean("update", true);
		
		// Only images named exactly "22.png" or "23.png" set the snow flag; equals makes the check
		// case-sensitive.
		if (imageName.equals("22.png") || imageName.equals("23.png"))
			edit.putBoolean("snow", true);
			
		edit.commit();
		
		finish();
		
	}
	
	private void buyPlant() {
		
		PointsManager pm = new PointsManager(BuyPlant.this);
		
		// Both prices go to PointsManager in one call, and only a true result places the plant.
		boolean result = pm.spendCoinsAndGems(points, cash);

		if (result)
			placePlant();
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
		
		Cursor c = database.queryPlant(id);

		// Without a matching row the names stay null and both prices stay 0.
		if (c.moveToFirst()) {
			
			plantName = c.getString(1);
			imageName = c.getString(2);					
			points = c.getInt(3);
			cash = c.getInt(4);
	
		}
		c.close();

		setContentView(R.layout.add_plants_dialog);
		
		// A failure to open or read the image asset returns from onCreate before any label or
		// button is set.
		try {
		    InputStream ims = getAssets().open("plants/" + imageName);//path where an assests is stored. 
		  
		    // loading image from assets folder
		    Drawable d = Drawable.createFromStream(ims, null);
		    ims.close();
	
		    // getting a reference for the imageview layout
		    ImageView iv = (ImageView) this.findViewById(R.id.iv);
	
		    // attaching image to the imageview
		    iv.setImageDrawable(d);
		}
		catch (IOException e) { return; }

		((TextView)findViewById(R.id.tvTitle)).setText("Buy This Decoration?");
    	((TextView)findViewById(R.id.tvName)).setText(plantName);
    	
    	((TextView)findViewById(R.id.tvPoints)).setText("" + points);
    		    		    	
    	((TextView)findViewById(R.id.tvCash)).setText("" + cash);

    	((Button)findViewById(R.id.btBuy)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { buyPlant(); }
				
		});
		   	
		((Button)findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { finish(); }
		});
		
	}
}
