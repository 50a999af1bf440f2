package com.lorlerex.soccerphotoquiz;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import quizserver.QuizServer;

/**
 * The start, with Robolectric as the host: starts the stand-in quiz server, then does what Android
 * does for a user who taps the app's icon. It starts the launcher activity, lets its time pass,
 * starts the activity it asks for, and prints which screen is shown with its texts.
 * Run it with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		QuizServer server = new QuizServer();
		QuizTestSupport.pointAppAt(server.url());
		// the host plays sounds through Robolectric's media player, which needs to know their length
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));

		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage("com.lorlerex.soccerphotoquiz");
		Activity splash = start(intent, packageManager);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity screen = start(shadowOf(splash).getNextStartedActivity(), packageManager);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static Activity start(Intent intent, PackageManager packageManager) throws Exception {
		String name = packageManager.resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
