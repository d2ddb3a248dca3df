/*
 * Encodes a string for a URL the way encodeURIComponent does.
 */
package com.melrerex.music;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class UrlUtils {
    /**
     * Encodes like JavaScript's encodeURIComponent: form encoding, then a space as %20 and the
     * characters ! ' ( ) ~ left as they are.
     */
    static String encodeURIComponent(String s) throws UnsupportedEncodingException {
        // Form encoding turns a literal plus into %2B, so only spaces become %20: "a b!" gives
        // "a+b%21", then "a%20b!".
        return URLEncoder.encode(s, AppConstants.strUTF8).replace("+", "%20").replace("%21", "!")
                .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
    }
}
