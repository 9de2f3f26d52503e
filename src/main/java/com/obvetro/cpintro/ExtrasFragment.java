/*
 * Builds the last pager page, a panel of buttons. They open the live wallpaper chooser, jump back
 * to the first page, open store and web pages, and redeem promo codes. A redeemed code credits
 * gems through PointsManager and sets the "updatePoints" preference. The click handlers read the
 * static activity and pager, so newInstance has to run before the view is created.
 */
package com.obvetro.cpintro;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;
import com.meldator.MeldaTorClient;
import com.meldator.core.BoomCodesListener;
import com.meldator.core.Feature;

import java.util.Map;

public class ExtrasFragment extends Fragment{

	/**
	 * These fields are static, so every instance shares them. Each newInstance call overwrites
	 * them, and the listeners read them only at click time, so they always see the host passed
	 * most recently.
	 */
	static Activity activity;
	static ViewPager pager;
	private int pageIndex = 1;
	
	public static Fragment newInstance(Activity hostActivity, ViewPager pager) {
		ExtrasFragment pageItemFragment = new ExtrasFragment();
		activity = hostActivity;
		ExtrasFragment.pager = pager;
		return pageItemFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout resource
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_seven, null);
		
		Button btLiveWallpaper = (Button)rootView.findViewById(R.id.btSetWall);
		btLiveWallpaper.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// If no activity handles the chooser action, startActivity throws and the catch
				// shows the second toast. By then the first toast has already been shown.
				try {
					Toast.makeText(activity, "Please select AFW - Cute Planet", Toast.LENGTH_LONG).show();
					Intent in = new Intent();
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			in.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    			startActivity(in);
	    		}catch (Exception e2){  
	    			Toast.makeText(activity, "Please enable Live Wallpaper support first!", Toast.LENGTH_LONG).show(); 
				}
			}			
		});
		
		Button btTut = (Button) rootView.findViewById(R.id.btTutorial);
		btTut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Index 0 is the page that first-time users start on.
				pager.setCurrentItem(0);
			}});
			
		Button btRate = (Button) rootView.findViewById(R.id.btRate);
		btRate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The market: scheme opens the app's store listing in whatever handler is
				// installed for it.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("market://details?id=com.obvetro.cuteplanet"));
				startActivity(i);
			}
		});
		
		Button btPromo = (Button) rootView.findViewById(R.id.btPromo);
		btPromo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the promo code entry. The listener is called for each feature that a code
				// unlocks.
				MeldaTorClient.getInstance().showBoomCodes(activity, new BoomCodesListener(){
		            @Override
		            public void onFeatureUnlocked(Feature feature) {
		            	PointsManager bank = new PointsManager(activity);
		            	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		            	SharedPreferences.Editor editor = sp.edit();
		            	
		            	// Each known feature id credits its fixed gem count. For example,
		            	// "...100c" adds 100. An id that matches none of these branches credits
		            	// nothing, yet still reaches the flag below.
		            	if(feature.getId().equals("com.obvetro.cuteplanet.1000c")){
		            		bank.addGems(1000);
		            	} else if(feature.getId().equals("com.obvetro.cuteplanet.500c")){
		            		bank.addGems(500);
		            	} else if(feature.getId().equals("com.obvetro.cuteplanet.100c")){
		            		bank.addGems(100);
		            	} else if(feature.getId().equals("com.obvetro.cuteplanet.50c")){
		            		bank.addGems(50);
		            	} else if(feature.getId().equals("com.obvetro.cuteplanet.10c")){
		            		bank.addGems(10);
		            	} else if(feature.getId().equals("com.obvetro.cuteplanet.5c")){
		            		bank.addGems(5);
		            	}
		            	
		            	// Sets "updatePoints" to true after every unlock so that other code
		            	// reading the preference knows the gem total may have changed. commit
		            	// writes synchronously.
		            	editor.putBoolean("updatePoints", true);
		            	editor.commit();
		            }

		            @Override
		            public void onFeaturesSynced(Map<String, Feature> features) {}
		        });
			}
		});
		
		Button btWid = (Button) rootView.findViewById(R.id.btWid);
		btWid.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("market://details?id=com.obvetro.afwkawaii"));
				startActivity(i);
			}
		});
		
		Button btUnlimited = (Button) rootView.findViewById(R.id.btUnlimited);
		btUnlimited.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("market://details?id=com.obvetro.cuteplanetu"));
				startActivity(i);
			}
		});
		
		Button btFB = (Button) rootView.findViewById(R.id.btFB);
		btFB.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/examplepage"));
				startActivity(i);
			}
		});
		
		return rootView;
	}
}
