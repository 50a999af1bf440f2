/*
 * Runs one round of a network quiz: it fetches a question from a web service, shows it with four
 * answers and an optional picture, times the answer, and posts the chosen answer back. onResume
 * reads the session from shared preferences and calls loadNextQuestion, which starts run on a new
 * thread; run signs a request with an MD5 of its parameters plus the session secret, and
 * runJSONParser copies the JSON reply into static fields. run then messages handler, so
 * GetnextQuestion fills the views on the UI thread. Two taps on an answer call answerQuestion,
 * which checks the answer against the server hash and builds the signed answer query; a second
 * later Intermediate_view sends it on another thread and shows the server's info. threadTimer
 * finishes the activity if it runs out before runJSONParser cancels it, and onStop saves the last
 * question number so a later resume can tell it is showing the same question again.
 */
package com.lorlerex.soccerphotoquiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements Runnable so that loadNextQuestion can pass this activity to a new Thread, which runs
 * the question request in run.
 */
public class GameScreen extends Activity implements Runnable {

    private ProgressDialog pd;
    /**
     * 0 means no answer frame is highlighted; 1 to 4 name the frame that myClickHandler
     * highlighted, so a second tap on that same frame submits it. The field is static, so all
     * instances share it.
     */
    private static int index = 0;
    /**
     * Static state shared by the loading threads and the UI thread. Questioncount is the server's
     * number for the current question, CurrentQuestion is the number onStop last saved, count is
     * the number shown on screen, and has_image equal to 1 means a picture goes with the question.
     */
    public static int language,Questioncount,CurrentQuestion,mult,count,has_image;
    /**
     * query, forsig and sig hold the request being built, url is the base for every request and
     * picture, and hash is the server's MD5 of the correct answer plus session_secret, which
     * answerQuestion checks each answer against.
     */
    public static String query,forsig,sig,user_id,name,session_key,session_secret,question_body,answers[],url="http://stats.soccerquiz.example/widgets/mundial_challenge/",hash,msg,info_header,info_all,loading_msg,call_id,SIG,menu_msg,next_msg;
    /**
     * Error_code -1 means no error; GetnextQuestion acts on 0, 3 and 10. 3 is set when there is no
     * connection or a request fails, and 10 when the reply can't be parsed. code is the server's
     * result: 1 ok, -1 a message to show, anything else a server error.
     */
    public static int Error_code=-1,code;
    public static final String PREFS_NAME="MyPrefsFile";
    /**
     * The 30-second answer timer; answerQuestion reads its multiplier and cancels it.
     */
    public static MyCount counter;
    PlaySound ps;
    private Thread thread;
    /**
     * Added to every text size: -2 on low density, 0 on medium, 1 on high, plus 15 when the screen
     * takes one of the two larger ad sizes.
     */
    public int text_factor=0;
    /**
     * Paused is set in onPause and cleared at the end of onResume, and loadNextQuestion does
     * nothing while it is true. QuestionisLoading is true only while runJSONParser is parsing, and
     * showLoadingScreen checks it.
     */
    public boolean Paused=false,QuestionisLoading=false,bigscreen=false;
    ThreadTimer threadTimer=new ThreadTimer(10000,1000); // ends the game if a question takes 10 secs to load
    AdRequest request;
    /**
     * Set by ThreadTimer.onFinish so that the GetnextQuestion call it triggers fills nothing;
     * loadNextQuestion resets it.
     */
    boolean forcestop=false;
    int FullHeight,FullWidth;	
    Bitmap bimage; // the question's picture, fetched by the thread that loads the question
    /**
     * Created on the UI thread, so a message sent from the loading thread or from ThreadTimer runs
     * GetnextQuestion there; the message's content is ignored.
     */
    public Handler handler = new Handler() 
    {
    	@Override
            public void handleMessage(Message msg) 
    	{
    		GetnextQuestion();
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        // Raw display pixels, used below to size views in proportion to the screen.
        FullHeight=getWindowManager().getDefaultDisplay().getHeight();
        FullWidth=getWindowManager().getDefaultDisplay().getWidth();

        setContentView(R.layout.game);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // enable volume buttons for audio
        
        DisplayMetrics metrics= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Display display = getWindowManager().getDefaultDisplay(); // getting different screensizes
        // Densities other than low, medium and high leave text_factor at 0.
        switch(metrics.densityDpi){
	        case DisplayMetrics.DENSITY_LOW: //LDPI 
	            text_factor=-2;
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM: //MDPI
	            text_factor=0;
	            break;
	        case DisplayMetrics.DENSITY_HIGH: //HDPI
	            text_factor=1; 
	            break;
	        default:
	            break;
        }
            
        float realWidth = display.getWidth(); // gets the actual screen size
        // Width in scaled dips picks the ad size. For example, 1280 px at scaled density 1.0 gives
        // 1280, which is at least 728, so the leaderboard is used; 480 px at 1.5 gives 320, so the
        // standard banner is used.
        float screenWidthDip = realWidth / metrics.scaledDensity;

        AdView adView;
        if (screenWidthDip >= 728f) { // tablet
        	        adView = new AdView(this, AdSize.IAB_LEADERBOARD, "YOUR_ADMOB_PUBLISHER_ID");
        	        bigscreen=true;        
        } else if (screenWidthDip >= 468f) { // mid-size screens
        	        adView = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        	        bigscreen=true;        
        } else {
        	        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");        
        }

        LayoutParams lp = new LayoutParams(
        		LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        lp.gravity=Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(lp);
        LinearLayout layout = (LinearLayout)findViewById(R.id.llAds);
        layout.addView(adView);
        request = new AdRequest();
        adView.loadAd(request);
        
        // Only the two larger ad tiers set bigscreen. For example, a high-density tablet gets 1 +
        // 15 = 16, so the timer text below becomes 16 + 16 = 32.
        if (bigscreen)
        	text_factor=text_factor+15;
        
        
        View v=findViewById(R.id.llDeck);
        v.getBackground().setAlpha(180);
		
        // The answer deck takes the screen height divided by 1.7, and the picture gets 45% of
        // that: on an 800 px screen, 470 px and then 211 px.
        v.getLayoutParams().height=(int)(getWindowManager().getDefaultDisplay().getHeight()/1.7f)	;
	
        // Inside containers' size below
        View ivquestionimage=findViewById(R.id.ivQuestionImage);
        ivquestionimage.getLayoutParams().height=(int)(v.getLayoutParams().height*0.45f);
        
        
        View llIntermediate=findViewById(R.id.llIntermediate);
        // The result panel takes half the height. Its two images each take a third of the width at
        // a 2.5 to 1 ratio, so a 480 px wide screen gives 160 by 64 px.
        llIntermediate.getLayoutParams().height=FullHeight/2;

        View ivIntermediate1=findViewById(R.id.ivIntermediate1);
        ivIntermediate1.getLayoutParams().width=FullWidth/3;  
        View ivIntermediate2=findViewById(R.id.ivIntermediate2);
        ivIntermediate2.getLayoutParams().width=FullWidth/3;  
        ivIntermediate1.getLayoutParams().height=(int)(ivIntermediate2.getLayoutParams().width/2.5f);
        ivIntermediate2.getLayoutParams().height=(int)(ivIntermediate2.getLayoutParams().width/2.5f);

    	
        
        
        TextView tvtimer=(TextView)findViewById(R.id.tvtimer);
        tvtimer.setTextSize(16+text_factor);
        LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        // Puts the timer just below the middle: on an 800 px screen the top margin is 800 / 2.05,
        // or 390 px.
        l.setMargins(0, (int)(FullHeight/2.05), 0, 0);
        tvtimer.setLayoutParams(l);
        
        
        TextView tvQuestCountNumber=(TextView)findViewById(R.id.tvQuestCountNumber);
        if (!bigscreen){
            tvQuestCountNumber.setPadding(FullWidth/20, FullHeight/40, 0, 0);    	
        }
        else{
            tvQuestCountNumber.setPadding(FullWidth/20, FullHeight/30, 0, 0);    	        	
        }
        	
        FrameLayout fl1=(FrameLayout)findViewById(R.id.fl1);
        FrameLayout fl2=(FrameLayout)findViewById(R.id.fl2);
        FrameLayout fl3=(FrameLayout)findViewById(R.id.fl3);
        FrameLayout fl4=(FrameLayout)findViewById(R.id.fl4);
        // The answer frames stay unclickable until GetnextQuestion has put a question's answers
        // into them.
        fl1.setClickable(false);
        fl2.setClickable(false);
        fl3.setClickable(false);
        fl4.setClickable(false);
        
		// Supplies the selection, right and wrong sounds that myClickHandler and answerQuestion
		// play.
		ps = new PlaySound(this); // calling PlaySound music to manage audio.

        }
    
 	@Override
    protected void onStart() {
        super.onStart();
        
    	}
    
    protected void onResume() {
        super.onResume();
        Error_code=-1;
        
        // onStop writes to the same file name string, so CurrentQuestion read here is the
        // Questioncount saved when the screen last stopped. language defaults to 1 and the session
        // values default to null.
        SharedPreferences app_preferences = getSharedPreferences("PREFS_NAME", MODE_PRIVATE); // getting info from shared memory
        language= app_preferences.getInt("language", 1);
        user_id= app_preferences.getString("user_id", null);
        name=app_preferences.getString("name",null);
        session_key= app_preferences.getString("session_key", null);
        session_secret=app_preferences.getString("session_secret",null);
        CurrentQuestion=app_preferences.getInt("CurrentQuestion", 0);
        // Has to run before loadNextQuestion, because showLoadingScreen uses loading_msg as the
        // dialog title.
        languagecheck(language);

        // Paused is cleared only after this call, so after an onPause the call does nothing and
        // the screen keeps what it showed. A fresh activity starts with Paused false and loads a
        // question.
        loadNextQuestion();
        Paused=false;
 
    	}
    
    public void loadNextQuestion()
    {
    	if (!Paused)
    	{
            // Clears the previous question's views and schedules the delayed loading dialog before
            // the request thread starts.
            ClearData();  
            showLoadingScreen();
            forcestop=false;
            Error_code=-1; // an earlier answer's error is not this question's
    		// Each load gets a new thread whose body is this activity's run.
    		thread = new Thread(this);
    		thread.start();
    	}
    }
    
    public void showLoadingScreen(){
    	// The Handler belongs to the calling thread, and every caller here runs on the UI thread,
    	// so the check runs there one second later. If runJSONParser has already cleared
    	// QuestionisLoading, no dialog appears. The dialog can be cancelled, and cancelling it
    	// finishes the activity.
    	new Handler().postDelayed(new Runnable() {
				
	          public void run() {
			        if (QuestionisLoading){ 
				        pd = ProgressDialog.show(GameScreen.this, loading_msg, "", true, true,
						        new DialogInterface.OnCancelListener() {
							        public void onCancel(DialogInterface dialog) { // when pressed BACK BTN
								        finish();
							        }
						        }
						        );
	                          }
				}
			}, 1000); // show the dialog only if loading takes longer than a second
          
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        Paused=true;
  
    	}
    
	
	
	/**
	 * Runs on the loading thread started by loadNextQuestion. If any exception escapes, the thread
	 * ends without messaging handler.
	 */
	public void run() {
        
	   	try {

	    	
	   	// Without a connection no request is made; Error_code 3 makes GetnextQuestion show the
	   	// error toast and finish.
	   	if (!checkInternetConnection())
		{
	   		    Error_code=3;
				handler.sendEmptyMessage(0);
			
		}
	   	else
	   	{
	   	   	// The current time in milliseconds goes into the signed string, so each request's
	   	   	// signature differs.
	   	   	call_id="call_id="+new Date().getTime(); // gets instant timestamp (used for signature)
	   		
	   		query=call_id+"&"+"session_key="+session_key+"&"+"uid="+user_id;
	   		// The signed string holds the same pairs as query but without the & separators. For
	   		// example, call_id=1000, key k, uid 7 and secret s give the query
	   		// "call_id=1000&session_key=k&uid=7&sig=" followed by
	   		// md5("call_id=1000session_key=kuid=7s").
	   		forsig=call_id+"session_key="+session_key+"uid="+user_id;
	   		sig=md5(forsig+session_secret);
	   		SIG="&sig="+sig;
	   		query+= SIG;
			// Started just before the request; runJSONParser cancels it when parsing ends, however
			// parsing ends.
			threadTimer.start();
	   		runJSONParser(url,query,"get_question_init.asp?");
	   		// The picture is fetched only for a good reply that has one. Its file number is
	   		// Questioncount minus 149, so question 152 loads images/3.png, with up to three tries
	   		// in all.
	   		if (code==1 && has_image==1) { // the picture is fetched here, off the UI thread
				String pictureurl=url+"images/"+(Questioncount-149)+".png";
				bimage=getBitmapFromURL(pictureurl);
				
				int counter=0;
				// retry up to two more times
				while(bimage==null && counter<2){
					counter++;
					bimage=getBitmapFromURL(pictureurl);  // gets image from server
					}
	   		}
	   		// Sent even when every picture try failed; GetnextQuestion then leaves the image
	   		// hidden and pads the text instead.
	   		handler.sendEmptyMessage(0);

	   	}


	   	}
	   	catch (Exception e) {
	   	}
	   }
	
	
	/**
	 * Converts dp to pixels, rounded to the nearest pixel, and adds 80 on big screens. For
	 * example, 40 dp at density 1.5 gives 60.5 + 0.5, so 61 px, or 141 px on a big screen.
	 */
	public int dp_to_pixels(int dp){
		
		Resources r = getResources();
		float pixels = dp * r.getDisplayMetrics().density;
		
		
		if (bigscreen)
			return ((int) (pixels + 0.5f)+80);
		else
			return ((int) (pixels + 0.5f));
			
		}
	
	

    /**
     * Codes 0 to 3 each select one string array and copy its entries 4, 12 and 13 into the
     * loading, next and menu texts. Any other code leaves those texts as they were.
     */
    protected void languagecheck(int temp) {
          Resources res = getResources();
          String[] grarray;
          String[] enarray;
          String[] dearray;
          String[] esarray;
          switch (temp) {
          case 0: 
                             enarray=res.getStringArray(R.array.en_array);
                              loading_msg=enarray[4];
                              next_msg=enarray[12];
                              menu_msg=enarray[13];
                             break;
          case 1: 
                             
                             grarray=res.getStringArray(R.array.gr_array);
                             loading_msg=grarray[4];
                             next_msg=grarray[12];
                             menu_msg=grarray[13];
         		    		 break; 	       
          case 2: 
                             
                             dearray=res.getStringArray(R.array.de_array);
                             loading_msg=dearray[4];
                             next_msg=dearray[12];
                             menu_msg=dearray[13];
         		    		 break; 	       
         
          case 3: 
                             
                             esarray=res.getStringArray(R.array.es_array);
                             loading_msg=esarray[4];
                             next_msg=esarray[12];
                             menu_msg=esarray[13];
         		    		 break; 	       
                             
         		    		 
          }
            
    }
		
	
	/**
	 * Starts the next load first, then hides the result panel over the question.
	 */
	public void NextQuestionClick(View v) { // when next question button is presses
		try {
			loadNextQuestion();
			FrameLayout flIntermediate = (FrameLayout) findViewById(R.id.flIntermediate);
			flIntermediate.setVisibility(View.GONE); 		
	    } catch (Exception e) {
	        }	
	}

	public void QuitGameClick(View v) { // when quit button is pressed
        QuitGame();
	}
	public void QuitGame() {
		finish();
	}
	
	/**
	 * Runs on the UI thread through handler after each question request, and also after
	 * ThreadTimer runs out. Errors 0, 3 and 10 end the activity. Only a reply with code 1 and no
	 * error fills the views.
	 */
	public void GetnextQuestion()
	{
		if (!forcestop)
		{
			switch (Error_code)
			{
				case (0):
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					finishMe(); 
					break;
				case (3):
					new ErrorToastHandler(this,language, 3);
					finishMe();
					break;
				case (10):
					new ErrorToastHandler(this,language, 10);
					finishMe();
					break;
			}	
				if (code==1 && Error_code==-1) // code=1 -> all ok
				{  
					// Equal numbers mean this question was already shown before onStop saved it,
					// so it gets a one-second timer instead of 30 seconds; the 30-second start
					// below is skipped, and the multiplier stays 1.
					if (Questioncount==CurrentQuestion){ // same question as before the pause: almost no time left
						
						counter = new MyCount(1000, 1000); // restart MyCount from starting position (1000ms)
			        	counter.start();
						
						
					}
					
					nextbackground();
					TextView tvquestcountNumber=(TextView)findViewById(R.id.tvQuestCountNumber);

				    String temp1 = Integer.toString(count); // convert int to string the correct way.
					// Counts under 100 get size 25. Three-digit counts get 20 on small screens,
					// and on big screens keep whatever size the view already had.
					if (count<100)
						tvquestcountNumber.setTextSize(25+text_factor);
					else if (!bigscreen)
						tvquestcountNumber.setTextSize(20+text_factor);
					tvquestcountNumber.setText(temp1);

					TextView tvQuestiontext=(TextView)findViewById(R.id.tvQuestionText);
					
					// With a picture the text stays at its top position and only its size varies:
					// 60 characters or fewer get 16, 61 to 99 get 15, 100 to 129 get 14, and 130
					// or more get 13. A 120-character body therefore gets 14 + text_factor.
					if (has_image==1) { // IF HAS IMAGE -> image file number is Questioncount-149
				        ImageView ivquestionimage = (ImageView) findViewById(R.id.ivQuestionImage);
					    if (bimage!=null){ // if not null, show it, else do nothing
							ivquestionimage.setImageBitmap(bimage);
							ivquestionimage.setVisibility(View.VISIBLE); // show image	
							}
					    
					    else // resize question text to fill all question frame
					    	tvQuestiontext.setPadding(dp_to_pixels(40), dp_to_pixels(40), dp_to_pixels(40), 0);
					    
						
						// resize question text according to body size and screen size				
						if (question_body.length()<=60)
							tvQuestiontext.setTextSize(16+text_factor);
						if (question_body.length()> 60 &&  question_body.length()< 100)
							tvQuestiontext.setTextSize(15+text_factor);
						if (question_body.length()>= 100 &&  question_body.length()< 130)
							tvQuestiontext.setTextSize(14+text_factor);	
						if (question_body.length()>= 130){
							tvQuestiontext.setTextSize(13+text_factor);
							}

					      		  	
					}
					else
					{	
						
						// IF NO IMAGE -> move text up and resize it accordingly
						// resize question text according to body size and screen size
						if (question_body.length()<=60){
							tvQuestiontext.setTextSize(19+text_factor);
							tvQuestiontext.setPadding(dp_to_pixels(40), dp_to_pixels(80), dp_to_pixels(40), 0);
						}
						if (question_body.length()> 60 &&  question_body.length()< 130){
							tvQuestiontext.setTextSize(18+text_factor);
							tvQuestiontext.setPadding(dp_to_pixels(40), dp_to_pixels(50), dp_to_pixels(40), 0);
						}
						if (question_body.length()>= 130){
							tvQuestiontext.setTextSize(15+text_factor);
							tvQuestiontext.setPadding(dp_to_pixels(40), dp_to_pixels(30), dp_to_pixels(40), 0);
						}						
											
					}

					tvQuestiontext.setText(question_body);


					TextView tvButton1=(TextView)findViewById(R.id.tvgame1);
					TextView tvButton2=(TextView)findViewById(R.id.tvgame2);
					TextView tvButton3=(TextView)findViewById(R.id.tvgame3);
					TextView tvButton4=(TextView)findViewById(R.id.tvgame4);
					

					
					
					// If any answer has 25 or more characters, all buttons get 16. Otherwise they
					// get 17 if any answer has 16 to 24 characters, and 18 if none has more than
					// 15. Lengths 10, 12, 20 and 8 therefore give 17.
					if (answers[0].length()<25 && answers[1].length()<25 && answers[2].length()<25 && answers[3].length()<25 ){
					if ((answers[0].length()>15 && answers[0].length()<25) || (answers[1].length()>15 && answers[1].length()<25) || (answers[2].length()>15 && answers[2].length()<25) || (answers[3].length()>15 && answers[3].length()<25)){
						tvButton1.setTextSize(17+text_factor);
						tvButton2.setTextSize(17+text_factor);
						tvButton3.setTextSize(17+text_factor);
						tvButton4.setTextSize(17+text_factor);
					}
					else{
						tvButton1.setTextSize(18+text_factor);
						tvButton2.setTextSize(18+text_factor);
						tvButton3.setTextSize(18+text_factor);
						tvButton4.setTextSize(18+text_factor);
					}
					}
					else{
						tvButton1.setTextSize(16+text_factor);
						tvButton2.setTextSize(16+text_factor);
						tvButton3.setTextSize(16+text_factor);
						tvButton4.setTextSize(16+text_factor);		
					}
					

					tvButton1.setText(answers[0]);
					tvButton2.setText(answers[1]);
					tvButton3.setText(answers[2]);
					tvButton4.setText(answers[3]);
					
					FrameLayout fl1=(FrameLayout)findViewById(R.id.fl1);
					FrameLayout fl2=(FrameLayout)findViewById(R.id.fl2);
					FrameLayout fl3=(FrameLayout)findViewById(R.id.fl3);
					FrameLayout fl4=(FrameLayout)findViewById(R.id.fl4);
					// Answers can be tapped only once their text is in place.
					fl1.setClickable(true);
					fl2.setClickable(true);
					fl3.setClickable(true);
					fl4.setClickable(true);	


					// A question not seen before gets the full 30 seconds, ticking once a second.
					if (Questioncount!=CurrentQuestion){
						counter = new MyCount(30000, 1000);
						counter.start();// make myCount = 30.000 secs
					}
	
				}
			
			}
		}

	
	
	/**
	 * Sends a GET to url + requesttype + que and returns the body stream. On any failure it sets
	 * Error_code 3, shows the error toast on the UI thread, finishes the activity and returns
	 * null.
	 */
	private InputStream getJSONData(String url,String que,String requesttype) {  //url - query - request page
		// http GET call
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String uri=url+requesttype+que;
        InputStream data = null;
        try {
  
        	HttpGet httpget = new HttpGet(uri); 
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();
            data = entity.getContent();
            
        }  catch(Exception e) {
        	Log.e("Error Message :", String.valueOf(e.getMessage()));
        	Log.e("Query :", url+requesttype);
    		Error_code=3;
            runOnUiThread(new Runnable() { public void run() { // requests run off the UI thread, their toasts on it
            new ErrorToastHandler(GameScreen.this,language, 3);
            }});
            finishMe();       
        }
           	
        return(data);
    }
	
	
	
    /**
     * Called from background threads: run for questions and Intermediate_view for answers. It
     * fills the static fields from a SearchResponse parsed by Gson. Code 1 copies the question, a
     * new four-answer array, the hash and the info texts. Code -1 toasts the server message and
     * finishes, any other code toasts error 10 and finishes, and a parse failure sets Error_code
     * 10.
     */
    public void runJSONParser(String url, String query,String requesttype) {
    	// Set before the request, so the dialog that showLoadingScreen schedules appears only if
    	// the request and parsing are still running after one second.
    	QuestionisLoading=true;
    	Gson gson = new Gson();
        Reader r = new InputStreamReader(getJSONData(url,query,requesttype)); // url - query
        
        try {
            SearchResponse objs = gson.fromJson(r, SearchResponse.class);
            r.close();
            code=objs.getcode();
            if (code==1){
            	Questioncount=objs.getQuestioncount();
            	count=objs.getCount();
            	has_image=objs.getHas_image();
            	question_body=objs.getQuestion_body();
            	answers=new String[4];
            	answers[0]=objs.getAnswer1();
            	answers[1]=objs.getAnswer2();
            	answers[2]=objs.getAnswer3();
            	answers[3]=objs.getAnswer4();
            	hash=objs.getHash();
            	msg=objs.getMsg();
            	info_header=objs.getInfo_header();
            	info_all=objs.getInfo_all();
            	}
            else if (code==-1){
            	    msg=objs.getMsg();
            	    runOnUiThread(new Runnable() { public void run() {
            	    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            	    }});
        			Log.e("msg :",String.valueOf(msg));
        			finishMe();
            	}
            else{ // error 10 is default error in case of other server errors

            	runOnUiThread(new Runnable() { public void run() {
            	new ErrorToastHandler(GameScreen.this,language, 10);
            	}});
        		finishMe();
            }
    	 
        	} 
        catch (Exception ex) {
              ex.printStackTrace();
            Error_code=10;
            }
        // Whatever happened above, this clears the loading flag, closes any dialog and stops the
        // load timeout.
        QuestionisLoading=false;
        if (pd != null) pd.dismiss();
        threadTimer.cancel();

    }

	
	
	
    /**
     * Also stops threadTimer, so it can't fire on an activity that is already finishing.
     */
    public void finishMe(){
    	   finish();
    	   if (pd != null) pd.dismiss();
           threadTimer.cancel();
    	}


	/**
	 * answer is 0 to 3 for frames fl1 to fl4. Without a connection or with a null answer nothing
	 * happens and the frames stay clickable. Otherwise the frames lock, the correct frame is
	 * marked and a wrong pick is marked red, a signed answer query is built, and a second later
	 * Intermediate_view sends it.
	 */
	public void answerQuestion(int answer) // got the answer click
	{
		FrameLayout fl1=(FrameLayout)findViewById(R.id.fl1);
		FrameLayout fl2=(FrameLayout)findViewById(R.id.fl2);
		FrameLayout fl3=(FrameLayout)findViewById(R.id.fl3);
		FrameLayout fl4=(FrameLayout)findViewById(R.id.fl4);
		int correct =-1;
		if (checkInternetConnection() && answers[answer]!=null)
		{
			String ans_choice= answers[answer].toString();
			// Only the MD5 of the chosen answer plus the secret goes into the query, never the
			// answer text.
			ans_choice=md5(ans_choice+session_secret);

			fl1.setClickable(false);
			fl2.setClickable(false);
			fl3.setClickable(false);
			fl4.setClickable(false);
			// The correct answer is the first one whose MD5 with the secret equals the server's
			// hash. For example, if answers[2] matches, correct becomes 2 and fl3 is marked; if
			// the player picked 0, fl1 then turns red. If none match, correct stays -1, so any
			// pick counts as wrong.
			if(md5(answers[0]+session_secret).equals(hash))
			{
				fl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutanswer));
				correct=0; // 0 means answer1(fl1) is correct
			}
			else if(md5(answers[1]+session_secret).equals(hash))
			{
			fl2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutanswer));
			correct=1;  // 1 means answer2(fl2) is correct

			}
			else if(md5(answers[2]+session_secret).equals(hash))
			{
			fl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutanswer));
			correct=2;// 2 means answer3(fl3) is correct

			}
			else if(md5(answers[3]+session_secret).equals(hash))
			{
			fl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutanswer));
			correct=3;// 3 means answer4(fl4) is correct

			}
			else{
				new ErrorToastHandler(this,language, 10);

			}  
			
			if(correct!=answer) // if you picked wrong answer
			{
				switch (answer)
				{
					case 0:
						fl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutwrong)); //  turn friendly red.
						ps.lathos1(); // error audio
						break;
					case 1:
						fl2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutwrong));
						ps.lathos1(); // error audio
						break;
					case 2:
						fl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutwrong));
						ps.lathos1(); // error audio
						break;
					case 3:
						fl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutwrong));
						ps.lathos1(); // error audio
						break;
				}
			}
			else{
				ps.sosto(); // right answer sound
			}
			
			// Needs the counter that GetnextQuestion started. For example, 23 seconds left gives
			// 3, 12 gives 2, and the one-second timer of a repeated question gives 1.
			mult=counter.getmultiplier(); // multiplier depends on remaining seconds [0..10) -> 1 || [10..20) -> 2 || [20..30] -> 3

			counter.cancel();
			
			// Reuses call_id from the question request. As in run, the signed string is the
			// query's pairs without separators, followed by the secret.
			query="ans="+ans_choice+"&"+call_id+"&mult="+mult+"&qcount="+Questioncount+"&session_key="+session_key+"&uid="+user_id;
			forsig="ans="+ans_choice+call_id+"mult="+mult+"qcount="+Questioncount+"session_key="+session_key+"uid="+user_id;
			sig=md5(forsig+ session_secret);
			
			SIG="&sig="+sig;
			query+= SIG;
			


			// The Handler is created on the UI thread, which runs myClickHandler, so
			// Intermediate_view also runs there.
			new Handler().postDelayed(new Runnable() {

				public void run() {// Intermediate view
					Intermediate_view();
				}
			}, 1000); // 1000 duration miliseconds | time to show the right/wrong answers on screen before loading intermediate screen.


		}
		
	}
	
	
	
	 /**
	  * Resets the screen for a new question. It clears the selection, sets every frame back to its
	  * unfocused background, empties the texts, restores default sizes, hides the picture, and
	  * sets the question padding to 40 dp on the sides with none on top.
	  */
	 public void ClearData(){ 
		 
		 	index=0; // no answer selected
			// set everything transparent
			FrameLayout fl1=(FrameLayout)findViewById(R.id.fl1);
			FrameLayout fl2=(FrameLayout)findViewById(R.id.fl2);
			FrameLayout fl3=(FrameLayout)findViewById(R.id.fl3);
			FrameLayout fl4=(FrameLayout)findViewById(R.id.fl4);
			TextView tvQuestiontext=(TextView)findViewById(R.id.tvQuestionText);
			fl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			

			//clear everything's text  
			TextView tvButton1=(TextView)findViewById(R.id.tvgame1);
			TextView tvButton2=(TextView)findViewById(R.id.tvgame2);
			TextView tvButton3=(TextView)findViewById(R.id.tvgame3);
			TextView tvButton4=(TextView)findViewById(R.id.tvgame4);
			TextView tvTimer=(TextView)findViewById(R.id.tvtimer);
			TextView tvQuestcountNumber=(TextView)findViewById(R.id.tvQuestCountNumber);
			tvTimer.setText("");
			tvQuestcountNumber.setText("");
			tvButton1.setTextSize(17);
			tvButton2.setTextSize(17);
			tvButton3.setTextSize(17);
			tvButton4.setTextSize(17);
			
			tvButton1.setText("");
			tvButton2.setText("");
			tvButton3.setText("");
			tvButton4.setText("");
			
			// clear image
			ImageView ivquestionimage = (ImageView) findViewById(R.id.ivQuestionImage);
			ivquestionimage.setVisibility(View.GONE); // hide image
			
			// clear question text
			tvQuestiontext.setText("");
			tvQuestiontext.setTextSize(15);
			tvQuestiontext.setPadding(dp_to_pixels(40), 0, dp_to_pixels(40), 0);
			
			
			
			
	 }
	
	
	 /**
	  * Shows the result panel after an answer. It runs on the UI thread and starts the answer
	  * request on a new thread, then returns to the UI thread to fill the panel.
	  */
	 public void Intermediate_view(){ 
		 FrameLayout flIntermediate = (FrameLayout) findViewById(R.id.flIntermediate);
		 
		 // An empty listener takes the panel's taps, so they don't reach the answer frames
		 // underneath.
		 flIntermediate.setOnClickListener(new View.OnClickListener() { // just to capture click events and not be transmitted to arrows below.

			    public void onClick(View v) {
			    	
			    }
			});
		 
    		try {
    			   // code here still comes from the question request, because the answer request
    			   // has not run yet. Without a connection nothing is sent and the panel stays
    			   // hidden.
    			   if (code==1){

    			    	if (checkInternetConnection())
    			    	{	
	   		    			showLoadingScreen();
    			    		threadTimer.start();
    			    		new Thread(new Runnable() { public void run() { // the answer is sent off the UI thread
    			    		try {
    			    		// Overwrites code, info_header, info_all and msg with the answer
    			    		// reply, which the UI block below then shows.
    			    		runJSONParser(url,query,"answer.asp?");
    			    		runOnUiThread(new Runnable() { public void run() { // and its result shown on it
    			    		
    		    			FrameLayout fl1=(FrameLayout)findViewById(R.id.fl1);
    		    			FrameLayout fl2=(FrameLayout)findViewById(R.id.fl2);
    		    			FrameLayout fl3=(FrameLayout)findViewById(R.id.fl3);
    		    			FrameLayout fl4=(FrameLayout)findViewById(R.id.fl4);
    		    			TextView tvinfoheader=(TextView)findViewById(R.id.tvInfo_header);
    		    			TextView tvinfoall=(TextView)findViewById(R.id.tvInfo_all);
    		    			TextView tvmenu=(TextView)findViewById(R.id.tvMenu);
    		    			TextView tvnext=(TextView)findViewById(R.id.tvNext);

    			    		
    		    			fl1.setClickable(false);
    		    			fl2.setClickable(false);
    		    			fl3.setClickable(false);
    		    			fl4.setClickable(false);
    		    			flIntermediate.setVisibility(View.VISIBLE);
    		    			
    		    			if (info_header!=null){
    		                tvinfoheader.setText(info_header);
    		                tvinfoheader.setTextSize(16+text_factor);
    		    			}
    		    			if (info_all!=null){
    		    			// info_all is parsed as HTML; info_header is shown as plain text.
    		    			tvinfoall.setText(Html.fromHtml(info_all));
    		    			
    		    			}
    		    			tvinfoall.setTextSize(16+text_factor);
    		                tvmenu.setText(menu_msg);
    		                tvmenu.setTextSize(16+text_factor);
    		                tvnext.setText(next_msg);
    		                tvnext.setTextSize(16+text_factor);
    			    		}});
    			    		} catch (Exception ex) {
    			    			ex.printStackTrace();
    			    		}
    			    		}}).start();
    			    		

    			    		

    			    	}
    			    }
    			   else if (code==-1){
    			        	
    			        	    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    			                
    			                Log.e("msg :",msg);
    			        	}
    			   else{ // error 10 is default error in case of other server errors
    			        		
    			        		new ErrorToastHandler(GameScreen.this,language, 10);
    			    		
    			        	}
    		          } catch (Exception ex) {
    		              ex.printStackTrace();
    	   	}
	 }
	
	
	
	
    /**
     * Returns null if the connection or read throws an IOException, or if the bytes can't be
     * decoded into a bitmap; run retries on null.
     */
    public static Bitmap getBitmapFromURL(String src) {
    	Bitmap myBitmap=null;
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        Log.e("Bitmap", "returned");
	    } catch (IOException e) {
	        e.printStackTrace();
	        Log.e("Exception", String.valueOf(e.getMessage()));

	    }
	    return myBitmap;
	}   
    
    
  /**
   * Returns 32 lowercase hex characters, two for each digest byte, with single digits padded: byte
   * 0x0A becomes "0a". The bytes come from the platform's default charset. If MD5 is unavailable
   * it returns "".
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
   * Needs an active network that is both available and connected. Whenever it returns false it
   * sets Error_code to 3, including when answerQuestion calls it.
   */
  private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
					Log.v("TAG", "Internet Connection Not Present");
					Error_code=3;
	                return false;
		}

	}
  
  /**
   * Plays the selection sound on every tap. index 1 to 4 maps to answers 0 to 3: tapping fl2
   * highlights it and sets index 2, tapping fl2 again calls answerQuestion(1), and tapping another
   * frame in between moves the highlight instead.
   */
  public void myClickHandler(View target) { // first tap selects an answer, second tap on it submits it
	  	FrameLayout fl1=(FrameLayout)findViewById(R.id.fl1);
		FrameLayout fl2=(FrameLayout)findViewById(R.id.fl2);
		FrameLayout fl3=(FrameLayout)findViewById(R.id.fl3);
		FrameLayout fl4=(FrameLayout)findViewById(R.id.fl4);
		ps.selection();
		switch (target.getId()) {
		case  R.id.fl1: 
			if (index==1)
				answerQuestion(0);
			else{
			fl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutfocus));
			fl2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			index=1;
			}
			break;
		
		case  R.id.fl2: 
			if (index==2)
				answerQuestion(1);
			else{
			fl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutfocus));
			fl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			index=2;
			}
			break;
		case  R.id.fl3: 
			if (index==3)
				answerQuestion(2);
			else{
			fl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutfocus));
			fl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			index=3;
			}
			break;
		case  R.id.fl4: 
			if (index==4)
				answerQuestion(3);
			else{
			fl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutnofocus));
			fl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.layoutfocus));
			index=4;
			}
			break;
	  }
	 
  }  
  
  ////// classes
    
	public class MyCount extends CountDownTimer{
	    /**
	     * Looked up when the timer is constructed, so a MyCount can only be made after
	     * setContentView.
	     */
	    final TextView time = (TextView) findViewById(R.id.tvtimer);
		long remainingtime;
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	
	    @Override
	    public void onFinish() {
	        time.setText("Time Finished!");
	        time.setBackgroundColor(getResources().getColor(R.color.Red));// turn timer box background color to RED 
	    }
	
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	// Above 10 seconds the text shows two digits on green; below that a leading zero is
	    	// added on red. For example, 25400 ms shows "00:25" and 9400 ms shows "00:09".
	    	if (millisUntilFinished>10000){
	    		time.setText("00:"+millisUntilFinished / 1000);
	    		time.setBackgroundColor(getResources().getColor(R.color.Green));
	    	}
	    	else{
	    		time.setText("00:0"+millisUntilFinished / 1000);
	    		time.setBackgroundColor(getResources().getColor(R.color.Red)); // turn timer box background color to RED


	    	}
	        // Whole seconds left, read by getmultiplier.
	        remainingtime=millisUntilFinished / 1000;
	      }

	    /**
	     * 20 seconds or more gives 3, 10 to 19 gives 2, and anything else gives 1, including
	     * before the first tick, when remainingtime is still 0.
	     */
	    public int getmultiplier(){
	    	int temp=1;
	    	if (remainingtime>=20){
	  		  	temp=3;
	  		  }
	    	else if (remainingtime>=10 && remainingtime<20){
	    		temp=2;
	    	}
	    	return temp;
	    }
	}
	
	/**
	 * Each of the three backgrounds has an equal chance on every question.
	 */
	public void nextbackground(){ // change game background image (randomly selected)
		Random generator = new Random();
		FrameLayout flgameback = (FrameLayout) findViewById(R.id.flgamebackground);
		switch (generator.nextInt(3))
		  {
			  case 0:
				  flgameback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg0));
			  		break;
			  case 1:
				  flgameback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg1));
	  				break;
			  case 2:
				  flgameback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg2));
	  				break;
		  }

	}
  
  
	/**
	 * The ten-second load timeout. runJSONParser and finishMe cancel it; if it runs out first, it
	 * ends the activity.
	 */
	public class ThreadTimer extends CountDownTimer{
		
		long remainingtime;
		
	    public ThreadTimer(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	
	    @Override
	    public void onFinish() {
	        // remainingtime holds the seconds from the last tick, and the game ends only if that
	        // is at most 1. forcestop is set before the message, so the GetnextQuestion it
	        // triggers fills nothing.
	        if (remainingtime<=1){ // kills game if doesn't load a question in 10 seconds (thread timer)
				setResult(RESULT_FIRST_USER);
				forcestop=true;
				handler.sendEmptyMessage(0);

				finish();
	        }
	    }
	
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	// Kept in whole seconds for the check in onFinish.
	    	remainingtime=millisUntilFinished/1000;
	    	System.out.println("remaining time .........."+remainingtime);

	      }
	

	}
  
  
  //////
    
    @Override
    protected void onStop() // when screen is hidden | turning off | screen off etc...
    {
        super.onStop();

        SharedPreferences app_preferences = getSharedPreferences("PREFS_NAME", MODE_PRIVATE); // get current settings
        SharedPreferences.Editor editor = app_preferences.edit();

        // Saves the question now on screen. If onResume later reloads this same question,
        // GetnextQuestion sees the match and gives it the one-second timer.
        editor.putInt("CurrentQuestion", Questioncount);
        editor.commit();          

    	
    }  
    
}
