/*
 * Reads a whole raw resource into memory and decodes it as UTF-8 text; read errors are logged and
 * turned into null.
 */
package de.i42.mdm.notfallapp.core.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringHelper {

    /**
     * Reads a raw resource as UTF-8 text.
     *
     * @return the text, or null when the resource cannot be read
     */
    public static String getStringFromRawRes(int rawResourceId, Context context) {
        try (InputStream inputStream = context.getResources().openRawResource(rawResourceId)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads chunks of up to 4096 bytes until read returns -1; only the first length bytes
            // of each chunk are copied.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // Decoding once at the end keeps multibyte characters that span two chunks intact.
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            Log.e("StringHelper", "Can not read raw resource " + rawResourceId, e);
            return null;
        }
    }
}
