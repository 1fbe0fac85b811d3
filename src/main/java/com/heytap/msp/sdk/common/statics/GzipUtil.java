/*
 * Turns a string into a compact text form and back: compress gzips the UTF-8 bytes and
 * Base64-encodes them without padding, and uncompress decodes, gunzips and rebuilds the UTF-8
 * string. Both return null for null or empty input, and uncompress expects text that compress
 * produced.
 */
package com.heytap.msp.sdk.common.statics;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    private static final String TAG = "GzipUtil";

    public static String compress(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("utf-8"));
            // Closing the gzip stream writes its trailer into out, so it must happen before
            // out.toByteArray() or the encoded data would be cut short.
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If writing failed, the bytes that reached out so far are still encoded and returned.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_PADDING);
    }

    public static String uncompress(String encodeStr) {
        if (TextUtils.isEmpty(encodeStr)) {
            return null;
        }

        // Bad Base64 is not caught here and reaches the caller as an unchecked exception.
        byte[] decode = Base64.decode(encodeStr, Base64.NO_PADDING);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(decode);
        GZIPInputStream ungzip = null;
        try {
            ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 at the end of the stream; until then each chunk of up to 256 bytes
            // is copied into out.
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "e = " + Log.getStackTraceString(e));
            // Input that is not valid gzip data ends here with null rather than partial text.
            return null;
        } finally {
            try {
                out.close();
                if (ungzip != null) {
                    ungzip.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "e = " + Log.getStackTraceString(e));
            }
        }

        return new String(out.toByteArray(), Charset.forName("utf-8"));
    }
}
