/*
 * Helpers for asset loading: one lower-cases an asset name to match the scene's markers, the other
 * reads an asset stream fully into memory.
 */
package com.beltedex.aquriumhorrorskull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class AssetUtils {

    /**
     * The asset name as the scene's markers are matched: lower case.
     */
    static String normalize(String assetName) {
        return assetName.toLowerCase(Locale.ROOT);
    }

    /**
     * Reads the whole stream and closes it.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end of the stream, and only the n bytes of each chunk
            // are copied, since a read may fill the buffer only in part.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
