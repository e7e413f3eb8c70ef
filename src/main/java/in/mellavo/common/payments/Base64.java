/*
 * Wraps java.util.Base64 so the payments code encodes with the URL-safe alphabet and decodes with
 * the standard one.
 */
package in.mellavo.common.payments;

/**
 * Base64 helpers for the payments code: web-safe encoding (RFC 4648 URL alphabet) and standard
 * decoding of keys and signatures.
 */
public class Base64 {

    /**
     * Encodes with the web-safe alphabet ('-' and '_' for '+' and '/'), with or without the '='
     * padding.
     */
    public static String encodeWebSafe(byte[] source, boolean doPadding) {
        // e.g. bytes 0xFB 0xFF encode to "-_8=" with padding and to "-_8" without; the standard
        // alphabet would give "+/8=".
        java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder();
        if (!doPadding) {
            encoder = encoder.withoutPadding();
        }
        return encoder.encodeToString(source);
    }

    /**
     * Decodes standard Base64 (the alphabet of Play's public keys and signatures). Throws
     * IllegalArgumentException when the input is not valid Base64.
     */
    public static byte[] decode(String source) {
        // The basic decoder rejects '-', '_' and whitespace, so web-safe text fails here.
        return java.util.Base64.getDecoder().decode(source);
    }
}
