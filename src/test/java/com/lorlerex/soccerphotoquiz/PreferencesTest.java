/*
 * Checks the Preferences screen of a signed-up user. Choosing a language in the spinner sends an
 * update the server must find signed, and the language is then stored. Deleting the account, after
 * a confirming dialog, clears the session and starts LoginScreen. MainMenu finishes once the
 * screen's result is handed back to it.
 */
package com.lorlerex.soccerphotoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PreferencesTest extends QuizTestSupport {

	@Test
	public void choosingALanguageSendsASignedUpdateAndStoresIt() throws Exception {
		signUp("Winger99");
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
		idleFor(100);
		// Opening the screen shows no toast, so the server's message later can only come from the
		// spinner.
		assertNull(toast());

		Spinner spinner = (Spinner) controller.get().findViewById(R.id.spPref);
		// an update the server keeps waiting leaves the UI thread free
		runWithoutWaitingOnASilentServer(() -> {
			spinner.setSelection(ENGLISH);
			idleFor(100);
		});
		// The app goes back to the working server. The server checks the GERMAN update's
		// signature, replies "Language saved", and the preferences then hold 2.
		pointAppAt(server.url());
		spinner.setSelection(GERMAN);
		waitFor(() -> "Language saved".equals(toast()));
		assertEquals(GERMAN, prefs().getInt("language", -1));
		controller.pause().stop();
	}

	@Test
	public void deletingTheAccountClearsTheSessionAndMainMenuFinishes() throws Exception {
		signUp("Striker10");
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		shadowOf(menu).clickMenuItem(R.id.preferences);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		// Preferences is built from the intent MainMenu started, so its result can be fed back to
		// MainMenu.
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class, opened).setup();
		Preferences preferences = controller.get();

		preferences.findViewById(R.id.btDeleteAccount).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Really delete?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);

		// Code 0 means a later LoginScreen shows the form again, unlike code 1, which skips
		// straight to MainMenu.
		assertEquals(0, prefs().getInt("code", -1));
		assertNull(prefs().getString("session_secret", null));
		assertTrue(preferences.isFinishing());
		assertEquals(LoginScreen.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Robolectric does not deliver the result by itself, so Preferences' result code is handed
		// to MainMenu, which then finishes.
		shadowOf(menu).receiveResult(opened, shadowOf(preferences).getResultCode(), null);
		assertTrue(menu.isFinishing());
		controller.pause().stop().destroy();
	}
}
