package com.lorlerex.soccerphotoquiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class PlaySound{
		
	        //Integer Variables for the Sounds
			public static final int SOUND_LATHOS = 1;
	        public static final int SOUND_LATHOS2 = 2;
	        public static final int SOUND_NAVIGATE1= 3;
	        public static final int SELECTION= 4;
	        public static final int SOSTO= 5;
	        public static final int START = 6;
	  
	        //Sound PoolObject to store the sounds
	        private SoundPool soundPool;

	        //HashMap to store the sounds
	        private HashMap<Integer, Integer> soundPoolMap;
	        
	        //Variable to store the current context
	        Context myContext;
	        
	        //Constructor to initialize SoundPlayer Class
	        PlaySound(Context cont ) {
				myContext = cont;
	            initSounds(); //This function will load the sounds to the object pool
	        }

	        public void initSounds() { //This function will load the sounds to the object pool
	            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100); //Instantiate soundPool object
	            soundPoolMap = new HashMap<Integer, Integer>(); //Instantiate Hashmap object

	            //Load the 6 sound files

	            soundPoolMap.put(SOUND_LATHOS, soundPool.load(myContext, R.raw.lathos1, 1));
	            soundPoolMap.put(SOUND_LATHOS2, soundPool.load(myContext, R.raw.lathos2, 1));
	            soundPoolMap.put(SOUND_NAVIGATE1, soundPool.load(myContext, R.raw.navigate1, 1));
	            soundPoolMap.put(SELECTION, soundPool.load(myContext, R.raw.selection, 1));
	            soundPoolMap.put(SOSTO, soundPool.load(myContext, R.raw.sosto, 1));
	            soundPoolMap.put(START, soundPool.load(myContext, R.raw.start, 1));
	        }

	        
	        public void playSound(int sound) {//This is the function to play Sound
	 
	                /* The next 4 lines calculate the current volume in a scale of 0.0 to 1.0 */

	                AudioManager mgr = (AudioManager)myContext.getSystemService(Context.AUDIO_SERVICE);
	                float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	                float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	                float volume = streamVolumeCurrent / streamVolumeMax;

	                soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);

	        }

	        //Each Function calls the playSound Function with a different Integer. Each Integer is responsible to play a different sound

	        public void lathos1() 
	        {playSound(SOUND_LATHOS);}
	        public void lathos2() 
	        {playSound(SOUND_LATHOS2);}
	        public void navigate1() 
	        {playSound(SOUND_NAVIGATE1);}
	        public void selection() 
	        {playSound(SELECTION);}
	        public void sosto() 
	        {playSound(SOSTO);}
	        public void start() 
	        {playSound(START);}
}
