/*
 * Drains a stream into memory and decodes it as UTF-8 text.
 */
package com.galnelix.tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class InputStreamUtils {

    public static String toString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        is.close();
        // Decoding only after all chunks are joined keeps multibyte characters that are split
        // across 4096-byte reads intact.
        return out.toString("UTF-8");
    }
}
