/*
 * Drives GameScreen through Robolectric against the QuizServer that QuizTestSupport starts before
 * each test. The cases are a right answer, a wrong one, an answer tapped with no network, and the
 * error paths: a session the server does not know, a stopped server, a silent server and no
 * network. Each test first signs a user up so GameScreen finds a session in the shared
 * preferences. It then runs the main looper until the screen's own threads have had the server's
 * reply. Two helpers reach private fields by reflection: the sound pool behind the game's ps
 * field, and the loading thread.
 */
package com.lorlerex.soccerphotoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameTest extends QuizTestSupport {

	/**
	 * Robolectric's shadow of this pool records which sound resources were played, so the test can
	 * check the right-answer and wrong-answer sounds.
	 */
	static SoundPool soundPool(GameScreen game) throws ReflectiveOperationException {
		Field field = PlaySound.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(game.ps);
	}

	/**
	 * Joining this thread lets the test stop the server only after the thread has finished its
	 * work.
	 */
	static Thread loadingThread(GameScreen game) throws ReflectiveOperationException {
		Field field = GameScreen.class.getDeclaredField("thread");
		field.setAccessible(true);
		return (Thread) field.get(game);
	}

	@Test
	public void aRoundRightAnswerIntermediateViewAndNextQuestion() throws Exception {
		signUp("Forward11");
		GameScreen game = showQuestion();
		assertEquals("Which country won the first World Cup, in 1930?", text(game, R.id.tvQuestionText));
		assertEquals("1", text(game, R.id.tvQuestCountNumber));
		assertEquals("Uruguay", text(game, R.id.tvgame2));

		// Twelve seconds of looper time pass before answering, and the timer is expected to read
		// 00:18 by then.
		idleFor(12000);
		assertEquals("00:18", text(game, R.id.tvtimer));
		// The first tap only selects the box and gives it the focus background; the second tap on
		// the same box answers.
		game.findViewById(R.id.fl2).performClick();
		assertEquals(R.drawable.layoutfocus, drawableOf(game.findViewById(R.id.fl2)));
		game.findViewById(R.id.fl2).performClick();
		// The answer goes out only after a further second, so the looper must advance 1000 ms
		// before the box shows the answer background and the sound can be checked.
		idleFor(1000);
		assertEquals(R.drawable.layoutanswer, drawableOf(game.findViewById(R.id.fl2)));
		assertTrue(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.sosto));
		waitFor(() -> game.findViewById(R.id.flIntermediate).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, game.findViewById(R.id.flIntermediate).getVisibility());
		assertEquals("Right!", text(game, R.id.tvInfo_header));
		// The server sends the right answer inside <b> tags with a <br> before the score, and the
		// screen shows them as plain text and a line break. The score is 20 because the server
		// adds 10 points times the mult value the app sent, so mult was 2 here.
		assertEquals("The right answer: Uruguay\nYour score: 20", text(game, R.id.tvInfo_all));
		// The Menu and Next labels come from the Greek array, the language a sign-up saves when
		// the spinner is left alone.
		assertEquals(item(GREEK, 13), text(game, R.id.tvMenu));
		assertEquals(item(GREEK, 12), text(game, R.id.tvNext));

		// the question's picture comes with it: the server may go once the question is loaded
		game.findViewById(R.id.tvNext).performClick();
		loadingThread(game).join();
		server.stop();
		// The second question's first answer is "Yellow". Waiting for it means the looper has run
		// the update posted by the loading thread, even though the server is already stopped.
		waitFor(() -> text(game, R.id.tvgame1).equals("Yellow"));
		assertEquals("2", text(game, R.id.tvQuestCountNumber));
		assertEquals(View.GONE, game.findViewById(R.id.flIntermediate).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.ivQuestionImage).getVisibility());
		game.findViewById(R.id.tvMenu).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void aWrongAnswerShowsTheRightOne() throws Exception {
		signUp("Defender22");
		GameScreen game = showQuestion();
		// fl1 holds a wrong answer, so it gets the wrong background while fl2, the right box, is
		// marked as the answer.
		answer(game, R.id.fl1);
		assertEquals(R.drawable.layoutwrong, drawableOf(game.findViewById(R.id.fl1)));
		assertTrue(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.lathos1));
		assertEquals(R.drawable.layoutanswer, drawableOf(game.findViewById(R.id.fl2)));
		assertEquals("Wrong!", text(game, R.id.tvInfo_header));
		// The server added no points, so the score stays at 0.
		assertEquals("The right answer: Uruguay\nYour score: 0", text(game, R.id.tvInfo_all));

		// an answer the server keeps waiting leaves the UI thread free
		game.findViewById(R.id.tvNext).performClick();
		waitFor(() -> text(game, R.id.tvgame1).equals("Yellow"));
		// The second question's two taps and the one-second wait run against a server that never
		// replies. The helper fails if they take 2 s or more, so the answer request must not block
		// the main thread.
		runWithoutWaitingOnASilentServer(() -> {
			game.findViewById(R.id.fl1).performClick();
			game.findViewById(R.id.fl1).performClick();
			idleFor(1000);
		});
	}

	@Test
	public void anAnswerTappedOfflineLeavesNoErrorForTheNextQuestion() throws Exception {
		signUp("Libero44");
		GameScreen game = showQuestion();
		// The active network is kept before noNetwork clears it, so it can be put back.
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		noNetwork();
		// Both taps happen with no network; once the network is back, a single further tap is
		// enough to answer.
		game.findViewById(R.id.fl2).performClick();
		game.findViewById(R.id.fl2).performClick();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		game.findViewById(R.id.fl2).performClick();
		idleFor(1000);
		waitFor(() -> game.findViewById(R.id.flIntermediate).getVisibility() == View.VISIBLE);
		game.findViewById(R.id.tvNext).performClick();
		waitFor(() -> text(game, R.id.tvgame1).equals("Yellow"));
		// The next question loads and the screen stays open, so the offline tap left no error that
		// finishes it.
		assertFalse(game.isFinishing());
	}

	@Test
	public void errorPaths() throws Exception {
		signUp("Sweeper33");
		// leaving a question unanswered and coming back leaves one second for it
		ActivityController<GameScreen> left = Robolectric.buildActivity(GameScreen.class).setup();
		waitFor(() -> text(left.get(), R.id.tvgame1).length() > 0);
		left.pause().stop().destroy();
		GameScreen game = showQuestion();
		idleFor(1000);
		// The new screen picks up the same question's clock: one more second and the timer reads
		// Time Finished!.
		assertEquals("Time Finished!", text(game, R.id.tvtimer));

		// a session the server no longer knows: its message is shown
		GameScreen.session_secret = "expired";
		answer(game, R.id.fl2);
		assertEquals("Unknown user or wrong signature", toast());
		// ... or when the next question is asked for
		prefs().edit().putString("session_secret", "expired").commit();
		GameScreen expired = Robolectric.buildActivity(GameScreen.class).setup().get();
		waitFor(expired::isFinishing);
		assertEquals("Unknown user or wrong signature", toast());

		// a server that is gone: told at once
		server.stop();
		// With the server stopped, the connection fails at once and the screen finishes with Greek
		// string 3.
		GameScreen down = Robolectric.buildActivity(GameScreen.class).setup().get();
		waitFor(down::isFinishing);
		assertEquals(item(GREEK, 3), toast());

		// no answer from the server for 10 seconds: MainMenu is told
		openFromMainMenuAndWaitOnASilentServer(R.id.ivTakethequiz, GameScreen.class);
		assertEquals(item(GREEK, 3), toast());

		// With no active network, the screen also finishes with Greek string 3.
		noNetwork();
		GameScreen offline = Robolectric.buildActivity(GameScreen.class).setup().get();
		waitFor(offline::isFinishing);
		assertEquals(item(GREEK, 3), toast());
	}
}
