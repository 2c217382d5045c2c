/*
 * MIDlet that switches between a splash screen and the quiz canvas, each run by its own thread.
 * startApp shows the splash on first start, when no game canvas exists, and redisplays the
 * existing canvas on a later resume. initGame must come before startGame, since startGame starts
 * the thread initGame built; restartGame chains both to replace the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class LifeOneTwoThree extends MIDlet
{
	Display display;
	QuizCanvas gameCanvas;
	SplashCanvas splashCanvas;
	Thread splashThread;
	Thread gameThread;
	public LifeOneTwoThree()
	{
		display = null;
		gameCanvas = null;
		splashCanvas = null;
		display = Display.getDisplay(this);

	}
	protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException
	{
		if (gameCanvas == null)
			showSplash();
		else
			display.setCurrent(gameCanvas);
	}
	protected void pauseApp()
	{
		// Pausing only sets the canvas flag; the game thread keeps existing.
		if (gameCanvas != null)
			gameCanvas.paused = true;
	}
	/// Called when quiting
	protected void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException
	{
		System.out.println("quit ing");
	}
	public final void initGame()
	{
		gameThread = null;
		gameCanvas = null;
		gameCanvas = new QuizCanvas(this);
		gameThread = new Thread(gameCanvas);
	}
	public final void restartGame()
	{
		initGame();
		startGame();
	}
	public final void startGame()
	{
		display.setCurrent(gameCanvas);
		gameThread.start();

		splashThread = null;
		splashCanvas = null;
		System.gc();
	}
	public final void showSplash()
	{
		System.out.println("开始游戏");
		gameThread = null;
		gameCanvas = null;

		splashCanvas = new SplashCanvas(this);
		splashThread = new Thread(splashCanvas);
		display.setCurrent(splashCanvas);
		splashThread.start();
		System.gc();
	}

	public final void exitGame()
	{
		try
		{
			System.gc();
			destroyApp(true);
			notifyDestroyed();
		}
		catch (Exception _ex)
		{
		_ex.printStackTrace();
		}
	}

}
