/*
 * Signs a player up by nickname before the main menu opens. onCreate restores the language, result
 * code and session values from shared preferences. If an earlier sign-up succeeded, it goes
 * straight to MainMenu; otherwise it localizes the screen and validates the nickname. A valid
 * nickname with a live network is sent as a GET query on a background thread. runJSONParser parses
 * the reply with Gson into static fields and, on the UI thread, opens MainMenu or shows a message.
 * onDestroy writes those static fields back to preferences, which is how the next launch finds
 * them.
 */
package com.lorlerex.soccerphotoquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginScreen extends Activity {
	public static String url = "http://stats.quizserver.example/widgets/mundial_challenge/";
	//Saved Vars of Player
	public static String user_id, name, session_key, session_secret;
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * code 1 means a successful sign-up, as tested in onCreate and after the server reply.
	 */
	public static int language, code;
	public static String nickname;
	public static String query;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
	
		final SharedPreferences app_preferences = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);						
		// Same preference file and default language 1 as the other screens use.
		language = app_preferences.getInt("language", 1);
		code=app_preferences.getInt("code", 0);
		user_id = app_preferences.getString("user_id",null);
		name = app_preferences.getString("name",null);
		session_key=app_preferences.getString("session_key", null);
		session_secret=app_preferences.getString("session_secret", null);
		
		//Check if user is logged in successfully before
		if (code==1&&user_id!=null&&session_key!=null&&session_secret!=null){
			Intent myIntent1 = new Intent("com.lorlerex.soccerphotoquiz." +
			"MainMenu");
			startActivity(myIntent1);
			finish();
		}
		
		final Spinner spin = (Spinner) findViewById(R.id.spinner1);	
		// Spinner positions 0 to 3 line up with the language indexes used by languagecheck and
		// ErrorToastHandler.
		spin.setSelection(language);
		languagecheck(language);
	
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent,
		        View view, int pos, long id) {
				language=pos;	
				languagecheck(language);
				}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final EditText etNickname = (EditText) findViewById(R.id.etnickname);
		Button start = (Button) findViewById(R.id.loginbutton);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
					// Empty input shows message 6. Otherwise the length must be 6 to 20, so
					// "Ronaldo" (7) passes and "Pele" (4) shows message 7.
					if (etNickname.getText().length()==0){
							new ErrorToastHandler(LoginScreen.this, language, 6);							//Please enter a name!
					}else{
						if (etNickname.getText().length()<6||etNickname.getText().length()>20){
							new ErrorToastHandler(LoginScreen.this, language, 7);							//Name is too long or short!						
						}else{
							nickname=etNickname.getText().toString();
							boolean internet_connected=checkInternetConnection();
							if (! internet_connected){																	
								new ErrorToastHandler(LoginScreen.this, language, 3);
							} else {
								// Current time in milliseconds, so each request carries a
								// different call_id.
								String call_id="call_id="+ new Date().getTime();
								// The spinner index is mapped to the server's language number, so
								// language 1 is sent as lang=4.
								String query = call_id+"&name="+ URLEncoder.encode(nickname) +"&lang=" + getarrayint(language);									
								// Android does not allow network calls on the main thread, so the
								// request runs here and posts results back with runOnUiThread.
								new Thread(new Runnable() { public void run() { // the sign-up is sent off the UI thread
								runJSONParser(url, query);
								}}).start();
							}
						}
				}					
			}
		});	
 
    }             
	/**
	 * Issues a GET to the base URL plus "signup.asp?" and the query. It returns the response body
	 * stream. On any exception it returns null after posting error message 3 to the UI thread.
	 */
	private InputStream getJSONData(String url, String que){
		DefaultHttpClient httpClient = new DefaultHttpClient();									//HTTP Request starts here
		HttpResponse httpResponse;
		InputStream inputStream=null;
		try {	
			System.out.println("THis is the complete query :"+url+"signup.asp?"+que);
			HttpGet httpGet = new HttpGet(url+"signup.asp?"+que);
			httpResponse = httpClient.execute(httpGet);
			System.out.println("THis is the request :"+httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();
			System.out.println("THis is the data :"+inputStream);			
		} catch (Exception e) {
			System.out.println("Nay, did not work");
			Log.e("Error Message :", String.valueOf(e.getMessage()));
			runOnUiThread(new Runnable() { public void run() { // toasts are shown on the UI thread
			new ErrorToastHandler(LoginScreen.this, language, 3);			
			}});
		}
		return inputStream;	
}
	public void runJSONParser(final String url1, String query1){
		Gson gson = new Gson();
		InputStreamReader r ;
		try {
			// A null stream from a failed request makes the reader constructor throw. The method
			// then returns quietly, because getJSONData has already shown its toast.
			r = new InputStreamReader(getJSONData(url1, query1));
		} catch (Exception e) {
			return;
		}
		try {	
		 	SearchResponse objs = gson.fromJson(r, SearchResponse.class);
			r.close();
			// The fields are all assigned on this thread before the UI runnable below reads them.
			code=objs.getcode();
			user_id=objs.getUser_id();
			name=objs.getName();
			session_key = objs.getSession_key();
			session_secret = objs.getSession_secret();
			runOnUiThread(new Runnable() { public void run() { // the reply is shown on the UI thread
			if (code==1&&user_id!=null&&session_key!=null&&session_secret!=null){
				Intent myIntent = new Intent("com.lorlerex.soccerphotoquiz." +
						"MainMenu");
				startActivity(myIntent);
				finish();
				
			}else{
				// A server-supplied message is shown as is. Message 10 is used only when the reply
				// has none.
				if (objs.getMsg()!=null){
					Toast.makeText(getApplicationContext(), objs.getMsg(), Toast.LENGTH_SHORT).show();
					
				}else{
					new ErrorToastHandler(LoginScreen.this, language, 10);							//Please restart the app.
				}
			}
			}});
		} catch (Exception ex) {
			// Parse or stream failures, including a null parse result, end in message 10 on the UI
			// thread.
			ex.printStackTrace();
			runOnUiThread(new Runnable() { public void run() {
			new ErrorToastHandler(LoginScreen.this, language, 10);							//Please restart the app.
			}});
		} 
}
	/**
	 * Returns true only when an active network exists and reports both available and connected.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			Log.v("TAG", "Internet Connection Not Present");
			return false;
		}
	}
	/**
	 * Maps spinner language index to the server's numbering: 0 to 1, 1 to 4, 2 to 3, 3 to 2. Any
	 * other value gives 0.
	 */
	private int getarrayint(int language){
		int int_lang=0;
		switch(language){
		case 0: 
	 		int_lang=1;
	 		break;
		case 1: 
			int_lang=4;
	 		break;
		case 2: 
			int_lang=3;
	 		break;
		case 3: 
			int_lang=2;
	 		break;
		}
		return int_lang;
	}
	/**
	 * Entries 0, 1 and 2 of the chosen array are the welcome line, nickname prompt and button
	 * label. An unknown language leaves the texts unchanged.
	 */
	protected void languagecheck(int language){
		final TextView welcome = (TextView) findViewById(R.id.welcome);
		final TextView choosenick = (TextView) findViewById(R.id.choosenickname);
		final Button start = (Button) findViewById(R.id.loginbutton);
		
		Resources res = getResources();
		switch(language){
		case 0: 
	 		String[] enarray = res.getStringArray(R.array.en_array);	
	 		welcome.setText(enarray[0]);
	 		choosenick.setText(enarray[1]);
	 		start.setText(enarray[2]);
	 		break;
		case 1: 
	 		String[] grarray = res.getStringArray(R.array.gr_array);
	 		welcome.setText(grarray[0]);
	 		choosenick.setText(grarray[1]);
	 		start.setText(grarray[2]); 
	 		break;
		case 2: 
	 		String[] dearray = res.getStringArray(R.array.de_array);
	 		welcome.setText(dearray[0]);
	 		choosenick.setText(dearray[1]);
	 		start.setText(dearray[2]); 
	 		break;
		case 3: 
	 		String[] esarray = res.getStringArray(R.array.es_array);
	 		welcome.setText(esarray[0]);
	 		choosenick.setText(esarray[1]);
	 		start.setText(esarray[2]); 
	 		break;
		}

	}

	@Override
	protected void onDestroy() {
		// Persists the static state so the next onCreate can skip sign-up. commit writes
		// synchronously before the activity is torn down.
		SharedPreferences app_preferences = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putInt("language", language);
		editor.putInt("code", code);
		editor.putString("user_id", user_id);
		editor.putString("name", name);
		editor.putString("session_key", session_key);
		editor.putString("session_secret", session_secret);
		editor.commit();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is only logged here. super.onKeyDown still performs the default back
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        String cname = getClass().getName();
			Log.d(cname, "back button pressed");

	    }
	    return super.onKeyDown(keyCode, event);
	}
	}
