/*
 * Follows the app's hand-offs between screens, with no server call. SplashScreen starts the login
 * screen after its delay and finishes. MainMenu's three buttons and its preferences menu item each
 * open their screen. AboutActivity shows its text in the saved language and closes from its
 * invisible button.
 */
package com.lorlerex.soccerphotoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NavigationTest extends QuizTestSupport {

	@Test
	public void splashHandsOnToLoginScreenThroughItsAction() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash waits 2 s of looper time before it starts the next screen and finishes.
		idleFor(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		// The intent names an action, not a class, so the package manager resolves it to check
		// that it leads to LoginScreen.
		assertEquals(LoginScreen.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(next, 0).activityInfo.name);
	}

	@Test
	public void mainMenuOpensEachScreen() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.ivTakethequiz).performClick();
		assertEquals(GameScreen.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.ivPerformance).performClick();
		assertEquals(PerformanceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.ivabout).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		shadowOf(menu).clickMenuItem(R.id.preferences);
		assertEquals(Preferences.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheSavedLanguagesTextAndGoesBack() {
		// AboutActivity reads the language from PREFS_NAME; GERMAN is 2, so item 8 of de_array is
		// expected.
		prefs().edit().putInt("language", GERMAN).commit();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(item(GERMAN, 8), text(about, R.id.tvabout));
		about.findViewById(R.id.invisible_button).performClick();
		assertTrue(about.isFinishing());
	}
}
