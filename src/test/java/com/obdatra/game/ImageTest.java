/*
 * Exercises ImageCache and its file store over two locations, and HttpImageDownloader. With no
 * storage state set, images land in app files under the PathEncoder name of the URL bytes. Once
 * external storage is mounted, they go to the CommonConfig.SAVE_IMG_DIR folder instead, and names
 * that climb out with "../" are refused. The downloader returns a body only for a 200 answer.
 */
package com.obdatra.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.obdatra.game.lib.AD;
import com.obdatra.game.lib.CommonConfig;
import com.obdatra.game.lib.FileImageStore;
import com.obdatra.game.lib.HttpImageDownloader;
import com.obdatra.game.lib.ImageCache;
import com.obdatra.game.lib.PathEncoder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The image cache over app files or external storage, and the image downloader.
 */
public class ImageTest extends AppTest {
	private static final String URL = "http://127.0.0.1/icons/a.png?size=96";

	private static byte[] icon() throws Exception {
		// The downloader must return exactly these bytes for a.png, and the cache is expected to
		// decode them to a 96-pixel-wide bitmap.
		return Files.readAllBytes(Paths.get("stubs/web/icons/motorider.png"));
	}

	@Test
	public void cacheKeepsImagesInAppFilesUnderTheEncodedName() throws Exception {
		ImageCache cache = ImageCache.getInstance(app);
		assertFalse(cache.hasImage(URL));
		cache.saveImage(URL, icon());
		assertTrue(cache.hasImage(URL));
		assertEquals(96, cache.loadBitmap(URL).getWidth());
		assertTrue(new File(app.getFilesDir(), new String(PathEncoder.encode(URL.getBytes()))).isFile());
		// An image never saved loads as null rather than throwing.
		assertNull(cache.loadBitmap(URL + "&other"));
	}

	@Test
	public void externalStoreKeepsImagesInItsFolderAndRefusesOthers() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = Environment.getExternalStorageDirectory();
		ImageCache.getInstance(app).saveImage(URL, icon());
		assertEquals(1, new File(external, CommonConfig.SAVE_IMG_DIR).list().length);
		assertFalse(new File(app.getFilesDir(), new String(PathEncoder.encode(URL.getBytes()))).exists());

		FileImageStore store = new FileImageStore();
		// If this were not refused, it would resolve one level above the store's folder, at
		// external/escaped.png.
		store.save("../escaped.png", icon());
		assertFalse(new File(external, "escaped.png").exists());
		// A real file sits where "../outside.png" would resolve, so the false and null that follow
		// show refusal, not absence.
		assertTrue(new File(external, "outside.png").createNewFile());
		assertFalse(store.exists("../outside.png"));
		assertNull(store.load("../outside.png"));
	}

	@Test
	public void downloaderReturnsTheBodyOnlyOn200() throws Exception {
		png("a.png", 96, 96);
		assertArrayEquals(icon(), HttpImageDownloader.download(server.url("/a.png")));
		// The web server answers 404 for a missing file, which yields null.
		assertNull(HttpImageDownloader.download(server.url("/missing.png")));
		// Downloads must still succeed after this call.
		AD.onDestroyAllOnce();
		assertArrayEquals(icon(), HttpImageDownloader.download(server.url("/a.png")));
	}
}
