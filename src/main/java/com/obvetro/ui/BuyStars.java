/*
 * Offers to exchange the intent's "cash" amount of gems for ten times as many coins, which the
 * dialog shows as stars. Confirming spends the gems, adds the coins and returns to the CuteCash
 * screen; cancelling also returns there.
 */
package com.obvetro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvetro.cuteplanet.R;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.utils.CuteCash;

public class BuyStars extends Activity {

	private void exchangeStars(int numStars) {
		
		PointsManager pm = new PointsManager(getApplicationContext());

		boolean result = pm.spendGems(numStars);
		
		if (result) {
			// Ten coins per gem: with cash 3 the dialog offers 30 stars, spends 3 gems and adds 30
			// coins.
			pm.addCoins(numStars * 10);
			startActivity(new Intent(getApplicationContext(), CuteCash.class));
			finish();
		} else {
			// On failure this dialog is not finished, so it stays under the CuteCash screen.
			Intent intent = new Intent(getApplicationContext(), CuteCash.class);
			intent.putExtra("broke", true);
			startActivity(intent);
		}
		
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState); 
		
		Intent intent = getIntent();
		
		// Defaults to 0 when the extra is absent, which makes the offer 0 stars for 0.
		final int cash = intent.getIntExtra("cash", 0); 

		setContentView(R.layout.add_stars_dialog);

		((TextView)findViewById(R.id.tvTitle)).setText("Buy " + cash * 10 + " Stars?");
    	((TextView)findViewById(R.id.tvName)).setText("Exchange Rate:");
    	
    	((TextView)findViewById(R.id.tvPoints)).setText("" + cash * 10);
    		    		    	
    	((TextView)findViewById(R.id.tvCash)).setText("" + cash);

    	((Button)findViewById(R.id.btBuy)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { exchangeStars(cash); }
				
		});
		   	
		((Button)findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
	        	Intent i = new Intent(getApplicationContext(), CuteCash.class);
	        	startActivity(i);
	        	finish();
			}
		});	
		
	}
}
