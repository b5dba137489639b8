/*
 * Static helpers for the game code: a non-negative random int below a bound, image loading that
 * falls back to a 1x1 image, and an in-place descending insertion sort.
 */
package cylalio.mobile;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class MobileUtil
{
	private static Random random;

	static
	{
		random = new Random();
	}

	private MobileUtil()
	{
	}

	public static int randomInt(int max)
	{
		if (max <= 0)
		{
			return 0;
		}
		// The remainder keeps the sign of nextInt, so for example -7 % 5 = -2 is flipped to 2,
		// giving 0 to max-1.
		int r = random.nextInt()%max;
		if (r < 0)
		{
			return -r;
		}
		return r;
	}

	public static Image loadImage(String resName)
	{
		Image	image = null;
		
		try
		{
			image = Image.createImage(resName);
		}
		catch (Exception e)
		{
			image = Image.createImage(1, 1);
		}
		
		return image;
	}

	public static void sortDescending(int[] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			int j = i;
			while ((j > 0) && (array[j-1] < array[j]))
			{
				swap(array, j, j-1);
				j--;
			}
		}
	}
	
	private static void swap(int[] array, int a, int b)
	{
		int t = array[a];
		array[a] = array[b];
		array[b] = t;
	}
}
