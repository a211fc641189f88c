/*
 * Turns transcript text into HTML with its web addresses wrapped in anchor tags.
 */
package com.valmetec.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for the chat transcript.
 */
public final class StringUtils {

    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#@!$&+,;=%]*[\\w/#=%~-]");

    /**
     * Turns plain text into HTML for Html.fromHtml: the text is escaped and each web address
     * becomes a link (a "www." address links to http://).
     */
    public static String formatURL(String content) {
        // Escaping happens before matching so the text can't add tags; an & becomes &amp;, which
        // the pattern still matches and HTML reads back as &.
        Matcher matcher = URL.matcher(TextUtils.htmlEncode(content));
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String url = matcher.group();
            String href = url.startsWith("www.") ? "http://" + url : url;
            // quoteReplacement keeps a $ or \ in an address from being read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + href + "\">" + url + "</a>"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
