/*
 * Lays out a main menu of three image buttons placed at fractions of the screen height. Each
 * button plays a navigation sound and opens the about, game or performance screen, and the options
 * menu opens Preferences. Results return through onActivityResult, keyed by request codes 2, 3 and
 * 7. RESULT_FIRST_USER from Preferences closes the menu, while from the other two it shows error
 * message 3 in the stored language. Two MediaPlayer fields are created in onResume and released in
 * onStop, so onPause expects onResume to have run first.
 */
package com.lorlerex.soccerphotoquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MainMenu extends Activity {
	MediaPlayer startsound, navigate1;
	PlaySound ps;
	public boolean bigscreen=false;
	public boolean returnedFromLogin = false;
	/**
	 * On wide screens this shifts every button's top margin down by 0.7 tenths of the screen
	 * height.
	 */
	public double screenfactor=0;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);					//play sounds in Step with STREAM_MUSIC
        
        int FullHeight = getWindowManager().getDefaultDisplay().getHeight();
	    int FullWidth = getWindowManager().getDefaultDisplay().getWidth();
	    
	    DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > 700){			//Set bigscreen to true to build a different layout
        	bigscreen=true;
        }
        if (bigscreen)  screenfactor=0.7;


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Take a 720x1280 wide screen. The side margins are 720/8 = 90. The top margin is
        // (1280/10)*3.7 = 473.6, cut to 473. The buttons below use factors 5.7 and 7.7.
        lp.setMargins(FullWidth/8, (int) ((FullHeight/10)*(3+screenfactor)), FullWidth/8, 0);
        findViewById(R.id.ivTakethequiz).setLayoutParams(lp);
        // The width is set on the params object already attached. Integer division happens before
        // the multiply, so a 725-pixel width still gives 90*6 = 540.
        findViewById(R.id.ivTakethequiz).getLayoutParams().width = (FullWidth/8)*6;
        
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(FullWidth/8, (int) ((FullHeight/10)*(5+screenfactor)), FullWidth/8, 0);
        findViewById(R.id.ivPerformance).setLayoutParams(lp1);
        findViewById(R.id.ivPerformance).getLayoutParams().width = (FullWidth/8)*6;
        
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(FullWidth/8, (int) ((FullHeight/10)*(7+screenfactor)), FullWidth/8, 0);
        findViewById(R.id.ivabout).setLayoutParams(lp2);
        findViewById(R.id.ivabout).getLayoutParams().width = (FullWidth/8)*6;
        
        // Must exist before any click listener fires, since each listener plays a sound through
        // it.
        ps = new PlaySound(this); //Initiate Playsound class
        
        ImageView ivabout = (ImageView) findViewById(R.id.ivabout);
        ivabout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ps.navigate1();
				Intent myIntent1 = new Intent(MainMenu.this, AboutActivity.class);
				startActivity(myIntent1);
				}
		});
        
        ImageView takethequiz = (ImageView) findViewById(R.id.ivTakethequiz);
        takethequiz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ps.navigate1();
				Intent myIntent1 = new Intent(MainMenu.this, GameScreen.class);
				// Request code 7 is matched in onActivityResult to report a failed game start.
				startActivityForResult(myIntent1, 7);
				}
		});
        
        ImageView performance = (ImageView) findViewById(R.id.ivPerformance);
        performance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ps.navigate1();
				Intent myIntent1 = new Intent(MainMenu.this, PerformanceActivity.class);
				// Request code 3 is matched in onActivityResult to report a failed performance
				// load.
				startActivityForResult(myIntent1, 3);
				}
		});
	} 
    @Override
	protected void onPause() {
		super.onPause();
		if (startsound.isPlaying())
		startsound.pause();
		if (navigate1.isPlaying())
		navigate1.pause();
	}	
    @Override
    protected void onResume(){
		super.onResume(); 
		if (startsound != null) startsound.release(); // a pause without a stop left them
		if (navigate1 != null) navigate1.release();
		// MediaPlayer.create returns a prepared player, or null if it cannot create one.
		startsound=MediaPlayer.create(this, R.raw.start);
		navigate1=MediaPlayer.create(this, R.raw.navigate1);		
	}
    @Override
    protected void onStop(){
    	super.onStop();
    	// Released players are replaced by fresh ones in the next onResume.
    	startsound.release();
    	navigate1.release();
    }
    
    //Catching a result from an Activity. Also user deletion is recognized here		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 	
		switch (requestCode) { 
		case 2:
			// Closing the menu returns the user to whatever launched it.
			if(resultCode==RESULT_FIRST_USER) {
				finish();
				System.out.println("Case Delete User from preferences");
			}
			break;
		case 3:
			if (resultCode==RESULT_FIRST_USER){
				SharedPreferences app_preferences = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
				// Reads the language from the same preference file as the login screen, defaulting
				// to 1.
				int language = app_preferences.getInt("language", 1);
				new ErrorToastHandler(MainMenu.this, language, 3);
			}
			break;
		case 7:
			if (resultCode==RESULT_FIRST_USER){
				SharedPreferences app_preferences = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
				int language = app_preferences.getInt("language", 1);
				new ErrorToastHandler(MainMenu.this, language, 3);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always true, so the options menu is always shown.
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.preferences:
			Intent myIntent = new Intent(this, Preferences.class);
			startActivityForResult(myIntent, 2);
			break;
		}
		// Returns true for every item, marking the selection as handled even when no case matched.
		return true;
	}

}
