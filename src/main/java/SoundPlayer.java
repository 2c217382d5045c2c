import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music and the sound effects, /sound/0.mid to /sound/7.mid: 0 the title music, 1 a
 * wrong answer, 2 a right one, 3 the exam's start, 4 a failed exam, 5 a passed one, 6 the die, 7
 * the graduation.
 */
final class SoundPlayer
{
	boolean soundOn=true;
	Player player=null;

	public final void play(int i)
	{
		if(!soundOn)
			return;
		stop();
		try
		{
			player=Manager.createPlayer(getClass().getResourceAsStream("/sound/"+i+".mid"),"audio/midi");
			player.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public final void stop()
	{
		if(player!=null)
			player.close();
		player=null;
	}
	public final void pause()
	{
		try
		{
			if(player!=null)
				player.stop();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public final void resume()
	{
		try
		{
			if(player!=null)
				player.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
