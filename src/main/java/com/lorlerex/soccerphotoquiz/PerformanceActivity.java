/*
 * Shows the player's own rank and a top-20 table fetched from a web service. On each resume it
 * reads the stored session values and language from shared preferences, shows a cancelable
 * progress dialog and starts a background thread that runs this activity's run method. That thread
 * signs a request with an MD5 hash, fetches rank and then top20 JSON through runJSONParser, and
 * signals handler. The thread and the UI share static fields (Error_code, data, rank, msg), which
 * handler reads on the main thread to either fill the views or show an error and finish. A ten
 * second ThreadTimer closes the screen if the fetch takes too long, and two image tabs switch
 * between the personal stats panel and the top players table.
 */
package com.lorlerex.soccerphotoquiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PerformanceActivity extends Activity implements Runnable {
    public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Base address that getJSONData joins directly with the request type and query, with no
	 * separator, so the trailing slash is what separates the path.
	 */
	public static String url = "http://stats.quizhost.example/widgets/mundial_challenge/";
	private ProgressDialog pd;
	private Thread thread;
	/**
	 * When true, the next onResume skips the dialog and the fetch, then resets this flag to false.
	 */
	public boolean Paused =false;

    public List<top20> top;
    /**
     * Outcome shared between the worker thread and handler: -1 means no failure, 0 means a server
     * message is in msg, 3 means no connection or a failed request, and 10 means any other
     * non-success server code. It is reset in onResume and onStop so an earlier failure does not
     * carry over.
     */
    public static int Error_code=-1;
    public static int STATIC_INTEGER_VALUE = 1;
    /**
     * Ten second limit with one second ticks; run starts it just before the requests, and handler
     * cancels it once a message arrives.
     */
    private ThreadTimer threadTimer= new ThreadTimer(10000, 1000); 
    /**
     * Set by the timer when it gives up, so a late handler message only dismisses the dialog and
     * shows neither results nor errors.
     */
    boolean forcestop=false;
    public static int language;
    public static int code;
    public static String nickname;
    public static String query;
    public static String data;
    public static String msg;
    public static String user_id;
    public static String name;
    public static String topName;
    public static int topScore;
    public static int topRank;
    public static String session_key;
    public static String session_secret;
    public static String sig;
    public static String SIG;
    public static String forsig;
    public static String call_id;
    public static int rank;
    /**
     * Added to every text size: 15 sp when the screen is wider than 700 pixels, otherwise 0, so a
     * 17 sp label becomes 32 sp on a large screen.
     */
    public int text_factor=0;
    public boolean bigscreen = false;
    public static String loading_msg;
    public static String rank_msg;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.performance);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		if(dm.widthPixels>700) bigscreen=true;
		if (bigscreen) text_factor+=15;	
		
		TextView tvRank1= (TextView)findViewById(R.id.tvRank1);
		tvRank1.setTextSize(TypedValue.COMPLEX_UNIT_SP,17+text_factor);
		TextView tvScore1= (TextView)findViewById(R.id.tvScore1);
		tvScore1.setTextSize(TypedValue.COMPLEX_UNIT_SP,17+text_factor);
		TextView tvName1= (TextView)findViewById(R.id.tvName1);
		tvName1.setTextSize(TypedValue.COMPLEX_UNIT_SP,17+text_factor);
		
		TextView tvUsername= (TextView)findViewById(R.id.tvUsername);
		tvUsername.setTextSize(TypedValue.COMPLEX_UNIT_SP,23+text_factor);
		
		TextView tvMyRank= (TextView)findViewById(R.id.tvMyRank);
		tvMyRank.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+text_factor);
		TextView tvMyRankNumber= (TextView)findViewById(R.id.tvMyRankNumb);
		tvMyRankNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+text_factor);
		
		WindowManager wm = getWindowManager(); 
		Display d = wm.getDefaultDisplay();
		int FullWidth = d.getWidth();
		View ivBanner = findViewById( R.id.ivBanner);
		// The banner keeps a width-to-height ratio of 6.38: on a 720 pixel wide display it gets
		// 720 / 6.38 = 112.85, truncated to 112 pixels.
		ivBanner.getLayoutParams().height = (int)(FullWidth / 6.38);
		
		View llStats = findViewById( R.id.llStats);
		// Same height as the banner, so both strips match.
		llStats.getLayoutParams().height = (int)(FullWidth / 6.38);
		
	
		// A transparent button whose only action is to close the screen.
		Button btinvisblePer =(Button)findViewById(R.id.invisible_button_per);
		btinvisblePer.setBackgroundColor(Color.TRANSPARENT);
		btinvisblePer.setOnClickListener(new OnClickListener() {
		    public void onClick(View v)
		    {
		    	finish();
		    }
		});
		//get the "my stats" image button and assign an acion listener
		
		final ImageView btMystats =(ImageView)findViewById(R.id.ivMystats);			
		//get the "all players" image button and assign an acion listener
		final ImageView btAllplayers = (ImageView)findViewById(R.id.ivAllplayers);
		//assign the layout var with the top table layout
		final LinearLayout llmystatstab = (LinearLayout)findViewById(R.id.llMystatstab);
		final LinearLayout llAllplayerstab = (LinearLayout)findViewById(R.id.llAllplayerstab);
		
		//hide the All players table 		
		llAllplayerstab.setVisibility(View.GONE);	
		
		//the listener-event for showing the top table when the image is clicked
		btMystats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btMystats.setImageResource(R.drawable.my_stats_tab_active);
				btAllplayers.setImageResource(R.drawable.top_players);		  				
				llmystatstab.setVisibility(View.VISIBLE);
				llAllplayerstab.setVisibility(View.GONE);
			}
		});
	
		//the listener-event for showing the all players table when the image is clicked
		btAllplayers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btMystats.setImageResource(R.drawable.my_stats_tab_inactive);
				btAllplayers.setImageResource(R.drawable.top_players_selected);
				llmystatstab.setVisibility(View.GONE);
				llAllplayerstab.setVisibility(View.VISIBLE);
			}
		});
	};
 /**
  * Picks the loading and rank texts from the string array for the language index (0 en, 1 gr, 2
  * de, 3 es), using entries 4 and 11 of that array. Any other index leaves loading_msg and
  * rank_msg at their previous values, which are null before the first match.
  */
 protected void languagecheck(int language){
     	
        Resources res = getResources();
        switch(language){
    	    case 0:
    		    String[] enarray = res.getStringArray(R.array.en_array);
    		    loading_msg= enarray[4];
    		    rank_msg= enarray[11];
    		    break;
    	    case 1:    		    
    		    String[] grarray = res.getStringArray(R.array.gr_array);
    		    loading_msg= grarray[4];
    		    rank_msg= grarray[11];
    		    break;
    		case 2:
    			String[] dearray = res.getStringArray(R.array.de_array);
    		    loading_msg= dearray[4];
    		    rank_msg= dearray[11];
    		    break;
    		case 3:
    			String[] esarray = res.getStringArray(R.array.es_array);
    		    loading_msg= esarray[4];
    		    rank_msg= esarray[11];
    		    break;
    		default:
    	}
    }
	@Override
	protected void onStop() {
		super.onStop();			
		Error_code=-1;
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	Error_code=-1;
    	// Cleared so that a failed fetch does not show the previous performance text.
    	data=null;
    	// Language defaults to 1 and the session fields default to null when they are not stored.
    	// run reads these statics on the worker thread, so they must be loaded before the thread
    	// starts below.
    	SharedPreferences app_preferences =getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
    	language =app_preferences.getInt("language",1);
    	code=app_preferences.getInt("code", 0);
    	user_id=app_preferences.getString("user_id", null);
    	name=app_preferences.getString("name", null);
    	session_key =app_preferences.getString("session_key", null);
    	session_secret=app_preferences.getString("session_secret", null);
    	languagecheck(language);
    	TextView tvMyRank= (TextView)findViewById(R.id.tvMyRank);
    	tvMyRank.setText(rank_msg);
    	if (!Paused){   	    
    	// Cancelable dialog: cancelling it closes the activity, and handler dismisses it on any
    	// message.
    	pd = ProgressDialog.show(PerformanceActivity.this, loading_msg,
				"", true, true, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});

		forcestop = false;
		// Each resume runs this activity's run method on a new thread. forcestop is cleared first
		// so that an earlier timeout does not suppress this fetch's result.
		thread = new Thread(this);
		thread.start();
		}
	    
	Paused=false;
        
  }
    
    /**
     * Created on the main thread, so messages sent from the worker thread are handled on the UI
     * thread, where views may be changed.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skipped after a timeout; in that case only the dialog is dismissed.
			if (!forcestop) {
				switch (Error_code) {
				case 0:
					// The parameter msg shadows the static field, hence the qualified name for the
					// server message text.
					Toast.makeText(getApplicationContext(), PerformanceActivity.msg,Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 3:
					new ErrorToastHandler(PerformanceActivity.this,language, Error_code);
					finish();
					break;
				case 10:						
					new ErrorToastHandler(PerformanceActivity.this,language, Error_code);
					finish();
					break;	
				default:
				}
				// Only a run without errors fills the views with the performance text, the stored
				// name and the rank; for example, rank 7 shows ": 7".
				if (Error_code==-1){
					TextView tvMyRankNumber= (TextView)findViewById(R.id.tvMyRankNumb);
					TextView tvPerformance= (TextView)findViewById(R.id.tvPerformance);
					TextView tvUsername= (TextView)findViewById(R.id.tvUsername);	
					tvPerformance.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+text_factor);
					tvPerformance.setText(data);
					tvUsername.setText(name);
					tvMyRankNumber.setText(": "+Integer.toString(rank));


				}
				threadTimer.cancel();
			}
			// Placed outside the forcestop check so the dialog closes on both the normal path and
			// the timed-out path.
			pd.dismiss();
		}
	};
  
	
	@Override
	public void run() {
		try {
		    if(!checkInternetConnection()){
			     Error_code = 3;
			     handler.sendEmptyMessage(0);			   
		    }
		    else{
		    	// Signature example: with time 1000, key k and uid u, query becomes
		    	// "call_id=1000&session_key=k&uid=u&sig=" followed by the MD5 hex of
		    	// "call_id=1000session_key=kuid=u" plus the session secret. The signed string is
		    	// the same pairs without ampersands.
		    	call_id="call_id="+new Date().getTime();
		    	query=call_id+"&"+"session_key="+session_key+"&"+"uid="+user_id;
		    	forsig=call_id+"session_key="+session_key+"uid="+user_id;
		    	sig=md5(forsig+session_secret);
		    	SIG="&sig="+sig;
		    	query=query+SIG;
		    	threadTimer.start();
			    // The rank request runs first so rank is set before the top-20 rows compare their
			    // position to it. The second call passes its pieces in swapped positions, and
			    // since getJSONData joins url + requesttype + que, its address ends in top20.asp
			    // with no query.
			    runJSONParser(url,query,"rank.asp?",1);
			    runJSONParser(url,".asp","top20",2);
		         // One message after both requests; handler reads Error_code to choose between
		         // success and error. Error paths inside the requests may already have sent a
		         // message of their own.
		         handler.sendEmptyMessage(0);			   
		   }
		} catch (Exception e) {
			// Any exception also ends in a message, so the dialog is dismissed.
			handler.sendEmptyMessage(0);
		}
	}
	
	
	/**
	 * Sends a GET to url + requesttype + que and returns the response body stream. If the request
	 * throws, it returns null after setting Error_code to 3 and signalling handler.
	 */
	private InputStream getJSONData(String url,String que,String requesttype) {
		InputStream content = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url+requesttype+que);
			HttpResponse response = httpclient.execute(request);
			content = response.getEntity().getContent();
		} catch (Exception e) {               
			Error_code = 3;
			handler.sendEmptyMessage(0);
					
		}
		return content;
	}

    /**
     * Parses the JSON reply into SearchResponse and stores its code in the static code. Code 1
     * means success: request 1 stores the performance text and rank, and request 2 builds the
     * top-20 table. Code -1 stores the server message with Error_code 0, and any other code
     * becomes Error_code 10; both error paths message handler, which finishes the activity.
     */
    public void runJSONParser(String url,String query,String requesttype,int WhatRequest) {

    	Gson gson = new Gson();
		Reader reader = new InputStreamReader(getJSONData(url,query,requesttype));
		
		SearchResponse r = gson.fromJson(reader,SearchResponse.class);
       	code=r.getcode();
		try {		
			reader.close();
			if (code == 1) { 
				 if( WhatRequest==1){ 
				    data = r.getdata();
				    rank=r.getRank();
				 }
				 if( WhatRequest == 2){
			        List<top20> topList= r.top20;
			        Looper.prepare();
			        runOnUiThread(new Runnable() { public void run() { // views are only touched on the UI thread
			        // Rows are counted from 1 so that a row's position can be compared with the
			        // player's rank.
			        int rownumb = 0;
			        for (top20 row : topList) {
			        	rownumb++;    		    
			                // set the top20 table layout from its xml file
			        	TableLayout tl = (TableLayout)findViewById(R.id.tlAllplayers);  
			    	    // create a TableRow
			        	TableRow tr= new TableRow(PerformanceActivity.this);
			            tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
			                                                             LayoutParams.FILL_PARENT));
			        
			            //set the background(table/line) color
			            tr.setBackgroundResource(R.color.Table);
					    // With rank 3, the third row gets the green background instead of the
					    // table color.
					    if (rownumb==rank) tr.setBackgroundResource(R.color.Green); 
					
			            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
			            //set the row margins
						 lp.setMargins(100, 100, 100, 100);
					     tr.setLayoutParams(new ViewGroup.MarginLayoutParams(lp));
			            //create a TextView with each row's data(rank,name,score)
			            TextView tvRank = new TextView(PerformanceActivity.this);
			            tvRank.setText(row.getRank());
			            
			            TextView tvName = new TextView(PerformanceActivity.this);
				        tvName.setText(row.getName());
			            
			            TextView tvScore = new TextView(PerformanceActivity.this);
			            tvScore.setText(row.getScore());
					        
			            //add the TextView(rank,name,score) to the current row
			             tr.addView(tvRank);
			             tr.addView(tvName);
			             tr.addView(tvScore);
			          
			            //set text size
			            tvRank.setTextSize(TypedValue.COMPLEX_UNIT_SP,16+text_factor);
			            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16+text_factor);
			            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP,16+text_factor);
			            // set color 
			            tvRank.setTextColor(getResources().getColor(R.color.White));
			            tvName.setTextColor(getResources().getColor(R.color.White));
			            tvScore.setTextColor(getResources().getColor(R.color.White));
						
			            //center the text in a cell 
			            TableRow.LayoutParams lpTVCenter = new TableRow.LayoutParams();
			            lpTVCenter.gravity = Gravity.CENTER_HORIZONTAL;
			            tvRank.setLayoutParams(lpTVCenter);
		            
			            TableRow.LayoutParams lpTVCenter1 = new TableRow.LayoutParams();
		                lpTVCenter1.gravity = Gravity.CENTER_HORIZONTAL;
		                tvName.setLayoutParams(lpTVCenter1);
		            
		                TableRow.LayoutParams lpTVCenter2 = new TableRow.LayoutParams();
		                lpTVCenter2.gravity = Gravity.CENTER_HORIZONTAL;
				        tvScore.setLayoutParams(lpTVCenter2);
		            
				        tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			        	}
			        }});
			        }
			} else {
			     // A code of -1 carries a readable message from the server, which handler shows
			     // before finishing.
			     if( code ==-1){
			    	 msg = r.getMsg();
			    	 Error_code = 0;
			         handler.sendEmptyMessage(0);
			         Toast toast=Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
			         toast.show();	  
				 } else{
					 Error_code = 10;
					 handler.sendEmptyMessage(0);
					 new ErrorToastHandler(PerformanceActivity.this,language, Error_code);
				 }
			 }
			} catch (Exception ex) {
		     	ex.printStackTrace();}
}
		
	  /**
	   * Returns false, and sets Error_code to 3, when there is no active network or when the
	   * active one is not available or not connected; run then skips the requests.
	   */
	  private boolean checkInternetConnection() {
	       
		  boolean result = true;

			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr.getActiveNetworkInfo() == null
					|| !conMgr.getActiveNetworkInfo().isAvailable()
					|| !conMgr.getActiveNetworkInfo().isConnected()) {
				Log.v("TAG", "Internet Connection Not Present");
				result = false;
				Error_code=3;
			}
	        return result;
	    }
	//MD5 hex digest of a string, used for the request signature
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
		            // Masking with 0xFF turns the signed byte into 0..255 before hex conversion,
		            // and a single digit gets a leading zero, so byte 10 becomes "a" and then
		            // "0a". A 16 byte digest therefore gives 32 hex characters.
		            String h = Integer.toHexString(0xFF & messageDigest[i]);
		            while (h.length() < 2)
		                h = "0" + h;
		            hexString.append(h);
		        }
		        return hexString.toString();
		    } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    }
		    return "";
		}
	/**
	 * Countdown that closes the screen when the fetch runs too long; onTick keeps the remaining
	 * whole seconds.
	 */
	public class ThreadTimer extends CountDownTimer{

		long remainingtime;
    	   public ThreadTimer(long millisInFuture, long countDownInterval) {
    	    super(millisInFuture, countDownInterval);
    	    	}
    	   @Override
    	   public void onFinish() {
    	     
    	       System.out.println("Killing Thread Timer ;remaining time .........."+remainingtime);
    	       // Acts only when the last tick left at most one whole second. It then sets the
    	       // result to RESULT_FIRST_USER, sets forcestop so that handler only dismisses the
    	       // dialog, and finishes.
    	       if (remainingtime<=1){
    	       	setResult(RESULT_FIRST_USER);
    			forcestop = true;
    			handler.sendEmptyMessage(0);
    			finish();
    	       }
    	   }

    	   @Override
    	   public void onTick(long millisUntilFinished) {
    		   
               // Integer division drops the fraction, so 9400 ms gives 9.
               remainingtime=millisUntilFinished/1000;
    		   System.out.println("remaining time .........."+remainingtime);
    	    }
    	}
}
