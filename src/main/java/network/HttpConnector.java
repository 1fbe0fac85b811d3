/*
 * Opens and connects a GET request to the URL and wraps it in an HttpResponse, which the caller
 * must close.
 */
package network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnector {

    public static HttpResponse openGetConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.connect();
        return new HttpResponse(connection);
    }

}
