/*
 * Settings screen that reloads the stored language and session values on every resume and turns
 * each user change of the language spinner into a signed HTTP GET sent from a background thread.
 * The JSON reply, parsed into SearchResponse, decides whether the new language is saved and which
 * toast is shown. A delete button clears the stored account values, finishes with
 * RESULT_FIRST_USER and opens LoginScreen. Static fields carry the shared state between the UI
 * callbacks and the worker thread. The firsttime flag keeps the selection made by the code itself
 * from sending an update.
 */
package com.lorlerex.soccerphotoquiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Preferences extends PreferenceActivity {


	public static final String PREFS_NAME = "MyPrefsFile";

	public static String name;
	public static String user_id;
	public static int code;
	public static int language;
	public static String call_id;
	public static String query;
	public static String forsig;
	public static String sig;
	public static String SIG;
	public static String nickname;
	public static String session_key;
	public static String session_secret;
	public static String msg;
	public static String url = "http://stats.quizhost.example/widgets/mundial_challenge/";
	/**
	 * True until the first onItemSelected after a start; onStop sets it back so the selection
	 * applied in the next onResume is skipped too.
	 */
	public static boolean firsttime = true;



	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		

		
		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.preftest);
	
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		// Restore preferences
		final SharedPreferences app_preferences = getSharedPreferences(
				"PREFS_NAME", MODE_PRIVATE);
		
		// The value is a spinner position, not the server code: the default 1 becomes lang=4
		// through getarrayint.
		language = app_preferences.getInt("language", 1);
		user_id = app_preferences.getString("user_id", null); //no user_id at the beginning
		name = app_preferences.getString("name", null); // no name at the beginning
		session_key = app_preferences.getString("session_key",null); //no session_key at the beginning
		session_secret = app_preferences.getString("session_secret",null); //no session_secret at the beginning

		// Captured by the delete dialog's listener, which writes the reset values through it.
		final SharedPreferences.Editor editor = app_preferences.edit();



		Spinner spin = (Spinner) findViewById(R.id.spPref);
		// This selection later fires onItemSelected; firsttime keeps that call from sending a
		// request.
		spin.setSelection(language);	


		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				language = pos;
				
				// The current time in milliseconds makes each request, and so each signature,
				// different.
				call_id = "call_id="+new Date().getTime();
		
				// lang carries the mapped code; for example, spinner position 2 sends lang=3.
				query = call_id+"&"+"session_key="+session_key+"&"+"uid="+user_id+"&lang="+getarrayint(language);
				
				// Signature base: the query parameters without separators, followed by the session secret
				forsig = call_id+"session_key="+session_key+"uid="+user_id+"lang="+getarrayint(language);
				
				// A hex MD5 of the signature base followed by the secret. A null secret is
				// concatenated as the text "null".
				sig = md5(forsig + session_secret);
				
				SIG = "&sig="+sig;
			
				query = query+SIG;
				
				// The initial selection made by setSelection does not send an update
				if (!firsttime)
				{
					new Thread(new Runnable() { public void run() { // the update is sent off the UI thread
					runJSONParser(url,query);
					}}).start();
				}
				
				firsttime = false;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final Button btDeleteAccount = (Button) findViewById(R.id.btDeleteAccount);
        btDeleteAccount.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	
                	new AlertDialog.Builder(Preferences.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Delete User")
					.setMessage("Really delete?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
						
						public void onClick(DialogInterface dialog, int which){
						
							// These values match the defaults onResume reads, so the next resume
							// finds no user.
							editor.putInt("language", 1);
							editor.putInt("code", 0);
		                    editor.putString("user_id", null); //no user_id at the beginning
		                    editor.putString("name", null); // no name at the beginning
		                    editor.putString("session_key",null); //no session_key at the beginning
		             		editor.putString("session_secret",null); //no session_secret at the beginning
		                    editor.commit();
			        		
                    		// Sets the result code that the launching activity receives when this
                    		// one finishes.
                    		Preferences.this.setResult(RESULT_FIRST_USER);
                    		
							finish();
							
							Intent myIntent1 = new Intent(Preferences.this,
	                            LoginScreen.class);
						      startActivity(myIntent1);
							
					}}).setNegativeButton("No", null)
					.show();
                       
                }
         });
		

		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on the worker thread and returns null after any failure, with error toast 3 posted to
	 * the UI thread; runJSONParser's catch then absorbs the failure that follows.
	 */
	private InputStream getJSONData(String url, String que) {
		// Create Http Client
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// HttpResponse for connection to make url
		HttpResponse response = null;
		

		InputStream data = null;
		// Exception handling try-catch
		try {

			// Create HttpGet object
			HttpGet httpUpdate = new HttpGet(url + "update_user.asp?" + que);

			// Get response in HttpResponse obj
			response = httpClient.execute(httpUpdate);

			// Finally get response data(InputStream) from httpResponse object
			data = response.getEntity().getContent();

		} catch (Exception e) {
			runOnUiThread(new Runnable() { public void run() { // toasts are shown on the UI thread
			new ErrorToastHandler(Preferences.this, language, 3);
			}});
		}

		return data;
	}
	
	/**
	 * Returns 32 lowercase hex characters, two per digest byte. The string is hashed in the
	 * platform's default charset.
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking maps the signed byte into 0..255; byte -1 becomes 255, written as "ff",
	            // and 10 becomes "a", padded to "0a".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // Reached only when no MD5 provider exists, so callers then sign with an empty string.
	    return "";
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		
		// Re-arms the skip for the spinner selection made on the next resume.
		firsttime = true;
	}
		
/**
 * Called on the worker thread: it parses the reply, stores its code in the static field and posts
 * all preference and toast work to the UI thread.
 */
public void runJSONParser(String url, String query)
{

	try {
		Gson gson = new Gson();

		Reader r = new InputStreamReader(getJSONData(url, query));
		SearchResponse objs = gson.fromJson(r, SearchResponse.class);
		r.close();
	    code = objs.getcode();
	    runOnUiThread(new Runnable() { public void run() { // the reply is shown on the UI thread
	    // The language is saved only when the server returns 1 and every session value is present;
	    // otherwise the server's msg is shown, or error toast 10 if there is none.
	    if ((code==1)&&(user_id!=null)&&(session_key!=null)&&(session_secret!=null))
	    {
			final SharedPreferences app_preferences = getSharedPreferences(
				"PREFS_NAME", MODE_PRIVATE);
		
			final SharedPreferences.Editor editor = app_preferences.edit();

			editor.putInt("language", language);
            editor.commit();
			
            //show msg
            if (objs.getMsg()!=null)
            {
        		Toast.makeText(getApplicationContext(),objs.getMsg(), Toast.LENGTH_SHORT).show();
            }
			
	    }
	    else 
		{
			//show error msg
			if (objs.getMsg()!=null)
		        Toast.makeText(getApplicationContext(),objs.getMsg(), Toast.LENGTH_SHORT).show();
			else
				new ErrorToastHandler(Preferences.this, language, 10);

		}
	    }});
		
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}
	
}

// Maps the spinner position to the language code sent to the server
private int getarrayint(int language) {

	// Positions outside 0..3 fall through the switch and send 0.
	int returnint = 0;
	
	switch (language)
	{
	case 0:
		returnint = 1;
		break;
		
	case 1:
		returnint = 4;
		break;
		
	case 2:
		returnint = 3;
		break;
		
	case 3:
		returnint = 2;
		break;
		
	}
	
	return returnint;

}


}
