/*
 * Hosts a seven-page ViewPager with a circle indicator. It stores a preference so that only the
 * first launch opens on the first page, and every later launch jumps straight to the last page.
 */
package com.obvetro.cpintro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.obvetro.cuteplanet.R;
import com.viewpagerindicator.CirclePageIndicator;

public class CutePlanet extends FragmentActivity {
	private PlanetPagerAdapter pagerAdapter;
	private ViewPager pager;

	//Create page switcher
	private void setupPager(){
		pager = (ViewPager)findViewById(R.id.viewPager);
		pagerAdapter = new PlanetPagerAdapter(this, getSupportFragmentManager(), pager);
		pager.setAdapter(pagerAdapter);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		CirclePageIndicator pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
    	pageIndicator.setViewPager(pager);
		// "firstrun" defaults to true when it is absent, so a fresh install opens page 0 once. The
		// flag is stored as false right away, so the next launch opens index 6, which is the last
		// of the adapter's seven pages.
		if(sp.getBoolean("firstrun", true)){
			editor.putBoolean("firstrun", false);
			editor.commit();
			pager.setCurrentItem(0);
		} else pager.setCurrentItem(6);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupPager();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
	}
}
