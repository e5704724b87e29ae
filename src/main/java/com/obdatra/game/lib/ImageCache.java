/*
 * Caches downloaded image bytes keyed by URL behind one shared instance whose backing ImageStorage
 * is picked on first use: FileImageStore when external storage is mounted, otherwise the
 * app-private FileImageStorage. Each method turns the URL into a storage name with PathEncoder, so
 * only the exact same URL string finds the same entry.
 */
package com.obdatra.game.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * 一级图片缓存
 */
public final class ImageCache extends AdBase
{
	private static ImageCache	instance	= null;
	private ImageStorage		storage		= null;

	private ImageCache(Context context)
	{
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			storage = new FileImageStore();
		}
		else
		{
			storage = new FileImageStorage(context);
		}
	}

	public static ImageCache getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ImageCache(context);
		}
		return instance;
	}

	public final Bitmap loadBitmap(String url)
	{
		Bitmap bitmap = null;
		try
		{
			byte[] data;
			String path = new String(PathEncoder.encode(url.getBytes()));
			data = storage.load(path);
			// If load returns null, reading data.length throws and the catch leaves the result
			// null.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	public final void saveImage(String url, byte[] data)
	{
		String path = new String(PathEncoder.encode(url.getBytes()));
		storage.save(path, data);
	}

	public final boolean hasImage(String url)
	{
		String path = new String(PathEncoder.encode(url.getBytes()));
		return storage.exists(path);
	}
}
