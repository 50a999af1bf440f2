/*
 * Checks PerformanceActivity against the server. Two users sign up and answer one question each.
 * The screen must then show the current user's name, rank and stats, plus a top-players table
 * where only that user's row is green. Tab switching, a table refilled after pause and resume, and
 * the error paths are checked too. showPerformance runs the looper until the rank number is filled
 * or the screen has finished, so the same helper serves both the success and the error cases.
 */
package com.lorlerex.soccerphotoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PerformanceTest extends QuizTestSupport {

	static PerformanceActivity showPerformance() throws InterruptedException {
		PerformanceActivity performance = Robolectric.buildActivity(PerformanceActivity.class).setup().get();
		waitFor(() -> text(performance, R.id.tvMyRankNumb).length() > 0 || performance.isFinishing());
		return performance;
	}

	/**
	 * Joins the row's first three cells, rank, name and score, with single spaces, for example "1
	 * Champion1 30".
	 */
	static String row(TableLayout table, int index) {
		TableRow row = (TableRow) table.getChildAt(index);
		return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + " "
				+ ((TextView) row.getChildAt(2)).getText();
	}

	@Test
	public void screenFilledFromTheServerWithTabsAndBack() throws Exception {
		signUp("Champion1");
		// Champion1 answers the right box as soon as the question shows, which gives the 30 seen
		// in the table: 10 points times a mult of 3. Runnerup2 answers a wrong box and stays at 0.
		answer(showQuestion(), R.id.fl2);
		signUp("Runnerup2");
		answer(showQuestion(), R.id.fl1);

		PerformanceActivity performance = showPerformance();
		assertEquals("Runnerup2", text(performance, R.id.tvUsername));
		assertEquals(item(GREEK, 11), text(performance, R.id.tvMyRank));
		// The current user is Runnerup2, the last one signed up. The server's rank is one plus the
		// number of users with more points, so one user at 30 against 0 gives ": 2".
		assertEquals(": 2", text(performance, R.id.tvMyRankNumb));
		// The stats line is the server's data string, shown as it came.
		assertEquals("Score: 0, right answers: 0 of 1", text(performance, R.id.tvPerformance));
		TableLayout table = (TableLayout) performance.findViewById(R.id.tlAllplayers);
		// Two players give three children, and the player rows are read from index 1.
		assertEquals(3, table.getChildCount());
		assertEquals("1 Champion1 30", row(table, 1));
		assertEquals("2 Runnerup2 0", row(table, 2));
		int green = performance.getResources().getColor(R.color.Green);
		assertTrue(green != ((ColorDrawable) table.getChildAt(1).getBackground()).getColor());
		// Only the row at index 2, the current user's, has the Green background.
		assertEquals(green, ((ColorDrawable) table.getChildAt(2).getBackground()).getColor());

		ImageView mystats = (ImageView) performance.findViewById(R.id.ivMystats);
		ImageView allplayers = (ImageView) performance.findViewById(R.id.ivAllplayers);
		// The all-players tab shows its layout, hides the stats layout and swaps the images of
		// both tabs.
		allplayers.performClick();
		assertEquals(View.VISIBLE, performance.findViewById(R.id.llAllplayerstab).getVisibility());
		assertEquals(View.GONE, performance.findViewById(R.id.llMystatstab).getVisibility());
		assertEquals(R.drawable.my_stats_tab_inactive, shadowOf(mystats.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.top_players_selected, shadowOf(allplayers.getDrawable()).getCreatedFromResId());
		mystats.performClick();
		assertEquals(View.VISIBLE, performance.findViewById(R.id.llMystatstab).getVisibility());
		assertEquals(R.drawable.my_stats_tab_active, shadowOf(mystats.getDrawable()).getCreatedFromResId());

		performance.findViewById(R.id.invisible_button_per).performClick();
		assertTrue(performance.isFinishing());
	}

	@Test
	public void theTopPlayersTableShowingIsFilledOnComingBack() throws Exception {
		signUp("Returner5");
		ActivityController<PerformanceActivity> controller = Robolectric.buildActivity(PerformanceActivity.class).setup();
		TableLayout table = (TableLayout) controller.get().findViewById(R.id.tlAllplayers);
		// The first fill gives the table two children; the tab is then opened and the screen is
		// paused and resumed.
		waitFor(() -> table.getChildCount() == 2);
		controller.get().findViewById(R.id.ivAllplayers).performClick();
		idleFor(100);
		controller.pause().resume();
		// Coming back fetches the list again, so the table grows to three children, with Returner5
		// in the row at index 2.
		waitFor(() -> table.getChildCount() == 3);
		assertEquals("1 Returner5 0", row(table, 2));
	}

	@Test
	public void errorPaths() throws Exception {
		// a user the server does not know: its message is shown
		prefs().edit().putString("user_id", "404").commit();
		assertTrue(showPerformance().isFinishing());
		assertEquals("Unknown user or wrong signature", toast());

		// no answer from the server for 10 seconds: MainMenu is told
		signUp("Patient7");
		openFromMainMenuAndWaitOnASilentServer(R.id.ivPerformance, PerformanceActivity.class);
		assertEquals(item(GREEK, 3), toast());

		// With no network, the screen finishes with Greek string 3.
		noNetwork();
		assertTrue(showPerformance().isFinishing());
		assertEquals(item(GREEK, 3), toast());
	}
}
