/*
 * Hosts the libGDX Minesweeper game in an Android activity, stacking the game view above a 50dp
 * strip that shows either a banner ad or an offline notice, chosen once at creation by a
 * connectivity check. The game is given a save hook backed by a private file and, only when
 * online, a Highscore object that can open or close the soft keyboard and launch video links. The
 * game calls updateAds and interstitial, which post message codes to the Handler built at the
 * start of onCreate. That Handler reloads the banner or shows a loaded interstitial and then
 * preloads the next one. When offline, the ad objects stay null, so both messages do nothing.
 */
package com.syvevia.minesweeper.free;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syvevia.minesweeper.Highscore;
import com.syvevia.minesweeper.IAdHandler;
import com.syvevia.minesweeper.Minesweeper;
import com.syvevia.minesweeper.SaveGame;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MinesweeperDemoActivity extends AndroidApplication implements IAdHandler {
	AdView adview=null;
	Minesweeper game=null;
	View game_view=null;
	TextView offline_view=null;
	AdRequest ad_request=null;
	InterstitialAd interstitial;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ad actions requested by the game are run on the UI thread
		handler=new Handler() {
			@Override public void handleMessage(Message msg) {
				if(msg.what==MSG_RELOAD_ADS) { 
					if(adview!=null) adview.loadAd(ad_request); 
				}
				else
				if(msg.what==MSG_INTERSTITIAL) {
					if(interstitial!=null && interstitial.isLoaded()) {
						interstitial.show();
						game.ResetInterstitial();
						// Reuses the same request so that another interstitial is loading before
						// the next show is asked for.
						interstitial.loadAd(ad_request);
					}
				}
			}
		};
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		game=new Minesweeper();
		game.adhandler=this;
		game.saver=new SaveGame() {
			@Override
			public FileOutputStream save() throws FileNotFoundException {
				// Save and load use the same file name, so load reads back whatever the last save
				// wrote.
				return openFileOutput("last.sav", MODE_PRIVATE);		
			}
			@Override
			public FileInputStream load() throws FileNotFoundException {
				return openFileInput("last.sav");		
			}
		};

		
		game_view=initializeForView(game, false);
		
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);  
	    // A weight of 1 lets the game view fill whatever height the fixed ad strip leaves.
	    params.weight = 1;  
		layout.addView(game_view,params);
		

		float density= getResources().getDisplayMetrics().density;		
		// Converts 50dp to pixels; for example, a density of 2.0 gives 100 px.
		int ad_height=Math.round(50.0f * density);

	    FrameLayout.LayoutParams params_adview = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,ad_height); 

		
		if(!is_online()) {
			offline_view=new TextView(this);			
			offline_view.setText("You are offline\nHighscores not available");
			// The size is taken from the pixel height but applied in dip, so 100 px gives 100 /
			// 2.5 = 40 dip.
			offline_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ad_height / 2.5f);
			offline_view.setBackgroundColor(0xFF000000);
			offline_view.setTextColor(0xFF333333);			
			offline_view.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(offline_view,params_adview);
			// When offline, the game is left with no Highscore object.
			game.highscore=null;
			
		} else { 

			game.highscore=new Highscore()
			 { 
				@Override
				public void OpenKeyboard() {
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
					mgr.showSoftInput(game_view, InputMethodManager.SHOW_IMPLICIT);									
				}
				@Override
				public void CloseKeyboard() {
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
					mgr.hideSoftInputFromWindow(game_view.getWindowToken(), 0);

				} 

				@Override
				public void OpenVideo(String uri) {
			 		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));		 		
			 		startActivity(i);
				
				}  

			}; 

			
			adview=new AdView(this);		
			adview.setAdSize(AdSize.SMART_BANNER);
			adview.setBackgroundColor(0xff000000);
			adview.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");

			
			ad_request=new AdRequest.Builder().build();				
			adview.loadAd(ad_request);			
			
			interstitial=new InterstitialAd(this);			
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");

			
			interstitial.loadAd(ad_request);

			layout.addView(adview,params_adview);
			
			
		}
		
		
		
		setContentView(layout);
	}	
	
	/**
	 * Returns true only when the connectivity service exists, an active network is reported and it
	 * is connected; in every other case it returns false.
	 */
	private boolean is_online() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork!=null)
                return activeNetwork.isConnected();
        }
        return false;
			
	}
	
    @Override protected void onDestroy() {
        // Releases the banner before the superclass tears the activity down; offline there is no
        // banner to release.
        if(adview!=null) adview.destroy();
        super.onDestroy();
     }

	
    @Override public void onConfigurationChanged(Configuration newConfig){  
        super.onConfigurationChanged(newConfig);  
        // Guards against a configuration change arriving before onCreate has created the game.
        if(game!=null)
        	game.force_resize();
    }  

    
	/**
	 * Message codes that the Handler switches on; any other code is ignored.
	 */
	final static int MSG_RELOAD_ADS=1;
	final static int MSG_INTERSTITIAL=2;	
	Handler handler=null;
	
	@Override
	public void updateAds() {
		// Before onCreate has built the Handler, the request is dropped rather than queued.
		if(handler!=null)
			handler.sendEmptyMessage(MSG_RELOAD_ADS);
	}	
	
	@Override
	public void interstitial() {
		if(handler!=null)
			handler.sendEmptyMessage(MSG_INTERSTITIAL);		
	}
}
