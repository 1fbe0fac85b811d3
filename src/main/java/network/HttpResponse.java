/*
 * Wraps an HttpURLConnection, turning non-success replies into readable text and disconnecting on
 * close. getErrorMessage returns null for 2xx codes; otherwise it builds a message from the URL,
 * status code and error body lines.
 */
package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import com.oplus.carlink.domain.utils.LogUtils2;

public final class HttpResponse implements Closeable {
    public final HttpURLConnection connection;

    public HttpResponse(@NonNull HttpURLConnection connection) {
        this.connection = connection;
    }

    @Nullable
    public String getErrorMessage() {
        HttpURLConnection conn = connection;
        try {
            int code = conn.getResponseCode();
            // Integer division groups codes by hundreds: 204 / 100 = 2 returns null, while 404 /
            // 100 = 4 goes on to build a message. If reading the code throws, it also falls
            // through, and the second call below may throw again.
            if (code / 100 == 2) {
                return null;
            }
        } catch (IOException ioE) {
            // If this fails, ignore the error
        }
        BufferedReader reader = null;
        try {
            StringBuilder error = new StringBuilder();
            error.append("Unable to fetch ").append(conn.getURL()).append(". Failed with ").append(conn.getResponseCode()).append("\n");
            InputStream errorStream = conn.getErrorStream();
            // With no error body, only the first line with URL and status is returned.
            if (errorStream == null) {
                return error.toString();
            }
            reader = new BufferedReader(new InputStreamReader(errorStream));
            String line;
            while ((line = reader.readLine()) != null) {
                error.append(line).append('\n');
            }
            return error.toString();
        } catch (IOException e) {
            LogUtils2.logError("HttpResponse", "get error failed ", e);
            // A read failure returns the exception's message, which may be null.
            return e.getMessage();
        } finally {
            // Close failures are swallowed so they never replace the message already chosen for
            // return.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception closeErr) {
                }
            }
        }
    }

    @Override
    public void close() {
        this.connection.disconnect();
    }
}
