package es.galrobex.android.presentation.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Hides a hardware (MAC) address before it leaves the device: the server gets a one-way SHA-1
 * hash of the normalised address (upper case, without separators) as 40 lower-case hex digits.
 * The same address always gives the same value, so it still identifies the device.
 */
class InternalAddressParser {

    private InternalAddressParser() {
    }

    static String getEncryptedAddress(String address) {
        if (address == null) {
            return null;
        }
        String normalised = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(normalised.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-1; without it nothing identifying is sent.
            return "";
        }
    }
}
