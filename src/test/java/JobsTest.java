/*
 * Runs each feature of the game on the headless handset by pressing keys and then waiting on, or
 * asserting, fields of QuizCanvas. Tests reseed GameData.random to fix die rolls and question
 * draws. Some write canvas fields such as lives, boardPos or progress to reach a state quickly.
 * Saves and payments are checked through the record stores SAV and IsPaid.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test for each of the game's jobs, in their order. */
public class JobsTest extends Handset
{
	@Test
	public void startShowsTheSplashThenTheTitleThenTheMenu()
	{
		waitFor("the splash", () -> current() instanceof SplashCanvas);
		// The clock starts when the splash is first seen, so more than 1500 ms must pass before
		// the canvas takes over.
		long shown = System.currentTimeMillis();
		QuizCanvas game = canvas();
		assertTrue("about two seconds of splash", System.currentTimeMillis() - shown > 1500);
		assertTrue("the title picture", game.showTitle);
		press('0');
		assertFalse(game.showTitle);
		assertEquals(3, game.screenState);
		assertEquals(0, game.menuIndex);
		assertTrue("繼續 grey without a save", game.saveMissing);
	}

	@Test
	public void menuMovesWrapsChoosesAndGoesBack()
	{
		QuizCanvas game = toMenu();
		// DOWN and '8' each move down one entry, taking the cursor from 0 to 2.
		press(DOWN, '8');
		assertEquals(2, game.cursor);
		// From 2, the moves go to 1, then 0, then wrap to 4.
		press(UP, '2', '2');
		assertEquals("wraps to the last", 4, game.cursor);
		press('8');
		assertEquals("wraps to the first", 0, game.cursor);
		// From entry 0, UP wraps to the exit entry, whose choice opens the yes-or-no box. DOWN
		// then picks 否, which returns to the main list.
		for (int choose : new int[] {'5', '#', SELECT, RIGHT_SOFT})
		{
			press(UP, choose);
			assertEquals("the last entry asks yes or no", 3, game.menuIndex);
			press(DOWN, choose);
			assertEquals(0, game.menuIndex);
		}
		// Starting a game and passing the intro gives a begun game, over which the right soft key
		// opens the menu.
		press(SELECT, '0', RIGHT_SOFT);
		assertEquals("the menu over a begun game", 3, game.screenState);
		press(LEFT_SOFT);
		assertEquals("back to the board", 1, game.screenState);
	}

	@Test
	public void soundEntrySwitchesTheMusic()
	{
		QuizCanvas game = toMenu();
		press(DOWN, DOWN, SELECT);
		// The label is held in the static GameData.mainMenu, so switching twice leaves the shared
		// array as it started.
		assertEquals("聲音：關", GameData.mainMenu[2]);
		assertNull("music stopped", game.sound.player);
		press(DOWN, DOWN, SELECT);
		assertEquals("聲音：開", GameData.mainMenu[2]);
		assertNotNull("music started", game.sound.player);
	}

	@Test
	public void helpScrollsAndGoesBack()
	{
		QuizCanvas game = toMenu();
		// Two UPs from 0 wrap to 4 and then reach 3, the help entry.
		press(UP, UP, SELECT);
		assertEquals("the help box", 4, game.menuIndex);
		int top = game.listOffset;
		press('8');
		assertTrue("scrolled down", game.listOffset < top);
		press('2');
		assertEquals(top, game.listOffset);
		press('#');
		assertEquals(0, game.menuIndex);
	}

	@Test
	public void newGameShowsTheIntroThenTheBoardAndLaterStartsAfresh()
	{
		QuizCanvas game = toMenu();
		press(SELECT);
		assertTrue("the intro", game.showIntro);
		press('0');
		assertFalse(game.showIntro);
		assertEquals(1, game.screenState);
		assertEquals(5, game.lives);
		assertEquals(1, game.level);
		game.lives = 2;
		game.boardPos = 7;
		// Over a begun game, the first entry asks yes or no first; 是 then resets lives to 5 and
		// the square to 0.
		press(RIGHT_SOFT, SELECT);
		assertEquals("asks yes or no", 1, game.menuIndex);
		press(SELECT);
		assertEquals(1, game.screenState);
		assertEquals(5, game.lives);
		assertEquals(0, game.boardPos);
	}

	@Test
	public void rollWalksToABonusSquareThenToASubjectQuiz()
	{
		QuizCanvas game = newGame();
		GameData.random = new Random(5); // the die shows 6, then 3
		press('5');
		assertTrue(game.rolling);
		// rollFrame counts from 0, so frame 5 is the face 6.
		waitFor("the die's face 6", () -> !game.rolling && game.rollFrame == 5);
		// Six steps from square 0 reach square 6, whose kind is -1, the bonus square, so lives
		// rise from 5 to 6.
		waitFor("a life on bonus square 6", () -> game.boardPos == 6 && game.lives == 6 && !game.turnInProgress);
		assertEquals(16 * GameData.path[6][0], game.pixelX);
		press(SELECT);
		// Three more steps reach square 9, whose kind, path[9][3], is 1; the overlay shows that
		// kind's word before the quiz starts.
		waitFor("the word of square 9", () -> game.overlayShown && game.overlayFrame == GameData.path[9][3]);
		waitFor("the quiz of square 9", () -> game.screenState == 2 && game.quiz != null);
		assertEquals(9, game.boardPos);
	}

	@Test
	public void sectionQuizAllRightLightsAProgressLight()
	{
		QuizCanvas game = paidGame();
		// The die shows 1 and lands on square 1, a subject square. At level 1 the quiz shows level
		// + 1 = 2 options, so '3' is ignored.
		toQuiz(game, 3); // the die shows 1
		assertEquals(2, game.quiz.optionTexts().length);
		press('3');
		assertTrue("3 only from level 2", game.choicePending);
		for (int question = 0; question < 3; question++)
		{
			answer(game, true);
			assertEquals("the right mark", 1, game.feedbackIndex);
			press('0');
		}
		assertEquals(1, game.progress);
		assertEquals(5, game.lives);
		assertEquals("back to the board", 1, game.screenState);
	}

	@Test
	public void checkpointExamPassesWithFiveOfEightAndRaisesTheLevel()
	{
		QuizCanvas game = paidGame();
		// The walk from 28 is expected to stop on square 29, the checkpoint, whose kind is 0.
		toExam(game, 6);
		assertEquals(29, game.boardPos);
		Image[] teacher = null;
		for (int question = 0; question < 8; question++)
		{
			if (question % 2 == 0)
			{
				// Checked by identity: a new image array must be loaded at questions 0, 2, 4 and
				// 6.
				assertNotSame("the teacher changes every two questions", teacher, game.imageBank.teacherImages);
				teacher = game.imageBank.teacherImages;
			}
			// Questions 1, 3 and 5 are answered wrong, so 5 of 8 are right. Taken in pairs (0,1),
			// (2,3), (4,5), (6,7), that gives the section scores 1, 1, 1, 2.
			answer(game, question != 1 && question != 3 && question != 5);
			press('0');
		}
		assertEquals("the scoreboard", 4, game.screenState);
		assertArrayEquals(new int[] {1, 1, 1, 2}, game.sectionScores);
		press('0');
		assertEquals(2, game.level);
		// A pass raises the level from 1 to 2, keeps progress at 6 and clears checkpointReady.
		assertEquals(6, game.progress);
		assertFalse(game.checkpointReady);
		assertEquals(1, game.screenState);
	}

	@Test
	public void lastLifeLostToTheTimerShowsTheFailurePictureThenANewGame()
	{
		QuizCanvas game = paidGame();
		game.lives = 1;
		toQuiz(game, 3);
		// No key is pressed, so the question's timer takes the last life.
		waitFor("the timer to run out", () -> game.lives == 0);
		assertTrue(game.lost);
		waitFor("the failure picture", () -> game.finished && game.imageBank.dodoImage != null);
		// Once the failure picture has shown, the MIDlet puts a new canvas in place of the old
		// one.
		waitFor("a new game", () -> midlet.gameCanvas != game);
	}

	@Test
	public void starPausesAndTheHandsetPauseKeepsTheGame() throws Exception
	{
		QuizCanvas game = newGame();
		press('*');
		assertTrue(game.paused);
		// While paused, '5' starts no roll.
		press('5');
		assertFalse("no roll while paused", game.rolling);
		press('*');
		assertFalse(game.paused);
		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		// The host's pause sets paused; starting again keeps the same canvas and shows it.
		host.pauseApp();
		assertTrue(game.paused);
		host.startApp();
		assertSame(game, midlet.gameCanvas);
		assertSame(game, current());
	}

	@Test
	public void saveAndExitWritesTheGameAndEndsTheMidlet()
	{
		QuizCanvas game = newGame();
		game.boardPos = 7;
		game.lives = 3;
		game.progress = 2;
		press(RIGHT_SOFT, UP, SELECT);
		assertEquals("asks yes or no", 3, game.menuIndex);
		press(DOWN, SELECT);
		assertEquals("no goes back", 0, game.menuIndex);
		press(UP, SELECT, SELECT);
		// The store holds progress 2, lives 3 and square 7 in its second to fourth records and
		// level 1 in the fifth.
		assertArrayEquals(new String[] {"0", "2", "3", "7", "1", "F"}, records("SAV"));
		// Exiting ends the MIDlet, so the bridge's current MIDlet is no longer this one.
		assertNotSame("the MIDlet ended", midlet, MIDletBridge.getCurrentMIDlet());
		restartMidlet();
		QuizCanvas fresh = newGame();
		fresh.boardPos = 4;
		press(RIGHT_SOFT, UP, SELECT, SELECT);
		// Progress 0, lives 5 and square 4 now fill the same records.
		assertArrayEquals("a new game's save replaces the unloaded one", new String[] {"0", "0", "5", "4", "1", "F"}, records("SAV"));
	}

	@Test
	public void continueIsRefusedWithoutASaveAndLoadsOne()
	{
		QuizCanvas game = toMenu();
		// Without a save, choosing 繼續遊戲 leaves the menu showing and starts no intro.
		press(DOWN, SELECT, SELECT);
		assertEquals("refused", 3, game.screenState);
		assertFalse(game.introDone);
		press(DOWN, SELECT, SELECT, '0');
		game.boardPos = 12;
		game.lives = 4;
		game.progress = 6;
		game.level = 2;
		game.checkpointReady = true;
		press(RIGHT_SOFT, UP, SELECT, SELECT);
		restartMidlet();
		QuizCanvas again = toMenu();
		press(DOWN, SELECT, SELECT);
		assertEquals(1, again.screenState);
		assertEquals(12, again.boardPos);
		// The pixel position is derived on load: 16 px times row path[12][1].
		assertEquals(16 * GameData.path[12][1], again.pixelY);
		assertEquals(4, again.lives);
		assertEquals(6, again.progress);
		assertEquals(2, again.level);
		assertTrue(again.checkpointReady);
		// Loading removes the save, so SAV has no records left.
		assertEquals("the save deleted", 0, records("SAV").length);
	}

	@Test
	public void trialAsksForPaymentThatTheHostCannotSend() throws Exception
	{
		QuizCanvas game = newGame();
		// Without an IsPaid record, one right answer brings up the payment form, which shows
		// game.message.
		toQuiz(game, 3);
		answer(game, true);
		waitFor("the payment form", () -> current() instanceof PaymentForm);
		PaymentForm form = (PaymentForm) current();
		assertEquals(game.message, ((StringItem) form.get(0)).getText());
		command("是");
		// With no carrier registered, the send fails, a retry form appears and nothing is written
		// to IsPaid.
		waitFor("the retry form", () -> current() instanceof RetryForm);
		assertEquals(0, records("IsPaid").length);
		command("返回");
		assertSame(form, current());
		// Declining gives up: a new canvas is made and an alert is shown.
		command("否");
		assertNotSame("a new game", game, midlet.gameCanvas);
		assertTrue("the give-up alert", current() instanceof Alert);
	}
}
