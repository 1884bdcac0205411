// Stand-in for javabase64 (it.sauronsoftware.base64.Base64): Base64 of a string's UTF-8 bytes.
package it.sauronsoftware.base64;

import java.nio.charset.Charset;

public class Base64 {
    public static String encode(String string) {
        return java.util.Base64.getEncoder().encodeToString(string.getBytes(Charset.forName("UTF-8")));
    }
}
