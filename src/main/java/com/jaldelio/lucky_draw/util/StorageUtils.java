/*
 * Answers the local table names, checks and locates external storage, builds the download folder,
 * formats byte counts and traffic values, and pulls a numeric login code out of the newest SMS
 * from two sender addresses. getUserAppDir prefers the directory the user chose in ConfigUtils.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.jaldelio.lucky_draw.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Storage paths, table names, size and traffic formatting, and the login code read from the SMS inbox.
 */
public class StorageUtils {
	private static final long KB = 1024;
	private static final long MB = 1024 * KB;
	private static final long GB = 1024 * MB;

	/** 本地app表名 */
	public static String getAppTableName(Context context) {
		return "app";
	}

	/** 本地用户表名 */
	public static String getUserTableName(Context context) {
		return "user";
	}

	/** SD卡是否已挂载 */
	public static boolean hasSDCard() {
		String state = Environment.getExternalStorageState();
		// A read-only mount still counts as present. isSDCardReadOnly tells the two cases apart.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** SD卡是否只读 */
	public static boolean isSDCardReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	/** SD卡上的存储根目录 */
	public static String getUserAppStorage() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** path所在分区的可用空间(字节) */
	public static long getUserAvailableStorage(Context context, String path) {
		return new StatFs(path).getAvailableBytes();
	}

	/**
	 * 下载的应用存放目录，以分隔符结尾。存储根目录为用户选定的目录(ConfigUtils.getStorageDir)，
	 * 未选定时为SD卡
	 */
	public static String getUserAppDir(Context context) {
		String storageDir = ConfigUtils.getStorageDir(context);
		if (storageDir == null || "".equals(storageDir)) {
			storageDir = getUserAppStorage();
		}
		// E.g. with no chosen directory and storage at /sdcard, the folder is
		// /sdcard/android/data/<package>/apps/.
		File dir = new File(storageDir + "/android/data/" + context.getPackageName() + "/apps");
		// mkdirs creates any missing parents and does nothing when the folder already exists.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** 字节数格式化为带两位单位的文字，如 "12.50MB" */
	public static String getSizeFormatted(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Units step at 1024: 1536 bytes gives 1.50KB and 13107200 gives 12.50MB. Anything under 1
		// MB, even 0, is shown in KB.
		if (size >= GB) {
			return format.format((double) size / GB) + "GB";
		} else if (size >= MB) {
			return format.format((double) size / MB) + "MB";
		}
		return format.format((double) size / KB) + "KB";
	}

	/** 服务器的流量值(MB)换算为字节数 */
	public static long getTrafficFormatted(String traffic) {
		// The string is a decimal count of MB, e.g. "1.5" gives 1572864 bytes. Fractions of a byte
		// are dropped, and a non-number throws NumberFormatException.
		return (long) (Double.parseDouble(traffic) * MB);
	}

	/**
	 * 从短信收件箱里读出最新一条登录验证码短信中的验证码，没有时返回null
	 */
	public static String getCaptcha(Context context) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, "address = ? or address = ?", new String[] { "10008", "10001" }, "date desc");
		if (cursor == null) {
			return null;
		}
		String captcha = null;
		if (cursor.moveToFirst()) {
			String body = cursor.getString(0);
			if (body != null && (body.contains(context.getString(R.string.match_Captcha_keyword_one))
					|| body.contains(context.getString(R.string.match_Captcha_keyword_two)))) {
				// The first run of three to six digits wins, and a longer run yields its first six
				// digits.
				Matcher matcher = Pattern.compile("\\d{3,6}").matcher(body);
				if (matcher.find()) {
					captcha = matcher.group();
				}
			}
		}
		cursor.close();
		return captcha;
	}
}
