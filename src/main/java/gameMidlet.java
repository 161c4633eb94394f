/*
 * The MIDlet entry point: its constructor builds a MainCanvas and makes it the current screen.
 * destroy() calls destroyApp(true) and then notifyDestroyed(), swallowing any exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class gameMidlet extends MIDlet
{
	public MainCanvas canvas;

	public gameMidlet()
	{
		canvas = new MainCanvas(this);

		Display.getDisplay(this).setCurrent(canvas);
	}

	public final void destroy()
	{
		try
		{
			destroyApp(true);
			notifyDestroyed();
		}
		catch (Exception e)
		{
		}
	}

	public void startApp() throws MIDletStateChangeException
	{
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
	}
}
