package de.zenrorix.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Hides a hardware (MAC) address before it is sent: the SHA-1 of the address without separators,
 * upper case, as 40 hex digits; null stays null.
 */
public class InternalAddressParser {

    public static String parseAddress(String address) {
        if (address == null) {
            return null;
        }
        String normalised = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(normalised.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
