/*
 * Shows the score row's points and cash as stars and Cute Cash, and moves Tapjoy points into the
 * local purse. On resume it asks Tapjoy for the point balance; getUpdatePoints records any
 * positive total in pendingSpend and asks to spend it, and getSpendPointsResponse then passes that
 * amount to cashPurse.addGems and rereads the score. The Tapjoy and video callbacks don't write
 * texts or container contents themselves: they set message, messageReady or adReady and post
 * uiUpdater, and refreshViews applies them on the handler's thread. The buttons open BuyStars with
 * a fixed cash amount or show Tapjoy offers.
 */
package com.obvetro.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.cuteplanet.R;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.ui.BuyStars;
import com.directtap.DirectTap;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

public class CuteCash extends Activity implements View.OnClickListener,
        TapjoyDisplayAdNotifier, TapjoyAwardPointsNotifier, TapjoyEarnedPointsNotifier,
        TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyVideoNotifier  {

    /**
     * Balance last reported by getUpdatePoints; read when the spend succeeds, then reset to 0 by
     * spendCash.
     */
    int pendingSpend = 0;
    String message = "";
    /**
     * messageReady and adReady are one-shot flags: refreshViews applies pending text or an ad only
     * when set, then clears them. tapEarned tells getUpdatePoints to keep the earnedTapPoints
     * message instead of replacing it.
     */
    boolean messageReady = false;
    boolean tapEarned = false;
    boolean adReady = false;
    int cash = 0;
    int stars = 0;
    String currencyName;
    View adView;
    
    LinearLayout adContainer;

    TextView infoView;
    TextView cashView;
    TextView starsView;

    GameDatabase database;
    PointsManager cashPurse;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Created with the activity, so posted runnables run on the thread that built it, normally the
     * main thread where views may be changed.
     */
    final Handler handler = new Handler();
    final Runnable uiUpdater = new Runnable() {
        
        @Override
        public void run() {
            refreshViews();            
        }
    };

    private void refreshViews() {

        if (adReady){
            adContainer.removeAllViews();            
            adContainer.addView(adView);            
            adReady = false;            
        }

        // Texts are written only when infoView was found; stars and cash come from whatever
        // loadScore last read.
        if (infoView != null && messageReady) {

            infoView.setText(message);
            cashView.setText(String.valueOf(cash));
            starsView.setText(String.valueOf(stars));
            messageReady = false;
        }
    }

    /**
     * Hands the amount to cashPurse.addGems, clears pendingSpend and rereads the score so cash and
     * stars reflect the change.
     */
    private void spendCash(int amount) {

        cashPurse.addGems(amount);
        pendingSpend = 0;
        loadScore();
    }

    private void showBrokeMessage(Intent intent) {

        // The broke extra defaults to false, so only callers that set it see the toast and the
        // offer wall.
        boolean broke = intent.getBooleanExtra("broke", false);
        
    	if (broke){
        	Toast.makeText(this,
        			"Ooops! You ran out of Cute Cash!\nGet more Cute Cash for free!",
        			Toast.LENGTH_LONG).show();
        	
        	TapjoyConnect.getTapjoyConnectInstance().showOffers();
        }
    }

    private void loadScore() {
        Cursor cursor = database.queryScore();
        // Column 1 is points and column 2 is cash, following the score table's layout after _id;
        // with no row the previous values stay.
        if (cursor.moveToFirst()) {
            stars = cursor.getInt(1);
            cash = cursor.getInt(2);
        }
        cursor.close();
    }

    @Override
    public void earnedTapPoints(int amount) {

        tapEarned = true;
        messageReady = true;
        message = "Congratulations! You've just earned " + amount + " Cute Cash!";
        handler.post(uiUpdater);

    }

    @Override
    public void getAwardPointsResponse(String currencyName, int pointTotal) {
        messageReady = true;
        message = currencyName + ": " + pointTotal;
        handler.post(uiUpdater);
    }

    @Override
    public void getAwardPointsResponseFailed(String error) {
        messageReady = true;
        message = "Award Points: " + error;
        handler.post(uiUpdater);
    }

    @Override
    public void getDisplayAdResponse(View view) {
        
        adView = view;
        
        // The ad is scaled to the container's measured width, never wider than its own width,
        // keeping its aspect ratio with integer math: a 320x50 ad in a 240-wide container becomes
        // 240x37 (50*240/320 = 37.5, truncated), while in a 480-wide one it stays 320x50.
        // originalWidth must be nonzero for the division.
        ViewGroup.LayoutParams lp = adView.getLayoutParams();
        int originalWidth = lp.width;
        int originalHeight = lp.height;
        int w = adContainer.getMeasuredWidth();

        if (w > originalWidth){
            w = originalWidth;
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w,(originalHeight * w) / originalWidth);
        adView.setLayoutParams(layoutParams);
        
        adReady = true;
        handler.post(uiUpdater);
    }

    @Override
    public void getDisplayAdResponseFailed(String error) {
    }

    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
        messageReady = true;
        // The message is built before spendCash, which zeroes pendingSpend, so it shows the amount
        // just transferred.
        message = "Congratulations! You've just earned " + pendingSpend + " Cute Cash!";
        this.spendCash(pendingSpend);
        this.loadScore();
        handler.post(uiUpdater);
    }

    @Override
    public void getSpendPointsResponseFailed(String error) {
        messageReady = true;
        message = "Couldn't retrieve Cute Cash.";
        handler.post(uiUpdater);
    }

    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        this.currencyName = currencyName;
        pendingSpend = pointTotal;
        messageReady = true;
        
        if (tapEarned) {
            tapEarned = false;
        } else {
            // Uses the locally loaded cash, not pointTotal, which is the Tapjoy balance about to
            // be spent.
            message = "You have " + cash + " Cute Cash!";
        }

        Log.e("points",String.valueOf(pointTotal));

        // Only a positive balance is spent; the result arrives in getSpendPointsResponse or
        // getSpendPointsResponseFailed.
        if (pendingSpend > 0) {
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pendingSpend, this);
        }

        handler.post(uiUpdater);
    }

    @Override
    public void getUpdatePointsFailed(String error) {
        messageReady = true;
        message = "Couldn't retrieve Cute Cash.";
        handler.post(uiUpdater);
    }
    
    @Override
    public void onBackPressed() {
    	
    	// super.onBackPressed is not called, so back shows the finish screen instead of closing
    	// the activity here.
    	new DirectTap.FinishScreen(this).setNoWait(true).show();    
    }

    @Override
    public void onClick(View v) {

        if (v instanceof Button) {

            // Each cash button passes its amount to BuyStars (btC1 10, btC2 25, btC3 50) and
            // finishes this activity.
            switch (v.getId()) {

                case R.id.btC1:
                    Intent intent;
                    intent = new Intent(getApplicationContext(), BuyStars.class);
                    intent.putExtra("cash",10);
                    this.startActivity(intent);
                    this.finish();
                    break;

                case R.id.btC2:
                    intent = new Intent(getApplicationContext(), BuyStars.class);
                    intent.putExtra("cash",25);
                    this.startActivity(intent);
                    this.finish();
                    break;

                case R.id.btC3:
                    intent = new Intent(getApplicationContext(), BuyStars.class);
                    intent.putExtra("cash",50);
                    this.startActivity(intent);
                    this.finish();
                    break;

                case R.id.btTap:
                    TapjoyConnect.getTapjoyConnectInstance().showOffers();
                    break;
                    
                case R.id.llPrelude:
                    intent = new Intent(getApplicationContext(), BuyStars.class);
                    intent.putExtra("cash",100);
                    this.startActivity(intent);
                    this.finish();
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.cutecash);

        database = GameDatabase.getInstance(getApplicationContext());
        cashPurse = new PointsManager(getApplicationContext());
        
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        
        showBrokeMessage(getIntent());
               
    	((Button)findViewById(R.id.btTap)).setOnClickListener(this);
    	((Button)findViewById(R.id.btC1)).setOnClickListener(this);
    	((Button)findViewById(R.id.btC2)).setOnClickListener(this);
    	((Button)findViewById(R.id.btC3)).setOnClickListener(this);
        
        infoView = (TextView) findViewById(R.id.tvInfo);
        cashView = (TextView) findViewById(R.id.tvCCash);
        starsView = (TextView) findViewById(R.id.tvStars);  
    	
    	LinearLayout preludeBox = (LinearLayout)findViewById(R.id.llPrelude);
    	
        // The DirectTap starter runs before the icon is built and added to the prelude box.
        new DirectTap.Starter(this, "YOUR_DIRECTTAP_APP_ID")
        .setIconSize(60)
        .setTestMode(false)
        .setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        .start();
    	
    	preludeBox.addView(new DirectTap.Icon(CuteCash.this).build());
    	
        // Only fills stars and cash; the views show them once a callback sets messageReady and
        // posts uiUpdater.
        loadScore();
    }

    @Override
    protected void onResume() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes the flag synchronously, before the points request below.
        editor.putBoolean("loaded", true);
        editor.commit();
        // Each resume restarts the balance check that ends in getUpdatePoints or
        // getUpdatePointsFailed.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
        super.onDestroy();
    }

    @Override
    public void videoComplete() {
    }

    @Override
    public void videoError(int code) {
        // Codes 1 to 3 set a specific message; any other code leaves the previous message, which
        // is still shown again because messageReady is set.
        switch (code) {
            case 1:
                message = "VIDEO ERROR: No SD card or external media storage mounted on device";
                break;
            case 2:
                message = "VIDEO ERROR: Network error on init videos";
                break;
            case 3:
                message = "VIDEO ERROR: Error playing video";
                break;
        }
        messageReady = true;
        handler.post(uiUpdater);
    }

    @Override
    public void videoStart() {
    }

}
