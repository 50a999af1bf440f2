/*
 * Shows a full-screen about page. onCreate sets the layout and flags screens wider than 700
 * pixels. It scales the banner and wires a transparent button that closes the page. onResume then
 * sets the about text's size and fills it from the string array of the language stored in shared
 * preferences. The text size uses text_factor, which onCreate sets before any onResume.
 */
package com.lorlerex.soccerphotoquiz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity {

	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Static, and overwritten from preferences on every onResume.
	 */
	public static int language;
	/**
	 * Added to the base text size of 20, so wide screens get 35 and others 20.
	 */
	public int text_factor=0;
	public boolean bigscreen=false;		//If set to true we take a bigger Text_factor

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);			
        
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.about);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);					//play sounds in Step with STREAM_MUSIC
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A 720-pixel-wide display passes this test. A 480-pixel one keeps bigscreen false.
        if (metrics.widthPixels > 700){
        	bigscreen=true;
        }
        
        if (bigscreen)  text_factor+=15;
        
        //make the backbutton invisible so we can use a standard screen background picture
		Button btinvisble = (Button) findViewById(R.id.invisible_button);
		btinvisble.setBackgroundColor(Color.TRANSPARENT);
        
        //resizing image views
	    int FullWidth = getWindowManager().getDefaultDisplay().getWidth();
        ImageView ivabout_banner = (ImageView) findViewById(R.id.ivabout_banner);
        android.view.ViewGroup.LayoutParams lp = ivabout_banner.getLayoutParams();
	    // Keeps the banner at a fixed aspect ratio by changing the existing params object in
	    // place. For example, a width of 720 gives 720/6.38 = 112.85, which truncates to 112
	    // pixels.
	    lp.height = (int)(FullWidth/6.38);
	    
	    btinvisble.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				}
		});
    	}
	
	 @Override
	 protected void onResume (){
		 super.onResume();
		 
		 Resources res = getResources();
		 TextView tvabout = (TextView) findViewById(R.id.tvabout); 
		 tvabout.setTextSize(20+text_factor);

			SharedPreferences app_preferences = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
		 	// Falls back to language 1 when nothing is stored. Values outside 0 to 3 match no
		 	// case, and the text keeps its layout value.
		 	language = app_preferences.getInt("language", 1);
			switch (language) {
			case 0:
				String[] enarray = res.getStringArray(R.array.en_array);	
				// Entry 8 of each language array holds the about text. All four arrays must have
				// at least nine entries.
				tvabout.setText(enarray[8]);
				break;
			case 1: 
				String[] grarray = res.getStringArray(R.array.gr_array);
				tvabout.setText(grarray[8]);
				break;
			case 2:
				String[] dearray = res.getStringArray(R.array.de_array);
				tvabout.setText(dearray[8]);
				break;
			case 3:
				String[] esarray = res.getStringArray(R.array.es_array);
				tvabout.setText(esarray[8]);
				break;
			}
	 }
	
}
