/*
 * Shows a buy or a sell dialog for one creature found by the intent's "image" name, choosing by
 * the "buy" extra, which defaults to true. Both dialogs show the left half of the creature's asset
 * bitmap. Buying spends the row's price in gems and adds the creature to BallManager. Selling,
 * when BallManager holds that image, stores its name under the "creature" preference and pays
 * coins. Both paths finish the activity whether or not the action succeeded.
 */
package com.obvetro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.cuteplanet.BallManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.utils.CuteCash;
import com.obvetro.utils.GameDatabase;

import java.io.IOException;
import java.io.InputStream;

public class BuyCreature extends Activity {

	int tier, price;
	String creatureName, imageName;

	GameDatabase database;

	private void showBuyDialog() {
		
		setContentView(R.layout.add_creatures_dialog);
		
		try{
		    InputStream ims = getAssets().open("creatures/" + imageName);//path where an assests is stored. 
		   
		    Bitmap bm = BitmapFactory.decodeStream(ims);
		    ims.close();
		    // Crops to the left half, so a 256 by 128 image becomes 128 by 128 starting at x 0.
		    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth() / 2, bm.getHeight(), null, false);
		    
		    // getting a reference for the imageview layout
		    ImageView iv = (ImageView) this.findViewById(R.id.iv);

		    // attaching image to the imageview
		    iv.setImageBitmap(bm);
		}
		catch(IOException e) {
			// Returning here skips the labels and listeners below.
			return;
		}
		
		((TextView)findViewById(R.id.tvTitle)).setText("Buy This Creature?");
    	((TextView)findViewById(R.id.tvName)).setText(creatureName);
    	
    	((TextView)findViewById(R.id.tvCash)).setText("" + price);
    	
    	((Button)findViewById(R.id.btBuy)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { buyCreature(); }
		
		});
    	
		((Button)findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { finish(); }
		});		
		
	}
	
	private void buyCreature() {
		
		PointsManager pm = new PointsManager(BuyCreature.this);
		
		boolean result = pm.spendGems(price);
	
		if (result) {
			
			// Add the creature to the ball manager
			BallManager ballManager = BallManager.getInstance(BuyCreature.this);
			ballManager.loadBall(imageName, 0, 0);
			
		} else {
			Intent intent = new Intent(getApplicationContext(), CuteCash.class);
			intent.putExtra("broke", true);
			startActivity(intent);
		}
		
		// finish runs on both outcomes, so after a failed purchase only the CuteCash screen
		// remains.
		finish();
		
	}
	
	/**
	 * The payout shown, price times 5, equals what sellCreature adds, price * 10 / 2; for a price
	 * of 7 both give 35.
	 */
	private void showSellDialog() {
		
		setContentView(R.layout.remove_creatures_dialog);
		
		try{
		    InputStream ims = getAssets().open("creatures/" + imageName);//path where an assests is stored. 
		   
		    Bitmap bm = BitmapFactory.decodeStream(ims);
		    ims.close();
		    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth() / 2, bm.getHeight(), null, false);
		    
		    // getting a reference for the imageview layout
		    ImageView iv = (ImageView) this.findViewById(R.id.iv);

		    // attaching image to the imageview
		    iv.setImageBitmap(bm);
		}
		catch(IOException e) {
			return;
		}
		
		((TextView)findViewById(R.id.tvTitle)).setText("Sell This Creature?");
    	((TextView)findViewById(R.id.tvName)).setText(creatureName);
    	
    	((TextView)findViewById(R.id.tvCash)).setText("" +  price * 5);
    	
    	((Button)findViewById(R.id.btSell)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { sellCreature(); }
		
		});
    	
		((Button)findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { finish(); }
		});	
		
	}
	
	private void sellCreature() {

		BallManager ballManager = BallManager.getInstance(BuyCreature.this);
		
		// When BallManager doesn't hold this image, selling only closes the activity.
		if (ballManager.containsBall(imageName)) {			
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			SharedPreferences.Editor edit = prefs.edit();
			
			edit.putString("creature", imageName);	
			
			// This stored name is the only record of the sale written here; this class does not
			// remove the creature from BallManager itself.
			edit.commit();
			
			PointsManager pm = new PointsManager(BuyCreature.this);
		
			pm.addCoins(price * 10 / 2);
			
		}
		
		finish();
		
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		
		Intent intent = getIntent();
		
		imageName = intent.getStringExtra("image");
		
		boolean buy = intent.getBooleanExtra("buy", true);
		
		// Get database instance
		database = GameDatabase.getInstance(this);
		
		// If no row matches, creatureName stays null and tier and price stay 0.
		Cursor c = database.queryCreatureByImage(imageName);
		
		if (c.moveToFirst()) {
			
			creatureName = c.getString(1);
			tier = c.getInt(2);
			price = c.getInt(3);
	
		}
		c.close();
		
		if (buy)
			showBuyDialog();
		else
			showSellDialog();
		
        super.onCreate(savedInstanceState); 

	}
}
