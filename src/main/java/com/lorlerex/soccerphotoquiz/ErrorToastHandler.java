/*
 * Shows a short toast whose text is entry code of the string array chosen by lang, with 0 to 3
 * picking English, Greek, German or Spanish arrays. Constructing an instance is the whole action,
 * and any other lang shows nothing.
 */
package com.lorlerex.soccerphotoquiz;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class ErrorToastHandler {
	public ErrorToastHandler(){
		
	}
	/**
	 * code must be a valid index in the chosen array, or the lookup throws.
	 */
	public ErrorToastHandler(Context con, int lang, int code){
		Resources res = con.getResources();
		switch (lang) {
		case 0:
			String[] enarray = res.getStringArray(R.array.en_array);	
			Toast.makeText(con.getApplicationContext(),enarray[code], Toast.LENGTH_SHORT).show();
			break;
		case 1: 
			String[] grarray = res.getStringArray(R.array.gr_array);
			Toast.makeText(con.getApplicationContext(),grarray[code], Toast.LENGTH_SHORT).show();
			break;
		case 2:
			String[] dearray = res.getStringArray(R.array.de_array);
			Toast.makeText(con.getApplicationContext(),dearray[code], Toast.LENGTH_SHORT).show();
			break;
		case 3:
			String[] esarray = res.getStringArray(R.array.es_array);
			Toast.makeText(con.getApplicationContext(),esarray[code], Toast.LENGTH_SHORT).show();
			break;
		}		
	}
}
