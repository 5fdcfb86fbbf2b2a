/*
 * Null-tolerant string checks over CharSequence. containsAny and countMatches return false or 0
 * for null or empty input. containsAny scans the text against a char array of the search
 * characters, and countMatches walks the text with an indexOf that delegates to String.indexOf.
 */
package com.zallarix.pushservice.org.eclipse.paho.client.mqttv3.util;

public final class Strings {
    private static final int INDEX_NOT_FOUND = -1;

    /**
     * Returns true when both arguments are null. Otherwise it returns true if the equals of any
     * element matches str, so a String element matches only a String with the same characters. A
     * null array with a non-null str gives false.
     */
    public static boolean equalsAny(CharSequence str, CharSequence[] searchStrArray) {
        boolean ret = str == null && searchStrArray == null;
        if (searchStrArray != null) {
            for (int i = 0; i < searchStrArray.length; ++i) {
                ret = ret || searchStrArray[i].equals(str);
            }
        }
        return ret;
    }

    public static boolean containsAny(CharSequence str, CharSequence searchChars) {
        if (searchChars == null) {
            return false;
        }
        return Strings.containsAny(str, Strings.toCharArray(searchChars));
    }

    public static boolean containsAny(CharSequence cs, char[] searchChars) {
        // The private char[] isEmpty overload is chosen here, so a null or empty search array also
        // gives false.
        if (Strings.isEmpty(cs) || Strings.isEmpty(searchChars)) {
            return false;
        }
        int csLength = cs.length();
        int searchLength = searchChars.length;
        int csLast = csLength - 1;
        int searchLast = searchLength - 1;
        for (int i = 0; i < csLength; ++i) {
            char ch = cs.charAt(i);
            for (int j = 0; j < searchLength; ++j) {
                if (searchChars[j] != ch) continue;
                // A matched high surrogate counts only when the next search char also matches the
                // next text char, so both halves of a pair must line up. When it is the last
                // search char, the lone high surrogate is enough.
                if (Character.isHighSurrogate(ch)) {
                    if (j == searchLast) {
                        return true;
                    }
                    if (i >= csLast || searchChars[j + 1] != cs.charAt(i + 1)) continue;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    private static boolean isEmpty(char[] array) {
        return array == null || array.length == 0;
    }

    private static char[] toCharArray(CharSequence cs) {
        if (cs instanceof String) {
            return ((String)cs).toCharArray();
        }
        int sz = cs.length();
        char[] array = new char[cs.length()];
        for (int i = 0; i < sz; ++i) {
            array[i] = cs.charAt(i);
        }
        return array;
    }

    public static int countMatches(CharSequence str, CharSequence sub) {
        if (Strings.isEmpty(str) || Strings.isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        // Each hit skips past the whole match, so matches never overlap. For "aaaa" with "aa", the
        // search finds index 0, then 2, then nothing, giving 2.
        while ((idx = Strings.indexOf(str, sub, idx)) != INDEX_NOT_FOUND) {
            ++count;
            idx += sub.length();
        }
        return count;
    }

    private static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    private Strings() {
    }
}
