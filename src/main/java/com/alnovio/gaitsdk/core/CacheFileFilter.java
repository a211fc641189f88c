/*
 * Accepts only file names that begin with the prefix DiskCache puts on the files it writes.
 */
package com.alnovio.gaitsdk.core;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter {
	public final boolean accept(File dir, String filename) {
		if (filename.startsWith("cache_")) {
			return true;
		}
		else {
			return false;
		}
	}
}
