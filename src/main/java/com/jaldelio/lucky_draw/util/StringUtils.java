/*
 * True for null or a zero-length string. Whitespace counts as content.
 */
package com.jaldelio.lucky_draw.util;

public class StringUtils {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
