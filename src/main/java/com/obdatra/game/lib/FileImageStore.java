/*
 * Keeps images as files in one directory on external storage, using each uri string as a file name
 * relative to that directory. Every save, load and exists call first goes through resolve, which
 * rejects any path that ends up outside the directory. Failures never reach the caller: save only
 * prints the error, load returns null and exists returns false.
 */
package com.obdatra.game.lib;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileImageStore implements ImageStorage {
	private String saveDir = "";
	
	public FileImageStore() {
		String base = Environment.getExternalStorageDirectory().getPath();
		// The trailing separator lets resolve join saveDir and the uri by plain concatenation.
		saveDir = base + File.separator + CommonConfig.SAVE_IMG_DIR + File.separator;
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private File resolve(String uri) throws IOException {
		File base = new File(saveDir).getCanonicalFile();
		// Canonical paths fold away ".." and links, so a uri like "../x.png" resolves above the
		// base and throws.
		File file = new File(saveDir + uri).getCanonicalFile();
		// Adding the separator to the prefix means a sibling such as "imgs2" does not pass as
		// "imgs", and the directory itself is rejected.
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Image path outside of image directory: " + uri);
		}
		return file;
	}

	@Override
	public final void save(String uri, byte[] imgRaw) {
		try (FileOutputStream fileOut = new FileOutputStream(resolve(uri))) {
			fileOut.write(imgRaw);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final byte[] load(String uri) {
		byte[] buffer = null;
		try (FileInputStream fis = new FileInputStream(resolve(uri))) {
			int len = fis.available();
			buffer = new byte[len];
			fis.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}
		return buffer;
	}

	@Override
	public final boolean exists(String uri) {
		boolean exists;
		try {
			exists = resolve(uri).exists();
		} catch (IOException e) {
			// A path outside the directory is reported as not existing.
			exists = false;
		}
		return exists;
	}

}
