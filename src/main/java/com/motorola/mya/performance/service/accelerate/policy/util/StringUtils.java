/*
 * Null-tolerant string helpers: blank and empty tests, substring search, equality, splitting on a
 * set of separator characters, and extracting text between delimiters. split hands its work to
 * splitWorker, a tokenizer that drops the empty tokens between adjacent separators. The substring
 * helpers return null rather than an empty result.
 */
package com.motorola.mya.performance.service.accelerate.policy.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    /**
     * True for null, empty, or only whitespace as judged by Character.isWhitespace; " \t" is
     * blank, " a" is not.
     */
    public static boolean isBlank(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        for (int i = 0; i < str.length(); ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        return str.indexOf(searchStr) >= 0;
    }


    /**
     * Each character of space is a separator on its own, and a null space splits on whitespace.
     * Runs of separators collapse, so split("a,,b", ",") gives ["a", "b"]; null or empty input
     * gives null.
     */
    public static String[] split(String str, String space) {
        return splitWorker(str, space, -1, false);
    }

    /**
     * A max of -1 never equals sizePlus1, which starts at 1 and only rises, so no token limit
     * applies. With preserveAllTokens false, a token is added only when match shows characters
     * were seen since the last separator.
     */
    private static String[] splitWorker(String str, String separatorChars, int max, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        final int len = str.length();
        if (len == 0) {
            return null;
        }
        final List<String> list = new ArrayList<String>();
        int sizePlus1 = 1;
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        // The three loops differ only in how a separator is recognized: whitespace, one fixed
        // char, or any char of the set.
        if (separatorChars == null) {
            while (i < len) {
                if (Character.isWhitespace(str.charAt(i))) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    // Skipping past the separator makes start the first index of the next
                    // candidate token.
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                ++i;
            }
        } else if (separatorChars.length() == 1) {
            final char sep = separatorChars.charAt(0);
            while (i < len) {
                if (str.charAt(i) == sep) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                ++i;
            }
        } else {
            while (i < len) {
                if (separatorChars.indexOf(str.charAt(i)) >= 0) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                ++i;
            }
        }
        // Adds the trailing token: for "a b" split on " ", "a" is added at the space and "b" here.
        if (match || (preserveAllTokens && lastMatch)) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }

    public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        final int start = str.indexOf(open);
        if (start != -1) {
            // The close search begins after open, so for "x[a]y[b]" with "[" and "]" the result is
            // "a".
            final int end = str.indexOf(close, start + open.length());
            if (end != -1) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }

    public static String[] substringsBetween(String str, String open, String close) {
        if (str == null || isEmpty(open) || isEmpty(close)) {
            return null;
        }
        final int strLen = str.length();
        if (strLen == 0) {
            return null;
        }
        final int closeLen = close.length();
        final int openLen = open.length();
        final List<String> list = new ArrayList<String>();
        int pos = 0;
        // Each pass takes the next open, then the first close after it, and resumes after that
        // close; "[a][b]" yields ["a", "b"]. An open with no later close ends the scan, and no
        // matches give null.
        while (pos < strLen - closeLen) {
            int start = str.indexOf(open, pos);
            if (start < 0) {
                break;
            }
            start += openLen;
            final int end = str.indexOf(close, start);
            if (end < 0) {
                break;
            }
            list.add(str.substring(start, end));
            pos = end + closeLen;
        }
        if (list.isEmpty()) {
            return null;
        }
        return list.toArray(new String[list.size()]);
    }


    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(String str1, String str2) {
        // Two nulls are equal; one null and one non-null are not.
        return (str1 != null) ? str1.equals(str2) : (str2 == null);
    }

}
