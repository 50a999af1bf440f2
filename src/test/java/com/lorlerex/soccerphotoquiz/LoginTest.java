/*
 * Checks LoginScreen. A sign-up saves the user and opens MainMenu by its intent action, and a
 * later start goes straight there. Empty, short and taken names are toasted in the chosen
 * language, and the spinner switches the screen's texts. The sign-up runs off the main thread, so
 * the tests run the looper until the screen finishes or the toast appears.
 */
package com.lorlerex.soccerphotoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends QuizTestSupport {

	@Test
	public void signUpOpensMainMenuAndALaterStartGoesStraightThere() throws Exception {
		ActivityController<LoginScreen> login = Robolectric.buildActivity(LoginScreen.class).setup();
		((EditText) login.get().findViewById(R.id.etnickname)).setText("Goalkeeper");
		login.get().findViewById(R.id.loginbutton).performClick();
		waitFor(login.get()::isFinishing);
		// MainMenu is started by action rather than by class, so the intent's action string is
		// what is compared.
		assertEquals("com.lorlerex.soccerphotoquiz.MainMenu", shadowOf(login.get()).getNextStartedActivity().getAction());
		assertTrue(login.get().isFinishing());

		login.pause().stop().destroy();
		// Once the screen is destroyed, the preferences hold code 1 (the server's sign-up code),
		// the name and GREEK, the language saved when the spinner is left alone.
		assertEquals(1, prefs().getInt("code", 0));
		assertEquals("Goalkeeper", prefs().getString("name", null));
		assertEquals(GREEK, prefs().getInt("language", -1));

		// With code 1 already saved, a new LoginScreen opens MainMenu and finishes with no input.
		LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
		assertEquals("com.lorlerex.soccerphotoquiz.MainMenu", shadowOf(again).getNextStartedActivity().getAction());
		assertTrue(again.isFinishing());
	}

	@Test
	public void signUpErrorsAreShownInTheLanguage() throws Exception {
		signUp("Midfielder");
		// The preferences are cleared so the form shows again, while the server still knows
		// Midfielder.
		prefs().edit().clear().commit();
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		EditText nickname = (EditText) login.findViewById(R.id.etnickname);
		String[] names = {"", "Short", "Midfielder"};
		// The empty name and the five-letter name are rejected with Greek strings 6 and 7. The
		// taken name gets the message the server sends with code 0.
		String[] errors = {item(GREEK, 6), item(GREEK, 7), "The name Midfielder is taken"};
		for (int i = 0; i < names.length; i++) {
			nickname.setText(names[i]);
			login.findViewById(R.id.loginbutton).performClick();
			String error = errors[i];
			waitFor(() -> error.equals(toast()));
		}
		// a sign-up the server keeps waiting leaves the UI thread free
		nickname.setText("Goalkeeper");
		runWithoutWaitingOnASilentServer(() -> login.findViewById(R.id.loginbutton).performClick());
		// With no network, the error is toasted at once and no activity is started.
		noNetwork();
		nickname.setText("Defender");
		login.findViewById(R.id.loginbutton).performClick();
		assertEquals(item(GREEK, 3), toast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void spinnerSwitchesTheLanguage() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((Spinner) login.findViewById(R.id.spinner1)).setSelection(ENGLISH);
		// The spinner's choice is handled through the looper, so 100 ms pass before the texts are
		// read.
		idleFor(100);
		assertEquals(item(ENGLISH, 0), text(login, R.id.welcome));
		assertEquals(item(ENGLISH, 1), text(login, R.id.choosenickname));
		assertEquals(item(ENGLISH, 2), text(login, R.id.loginbutton));
	}
}
