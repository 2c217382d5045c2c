/*
 * Splash screen drawn into a 176x208 off-screen image that paint copies to the display. run draws
 * /splash.png centred at (88,104), repaints, then polls every 200 ms until 2 seconds have passed
 * before handing over with initGame and startGame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable
{
	Image buffer;
	Graphics bufferGraphics;
	LifeOneTwoThree app;

	public SplashCanvas(LifeOneTwoThree game)
	{
		buffer =  Image.createImage(176,208);
		bufferGraphics = buffer.getGraphics();
		setFullScreenMode(true);

		app = game;
	}

	protected final void paint(Graphics g)
	{
		if(buffer!=null)
		   g.drawImage(buffer,0,0,g.TOP|g.LEFT);
	}

	public final void run()
	{
		// Clear the screen
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0,0,176,208);
		bufferGraphics.setColor(0x000000);

		long startW=0;

		try
		{
			Image splash=null;
			bufferGraphics.setColor(0xffffff);
			bufferGraphics.fillRect(0,0,176,208);
			// Wait for the minimum length of time
			startW = System.currentTimeMillis() + 2000;

			splash=Image.createImage("/splash.png");
			bufferGraphics.drawImage(splash,88,104, bufferGraphics.HCENTER |bufferGraphics.VCENTER);
			repaint();
			while(startW > System.currentTimeMillis())
			{
				Thread.sleep(200);
			}

			// With buffer null, paint draws nothing from here on.
			buffer=null;
			System.gc();
			app.initGame();
			app.startGame();

			Thread.sleep(200);
			return;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
