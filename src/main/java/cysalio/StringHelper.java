/*
 * Strips every whitespace character from a string, returning an empty string for null or empty
 * input.
 */
package cysalio;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class StringHelper {

    public static String removeWhitespace(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return Pattern.compile("\t|\r|\n|\\s*").matcher(str).replaceAll("");
    }

}
