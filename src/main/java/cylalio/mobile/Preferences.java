/*
 * Keeps string key/value settings in a Hashtable, loaded from record 1 of the "Prefs" record store
 * when getInstance first builds the single shared instance, and written back by save. Typed
 * getters and setters convert booleans and ints to and from strings. Setters mark the table dirty,
 * so save(false) writes only after a change while save(true) always writes. The table is only read
 * or written inside synchronized methods.
 */
package cylalio.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Preferences
{
	private static Preferences instance = null;
	private boolean dirty;
	private Hashtable values = new Hashtable();

	public final boolean getBoolean(String key, boolean defaultValue)
	{
		String value = getValue(key);
		if(value != null)
		{
			// Both "true" and "1" read as true. Any other stored text, such as "yes", gives false
			// rather than the default.
			return value.equals("true") || value.equals("1");
		}
		
		return defaultValue;
	}

	public final int getInt(String key, int defaultValue)
	{
		String value = getValue(key);
		if(value != null)
		{
			try
			{
				// Text that does not parse, such as "abc", falls through to the default.
				return Integer.parseInt(value);
			}
			catch(NumberFormatException e)
			{
			}
		}

		return defaultValue;
	}
	
	private synchronized String getValue(String key)
	{
		return (String)values.get(key);
	}

	private synchronized void load() throws IOException, RecordStoreException
	{
		RecordStore rs = null;
		DataInputStream dis = null;
		// Reloading discards unsaved changes and clears the dirty flag.
		dirty = false;
		values.clear();
		try
		{
			rs = RecordStore.openRecordStore("Prefs", true);
			
			if(rs.getNumRecords() == 0)
			{
				// A new store gets an empty placeholder so that record ID 1 exists for save's
				// setRecord. The table stays empty.
				rs.addRecord(null, 0, 0);
				return;
			}
			
			byte[] data = rs.getRecord(1);
			// getRecord returns null for a zero-length record, which is what the placeholder holds
			// before the first save.
			if(data == null)
			{
				return;
			}
			
			// Record 1 holds an entry count followed by key/value UTF pairs
			dis = new DataInputStream(new ByteArrayInputStream(data));
			// The loop reads exactly this many pairs, in the same order save wrote them.
			int c = dis.readInt();
			while(c-- > 0)
			{
				String key = dis.readUTF();
				String value = dis.readUTF();
				values.put(key, value);
			}
		}
		finally
		{
			if(dis != null)
			{
				try
				{
					dis.close();
				}
				catch(Exception e)
				{
				}
			}
			if(rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	private Preferences(MIDlet midlet) throws IOException, RecordStoreException 
	{
		load();
	}

	/**
	 * Only the first call loads from storage. Later calls return the same instance without
	 * reloading.
	 */
	public static synchronized Preferences getInstance(MIDlet midlet) throws IOException, RecordStoreException
	{
		if(instance == null)
		{
			instance = new Preferences(midlet);
		}
		return instance;
	}

	public final synchronized void save(boolean force) throws IOException, RecordStoreException
	{
		if(!dirty && !force)
		{
			return;
		}
		
		RecordStore rs = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try
		{
			dos.writeInt(values.size());
			Enumeration e = values.keys();
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				String value = values.get(key).toString();
				dos.writeUTF(key);
				dos.writeUTF(value);
			}
			byte[] data = baos.toByteArray();

			// The store is opened without creating it, so it relies on load having created it and
			// its record 1.
			rs = RecordStore.openRecordStore("Prefs", false);
			
			rs.setRecord(1, data, 0, data.length);
		}
		finally
		{
			if(dos != null)
			{
				try
				{
					dos.close();
				}
				catch(Exception ignore)
				{
				}
			}
			if(rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch(Exception ignore)
				{
				}
			}
		}
	}

	public final void setBoolean(String key, boolean value)
	{
		putValue(key, (value)?"true":"false");
	}

	public final void setInt(String key, int value)
	{
		putValue(key, Integer.toString(value));
	}

	private synchronized boolean putValue(String key, String value)
	{
		if((key == null) && (value == null))
		{
			return false;
		}
		values.put(key, value);
		dirty = true;
		return true;
	}
}
