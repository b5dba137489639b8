/*
 * Loads MIDI resources into an array of prefetched MMAPI players indexed by track number, then
 * starts, restarts and stops them and sets their volume. A volume of -1 leaves the device level
 * unchanged. Disabling stops every started player and makes play return early. Errors are
 * swallowed, so a track that failed to load stays null and playing it does nothing.
 */
package cylalio.mobile.nokia.n7610;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
	private boolean enabled = true;

	private Player[] players;

	private int volume = -1;

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void load(String[] filenames)
	{
		players = new Player[filenames.length];
		for(int i = 0; i < filenames.length; i++)
		{
			try
			{
				// The extension is appended, so "intro" loads "intro.mid".
				InputStream is = getClass().getResourceAsStream(filenames[i] + ".mid");
				players[i] = Manager.createPlayer(is, "audio/midi");
				players[i].prefetch();
			}
			catch(Exception ignore)
			{
			}
		}
	}

	public final void play(int track)
	{
		play(track, 1);
	}

	public final void play(int track, int repeat)
	{
		// load must run first, because players is read here.
		if(!isEnabled() || track < 0 || track >= players.length)
		{
			return;
		}

		try
		{
			if(repeat <= 0)
			{
				// In MMAPI a loop count of -1 means loop forever, so a repeat of 0 or less repeats
				// endlessly.
				repeat = -1;
			}

			if(players[track].getState() == Player.STARTED)
			{
				// A track that is already playing is rewound so it restarts from the beginning.
				players[track].stop();
				try
				{
					players[track].setMediaTime(0);
				}
				catch(Exception ignore)
				{
				}
			}

			applyVolume();

			players[track].setLoopCount(repeat);
			players[track].start();
		}
		catch(Exception ignore)
		{
		}
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if(!this.enabled)
		{
			stopAll();
		}
	}

	public final void setVolume(int volume)
	{
		if(volume < 0 || volume > 100)
		{
			// Out-of-range values such as 150 become -1, which applyVolume skips.
			volume = -1;
		}
		this.volume = volume;
		applyVolume();
	}

	public final void stopAll()
	{
		if(players != null)
		{
			for(int i = 0; i < players.length; i++)
			{
				if(players[i] != null && players[i].getState() == Player.STARTED)
				{
					try
					{
						players[i].stop();
						players[i].setMediaTime(0);
					}
					catch(Exception ignore)
					{
					}
				}
			}
		}
	}

	private void applyVolume()
	{
		for(int i = 0; players != null && i < players.length; i++)
		{
			try
			{
				VolumeControl vc = (VolumeControl)players[i].getControl("VolumeControl");
				if(vc != null && volume != -1)
				{
					vc.setLevel(volume);
				}
			}
			catch(Exception ignore)
			{
			}
		}
	}
}
