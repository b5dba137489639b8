/*
 * Abstract full-screen canvas that runs the game loop on its own thread. showNotify starts the
 * thread, and run calls init on the first start or resume on later ones, then calls update and
 * sleeps once per frame while active stays set. requestExit either clears active so that run
 * destroys the app after the loop ends, or destroys it at once when no loop is running. destroyApp
 * saves preferences before notifying the MIDlet.
 */
package cylalio.mobile.nokia.n6280;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import cylalio.mobile.Preferences;

public abstract class GameCanvasBase extends GameCanvas implements Runnable
{
	public int softKeyLeft = -6;
	public int softKeyRight = -7;

	private static boolean running = false;
	private static boolean initialized = false;
	private static boolean exitRequested = false;
	private static int frameDelay = 100;
	private static MIDlet midlet;
	private static Preferences prefs;
	private long lastFrameTime = 0;
	
	private static volatile boolean active;
	public static boolean vibrationEnabled = true;

	public GameCanvasBase(MIDlet midlet)
	{
		// Passing false lets key events still reach the key handlers.
		super(false);
		setFullScreenMode(true);
		// The field is static, so every instance shares the most recent MIDlet passed in.
		this.midlet = midlet;
	}

	public abstract void update();
	
	public abstract void render(Graphics g);

	public abstract void init();

	public abstract void resume();

	private void destroyApp()
	{
		// Save errors are swallowed so that notifyDestroyed still runs.
		try
		{
			if(prefs != null)
			{
				prefs.save(true);
			}
		}
		catch(Exception e)
		{
		}

		midlet.notifyDestroyed();
	}
	
	public final void exit()
	{
		requestExit();
	}

	public void flushGraphics()
	{
		// serviceRepaints waits for the pending paint, so render runs before this returns.
		repaint();
		serviceRepaints();
	}

	public static Display getDisplay()
	{
		return Display.getDisplay(midlet);
	}

	public static Preferences getPrefs()
	{
		if(prefs == null)
		{
			try
			{
				prefs = Preferences.getInstance(midlet);
			}
			catch(Exception ignore)
			{
			}
		}

		return prefs;
	}

	public void hideNotify()
	{
	}

	public void paint(Graphics g)
	{
		render(g);
	}

	public final void requestExit()
	{
		exitRequested = true;
		if (running)
		{
			// The loop stops after the current frame, and run then destroys the app because
			// exitRequested is set.
			active = false;
		}
		else
		{
			destroyApp();
		}
	}

	public void run()
	{
		running = true;

		// initialized is static, so init runs only once per process.
		if(!initialized)
		{
			init();
			initialized = true;
		}
		else
		{
			resume();
		}
			
		while(active)
		{
			update();

			long now = System.currentTimeMillis();
			if(lastFrameTime == now)
			{
				lastFrameTime = now - 1;
			}
			lastFrameTime = now;
			
			// A delay of 0 or 1 runs frames back to back.
			if(frameDelay > 1)
			{
				try
				{
					Thread.sleep(frameDelay);
				}
				catch(Exception e)
				{
				}
			}
		}

		running = false;

		if(exitRequested)
		{
			destroyApp();
		}
	}

	public static void setFrameDelay(int frameDelay)
	{
		GameCanvasBase.frameDelay = frameDelay;
	}

	public void showNotify()
	{
		// If the loop is already running, only resume is called and no second thread starts.
		if (!active)
		{
			active = true;
			new Thread(this).start();
		}
		else
		{
			resume();
		}
	}

	public final void vibrate(int duration)
	{
		if(!vibrationEnabled)
		{
			return;
		}
		
		if(duration < 0)
		{
			duration = 0;
		}

		GameCanvasBase.getDisplay().vibrate(duration);
	}
}
