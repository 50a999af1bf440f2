package com.lorlerex.soccerphotoquiz;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import quizserver.QuizServer;

/** What the tests share: the app pointed at the stand-in server as the start does it, and a user's steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestSupport {
	static final int ENGLISH = 0, GREEK = 1, GERMAN = 2;
	QuizServer server;
	ServerSocket silentServer;

	@Before
	public void startServer() throws IOException {
		server = new QuizServer();
		pointAppAt(server.url());
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@After
	public void stopServers() throws Exception {
		server.stop();
		if (silentServer != null) {
			silentServer.close();
			Thread.sleep(300); // the app's thread that waited on it gives up
		}
	}

	static void pointAppAt(String url) {
		LoginScreen.url = Preferences.url = PerformanceActivity.url = GameScreen.url = url;
	}

	// A server that takes each request and never answers it
	void pointAppAtSilentServer() throws IOException {
		silentServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pointAppAt("http://127.0.0.1:" + silentServer.getLocalPort() + QuizServer.PATH);
	}

	// Runs a step whose request meets a server that keeps silent for 3 s: the main thread must not be the one that waits
	void runWithoutWaitingOnASilentServer(Runnable step) throws IOException {
		pointAppAtSilentServer();
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				try {
					silentServer.close();
				} catch (IOException e) {
				}
			}
		}, 3000);
		long start = System.nanoTime();
		step.run();
		assertTrue(System.nanoTime() - start < Duration.ofSeconds(2).toNanos());
	}

	// Opens a screen by MainMenu's button, lets 10 seconds pass with no answer and hands its result back to MainMenu
	void openFromMainMenuAndWaitOnASilentServer(int button, Class<? extends Activity> screen) throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(button).performClick();
		Intent opened = shadowOf(menu).getNextStartedActivity();
		pointAppAtSilentServer();
		Activity waiting = Robolectric.buildActivity(screen, opened).setup().get();
		Thread.sleep(500);
		idleFor(11000);
		assertTrue(waiting.isFinishing());
		shadowOf(menu).receiveResult(opened, shadowOf(waiting).getResultCode(), null);
	}

	static void noNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
	}

	static String item(int language, int index) {
		int[] arrays = {R.array.en_array, R.array.gr_array, R.array.de_array, R.array.es_array};
		return RuntimeEnvironment.getApplication().getResources().getStringArray(arrays[language])[index];
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int drawableOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static void idleFor(int millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// Runs the main thread until the app's own threads have done what is waited for
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
		shadowOf(getMainLooper()).idle();
	}

	// Signs a new user up as a user does and, as LoginScreen does on its way out, saves the session
	static void signUp(String name) throws InterruptedException {
		prefs().edit().clear().commit();
		ActivityController<LoginScreen> login = Robolectric.buildActivity(LoginScreen.class).setup();
		((EditText) login.get().findViewById(R.id.etnickname)).setText(name);
		login.get().findViewById(R.id.loginbutton).performClick();
		waitFor(login.get()::isFinishing);
		shadowOf(login.get()).getNextStartedActivity();
		login.pause().stop().destroy();
	}

	static GameScreen showQuestion() throws InterruptedException {
		GameScreen game = Robolectric.buildActivity(GameScreen.class).setup().get();
		waitFor(() -> text(game, R.id.tvgame1).length() > 0);
		return game;
	}

	// Selects an answer box, taps it again to answer, lets the second before the answer is sent pass and waits for the reply
	static void answer(GameScreen game, int box) throws InterruptedException {
		game.findViewById(box).performClick();
		game.findViewById(box).performClick();
		idleFor(1000);
		waitFor(() -> game.findViewById(R.id.flIntermediate).getVisibility() == View.VISIBLE);
	}
}
