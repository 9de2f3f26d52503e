/*
 * Maps the seven pager positions to fresh fragments. Position 0 is PageSixFragment, positions 1–5
 * are pages one to five, and position 6 is ExtrasFragment. The extras page alone receives the
 * activity and pager, which its buttons use.
 */
package com.obvetro.cpintro;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class PlanetPagerAdapter extends FragmentPagerAdapter{
   private Context appContext;
   ViewPager pager;
   Activity activity;
   
   public PlanetPagerAdapter(Activity activity, FragmentManager fm, ViewPager pager) {
       super(fm);
       // Info pages get the application context. ExtrasFragment gets the activity itself, which it
       // passes to toasts, PointsManager and preferences.
       appContext = activity.getApplicationContext();
       this.pager = pager;
       this.activity = activity;
   }

   @Override
   public int getCount() {
       // Covers positions 0–6, which must match the switch cases below and the setCurrentItem(6)
       // call in CutePlanet.
       return 7;
   }

   @Override
   public Fragment getItem(int position) {

       //Use a switch statement to reference all page fragments
       Fragment fragment = new Fragment();
       switch(position){
           case 0:  fragment = PageSixFragment.newInstance(appContext);   break;
           case 1:  fragment = PageOneFragment.newInstance(appContext);   break;
           case 2:  fragment = PageTwoFragment.newInstance(appContext);   break;
           case 3:  fragment = PageThreeFragment.newInstance(appContext); break;
           case 4:  fragment = PageFourFragment.newInstance(appContext);   break;
           case 5:  fragment = PageFiveFragment.newInstance(appContext);   break;
           case 6:  fragment = ExtrasFragment.newInstance(activity, pager);  break;
       }

       //return fragment we want to display
       return fragment;
   }
}
