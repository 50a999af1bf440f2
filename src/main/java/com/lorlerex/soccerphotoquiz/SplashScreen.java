/*
 * Splash activity that plays the start sound at music volume, then after 2000 ms finishes itself
 * and launches the LoginScreen action by its intent name. The player is created in onCreate and
 * released in onDestroy.
 */
package com.lorlerex.soccerphotoquiz;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {
	private Handler handler = new Handler();
	private MediaPlayer mp;  
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
       
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	// On a newly created activity mp is still null, so nothing is released here.
    	if ( mp != null){
    		mp.release();
    	}
		mp = MediaPlayer.create( this, R.raw.start);  
        mp.start();
        
        handler.postDelayed(new Runnable(){
        	@Override
        	public void run() {
        		finish(); 
        		startActivity(new Intent("com.lorlerex.soccerphotoquiz.LoginScreen"));

        	}
        }, 2000); //2 sec        
    }

	@Override
	protected void onDestroy() {
		// Frees the player's native resources whether or not playback has ended.
		mp.release();
		super.onDestroy();
	}

}
