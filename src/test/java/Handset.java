import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts LifeOneTwoThree in MicroEmulator's headless host for each test, with an empty record
 * store, and presses the handset's keys on its canvas.
 */
abstract class Handset
{
	static final int UP = 1;
	static final int DOWN = 6;
	static final int SELECT = 20;
	static final int LEFT_SOFT = 21;
	static final int RIGHT_SOFT = 22;

	LifeOneTwoThree midlet;

	@Before
	public void startMidlet()
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "LifeOneTwoThree"});
		midlet = (LifeOneTwoThree) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet again in the same host, as the player opens it again. */
	void restartMidlet()
	{
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (LifeOneTwoThree) MIDletBridge.getCurrentMIDlet();
	}

	/** Leaves the game's thread idle, so that it does not act during later tests. */
	@After
	public void stopGame()
	{
		QuizCanvas game = midlet.gameCanvas;
		if (game != null)
		{
			game.running = false;
			game.visible = false;
			game.choicePending = false;
		}
	}

	Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	/** The game canvas once the splash has handed over to it. */
	QuizCanvas canvas()
	{
		waitFor("the game canvas", () -> midlet.gameCanvas != null && current() == midlet.gameCanvas);
		return midlet.gameCanvas;
	}

	void press(int... keys)
	{
		for (int key : keys)
		{
			midlet.gameCanvas.keyPressed(key);
			pause(300);
		}
	}

	/** Any key past the title picture. */
	QuizCanvas toMenu()
	{
		QuizCanvas game = canvas();
		press('0');
		return game;
	}

	/** The first entry, then any key past the intro. */
	QuizCanvas newGame()
	{
		QuizCanvas game = toMenu();
		press(SELECT, '0');
		return game;
	}

	/** A new game behind the trial check, paid by the test's own call. */
	QuizCanvas paidGame()
	{
		QuizCanvas.writePaidRecord("FPaid");
		return newGame();
	}

	/** Rolls with the seed's die and waits for the quiz of the square it lands on. */
	void toQuiz(QuizCanvas game, long seed)
	{
		GameData.random = new Random(seed);
		press('5');
		waitFor("a question", () -> game.screenState == 2 && game.questionActive && game.choicePending);
	}

	/** Walks from square 28 to the checkpoint with its exam due at the given progress. */
	void toExam(QuizCanvas game, int progress)
	{
		game.progress = progress;
		game.checkpointReady = true;
		game.boardPos = 28;
		game.pixelX = 16 * GameData.path[28][0];
		game.pixelY = 16 * GameData.path[28][1];
		press('5');
		waitFor("the exam", () -> game.examMode && game.questionActive && game.choicePending);
	}

	/** Answers the current question right or wrong. */
	void answer(QuizCanvas game, boolean right)
	{
		waitFor("a question", () -> game.questionActive && game.choicePending);
		int correct = Integer.parseInt(game.quiz.correctAnswer());
		int wrong = correct == 1 ? 2 : 1;
		press('0' + (right ? correct : wrong));
	}

	/** Chooses the command with this label on the current screen, as its soft key does. */
	void command(String label) throws Exception
	{
		Displayable screen = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(screen))
		{
			if (((Command) command).getLabel().equals(label))
			{
				MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) command, screen);
				pause(300);
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	/** The records of a store as the game writes them, none where the store is missing. */
	static String[] records(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			String[] values = new String[store.getNumRecords()];
			for (int id = 1; id <= values.length; id++)
			{
				values[id - 1] = new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF();
			}
			store.closeRecordStore();
			return values;
		}
		catch (RecordStoreNotFoundException missing)
		{
			return new String[0];
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("waited in vain for " + what);
			}
			pause(50);
		}
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
