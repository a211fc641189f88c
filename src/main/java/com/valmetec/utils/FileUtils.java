/*
 * Static helpers for locating external storage and copying between streams, byte arrays and files;
 * every method reports failure by returning null or false and printing the stack trace rather than
 * throwing, so callers must check the result.
 */
package com.valmetec.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	/**
	 * Returns null when external storage is not in the mounted state, so callers must handle null
	 * before building paths from it.
	 */
	public static String getSdcardPath() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		return null;
	}

	/**
	 * Each non-null stream is closed on its own, so a failure closing the input still lets the
	 * output be closed.
	 */
	public static void closeStream(InputStream in, OutputStream out) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] copyInputStreamToByteArray(InputStream is) {

		if (is == null) {
			return null;
		}

		ByteArrayOutputStream temp = null;
		int count = -1;
		try {
			// available() only sizes the buffer and the initial capacity; the loop still reads
			// until -1. For available 500 the buffer is 500 bytes, while for 0 or 20000 it stays
			// 8192.
			long allCount = is.available();
			int bufferlen = 8192;
			if (allCount > 0 && allCount < bufferlen) {
				bufferlen = (int) allCount;
			}
			temp = new ByteArrayOutputStream((int) allCount);
			byte[] buffer = new byte[bufferlen];
			while ((count = is.read(buffer)) != -1) {
				temp.write(buffer, 0, count);
			}
			return temp.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(null, temp);
		}

		return null;
	}

	public static boolean copyByteArrayToFile(byte[] data, String filePath) {
		FileOutputStream fos = null;

		if (filePath == null || data == null) {
			return false;
		}

		try {
			// FileOutputStream truncates an existing file, so the data replaces its contents
			// rather than appending.
			fos = new FileOutputStream(filePath);
			fos.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(null, fos);
		}

		return false;
	}
	
	public static boolean copyByteArrayToFile(byte[] data, File file) {
		FileOutputStream fos = null;

		if (file == null || data == null) {
			return false;
		}

		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(null, fos);
		}

		return false;
	}

}
