/*
 * Stores bitmaps as compressed files in one directory and reads them back. An access-ordered map
 * from cache key to file path lets the least recently used files be evicted. open() creates and
 * checks the directory. put() writes a file only for a key not yet mapped, then evicts from the
 * least recent end while the count or total bytes exceed their limits. get() decodes from a mapped
 * path or, failing that, adopts a matching file already on disk, and both methods lock on the map,
 * which also guards the counters.
 */
package com.alnovio.gaitsdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DiskCache {
	private static final FilenameFilter CACHE_FILE_FILTER = new CacheFileFilter();

	private final Map<String, String> entries; // cache key to file path, in access order

	private final File directory;

	/**
	 * Mirrors entries.size(); totalSize sums recorded file lengths in bytes.
	 */
	private int entryCount = 0;
	private int totalSize = 0;

	private final int maxEntries = 64;

	/**
	 * The constructor replaces this with 20 MiB.
	 */
	private long maxSize = 5 * 1024 * 1024; // 5 MiB;

	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	/**
	 * For PNG, a lossless format, Bitmap.compress ignores the quality value.
	 */
	private int quality = 90;
	private final int bufferSize = 4096;

	/**
	 * The true third argument makes the LinkedHashMap access-ordered, so its first entry is the
	 * least recently read or written. The synchronized wrapper covers single calls, while compound
	 * steps lock on the map itself.
	 */
	private DiskCache (final File cacheDir) {
		maxSize = 20 * 1024 * 1024; // 20 MiB;

		// initialize entries.
		entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
		directory = cacheDir;
	}

	/**
	 * Returns null when the path is not a writable directory, for example when a plain file
	 * already sits there or mkdir fails; mkdir creates only one directory level.
	 */
	public static DiskCache open (final File cacheDir) {
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskCache(cacheDir);
		}
		else {
			return null;
		}
	}

	public static File getCacheFile (Context context, String name) {
		String cacheDir = context.getCacheDir().getPath();
		File file = new File(cacheDir + File.separator + name);
		return file;
	}

	private static String buildFileName (final File directory, final String cacheId) {
		String fileName = null;
		try {
			// Asterisks are dropped and the rest is URL-encoded, so the key a/b c* becomes
			// cache_a%2Fb+c.
			fileName = directory.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(cacheId.replace("*", ""), "UTF-8");
		}
		catch (UnsupportedEncodingException e) {}

		return fileName;
	}

	private void recordEntry (final String cacheId, final String fileName) {
		entries.put(cacheId, fileName);

		// update the entries count and total size.
		entryCount = entries.size();
		// The length is read after the file exists, so it counts compressed bytes on disk.
		totalSize += new File(fileName).length();
	}

	private boolean writeBitmap (Bitmap bitmap, String fileName) throws IOException {
		OutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(fileName),
					bufferSize);
			// compress returns false when the bitmap cannot be written, and the finally block
			// closes the stream either way.
			return bitmap.compress(compressFormat, quality, outStream);
		}
		finally {
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	public final Bitmap get (final String cacheId) {
		synchronized (entries) {
			Bitmap bitmap = null;
			try {
				// look up a known file path first.
				String filePath = entries.get(cacheId);
				if (filePath != null) {
					// Decoding yields null if the file is gone or is not an image; an
					// OutOfMemoryError also ends in null.
					bitmap = BitmapFactory.decodeFile(filePath);
					return bitmap;
				}

				filePath = buildFileName(directory, cacheId);
				// A file written earlier, for instance by another instance, is found by rebuilding
				// its name from the key, then recorded so later lookups skip this step.
				if (new File(filePath).exists()) {
					recordEntry(cacheId, filePath);
					bitmap = BitmapFactory.decodeFile(filePath);
					return bitmap;
				}
			}
			catch (OutOfMemoryError e) {
				return null;
			}
		}

		return null;
	}

	public final void put (final String cacheId, final Bitmap bitmap) {
		synchronized (entries) {
			// check if the provided key exists.
			if (entries.get(cacheId) == null) {
				try {
					// build the full file path.
					final String fileName = buildFileName(directory, cacheId);

					// write the file to cache;
					if (writeBitmap(bitmap, fileName)) {
						recordEntry(cacheId, fileName);

						// attempt to trim the cache if needed.
						final int MAX_REMOVALS = 4;
						// At most four files go per put, so a cache far over its limits shrinks
						// over several puts; with 66 entries, two evictions bring it back to 64.
						for (int i = 0; i < MAX_REMOVALS && (entryCount > maxEntries || totalSize > maxSize); i++) {
							// The first entry in iteration order is the least recently accessed.
							final Map.Entry<String, String> toEvict = entries.entrySet().iterator().next();

							// retrieve the filename and evict the entry.
							final File file = new File(toEvict.getValue());
							// The length is read before delete, since a deleted file reports 0.
							final long fileSize = file.length();
							entries.remove(toEvict.getKey());
							file.delete();

							entryCount = entries.size();
							totalSize -= fileSize;
						}
					}
				}
				catch (FileNotFoundException e) {}
				catch (IOException e) {}
			}
		}
	}
}
