/*
 * Computes the MD5 digest of the text's UTF-8 bytes and renders it as uppercase hex, two
 * characters per byte, so a successful result is 32 characters long. A null text throws at
 * getBytes.
 */
package com.brarovia.tad.tools.qml.core.internal;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptoUtils
{

    private CryptoUtils()
    {
    }

    /**
     * Create a MD5 hash of the text.
     *
     * @param text a text are hashed
     * @return the MD5 hashed hexadecimal string
     */
    public static String getMD5Hash(final String text)
    {
        final StringBuilder hash = new StringBuilder();
        try
        {
            byte[] bytes = text.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (byte b : md.digest(bytes))
            {
                // The format zero-pads each byte and shows negative bytes unsigned. For example,
                // 0x0A becomes "0A" and -1 becomes "FF".
                hash.append(String.format("%02X", b));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            QMLLogger.warning("Cannot create MD5 digest", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            QMLLogger.warning("Cannot create MD5 digest", e);
        }
        // If the encoding or the algorithm is unavailable, the warning is logged and the builder
        // is still empty, so an empty string is returned.
        return hash.toString();
    }

}
