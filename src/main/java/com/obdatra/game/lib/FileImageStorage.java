/*
 * Keeps image bytes as private files in the app's internal storage, addressed by file name. save
 * writes the whole array and, if writing fails, deletes any partial file so exists will not report
 * it. load reads only when exists is true and returns null for a missing file or a read error.
 */
package com.obdatra.game.lib;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 图片内部存储类
 */
public final class FileImageStorage implements ImageStorage
{
	private Context	context	= null;

	public FileImageStorage(Context context)
	{
		this.context = context;
	}

	/**
	 * 保存图片
	 */
	@Override
	public final void save(String path, byte[] data)
	{
		try (FileOutputStream os = context.openFileOutput(path, Context.MODE_PRIVATE))
		{
			os.write(data);
			os.flush();
		}
		catch (Exception e)
		{
			try
			{
				if (exists(path))
				{
					context.deleteFile(path);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 加载图片
	 */
	@Override
	public final byte[] load(String path)
	{
		byte[] data = null;
		if (exists(path))
		{
			try (FileInputStream is = context.openFileInput(path))
			{
				// The buffer is sized from available() and filled by one read; an empty file
				// yields a zero-length array rather than null.
				data = new byte[is.available()];
				is.read(data);
			}
			catch (Exception e)
			{
				data = null;
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param path
	 *            文件名
	 * @return true 存在
	 */
	@Override
	public final boolean exists(String path)
	{
		return context.getFileStreamPath(path).exists();
	}
}
