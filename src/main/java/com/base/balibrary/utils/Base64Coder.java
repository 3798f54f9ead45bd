/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back. encode
 * processes full three-byte blocks, then pads one or two leftover bytes. decode streams
 * four-character groups through decodeChar into a byte buffer, skipping whitespace between groups
 * and stopping at the first padding character.
 */
package com.base.balibrary.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Coder {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps one alphabet character to its 6-bit value; '=' counts as 0 so a padded group still
     * assembles, and any other character throws.
     */
    private static int decodeChar(char work) {
        if (work >= 'A' && work <= 'Z') {
            return work - 'A';
        }
        if (work >= 'a' && work <= 'z') {
            return (work - 'a') + 26;
        }
        if (work >= '0' && work <= '9') {
            return (work - '0') + 26 + 26;
        }
        switch (work) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + work);
        }
    }

    public static String encode(byte[] data) {
        int length = data.length;
        StringBuffer temp = new StringBuffer(data.length * 3 / 2);
        int end = length - 3;
        int groups = 0;
        int i = 0;
        // Each pass packs three bytes into 24 bits and emits four 6-bit indices; for example,
        // bytes 77,97,110 give block 0x4D616E, indices 19,22,5,46 and the text TWFu.
        while (i <= end) {
            int block = ((data[i] & 255) << 16) | ((data[i + 1] & 255) << 8) | (data[i + 2] & 255);
            temp.append(ALPHABET[(block >> 18) & 63]);
            temp.append(ALPHABET[(block >> 12) & 63]);
            temp.append(ALPHABET[(block >> 6) & 63]);
            temp.append(ALPHABET[block & 63]);
            i += 3;
            // a space is inserted after every 15 groups of four characters
            if (groups >= 14) {
                temp.append(" ");
                groups = 0;
            } else {
                groups++;
            }
        }
        // After the loop at most two bytes remain: two yield three characters plus '=', one yields
        // two characters plus '=='; empty input yields an empty string because neither test
        // matches.
        if (i == length - 2) {
            int block = ((data[i] & 255) << 16) | ((data[i + 1] & 255) << 8);
            temp.append(ALPHABET[(block >> 18) & 63]);
            temp.append(ALPHABET[(block >> 12) & 63]);
            temp.append(ALPHABET[(block >> 6) & 63]);
            temp.append("=");
        } else if (i == length - 1) {
            int block = (data[i] & 255) << 16;
            temp.append(ALPHABET[(block >> 18) & 63]);
            temp.append(ALPHABET[(block >> 12) & 63]);
            temp.append("==");
        }
        return temp.toString();
    }

    private static void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;
        int length = s.length();
        while (true) {
            // skip whitespace and control characters between groups
            while (i < length && s.charAt(i) <= ' ') {
                i++;
            }
            if (i == length) {
                return;
            }
            // Four characters are read at a time, so the input must come in complete groups apart
            // from the whitespace skipped above.
            int block = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6) + decodeChar(s.charAt(i + 3));
            out.write((block >> 16) & 255);
            // Padding in the third position means the group held one byte, and padding in the
            // fourth position means two; either way this is the last group read.
            if (s.charAt(i + 2) == '=') {
                return;
            }
            out.write((block >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                return;
            }
            out.write(block & 255);
            i += 4;
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no checked handling.
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }
}
