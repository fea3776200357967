package com.tl.uic.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tl.uic.Tealeaf;
import com.tl.uic.model.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.ByteString;

/**
 * Handles connection-related functionality (like fetching responses) and records the
 * response details of the current connection.
 * <br><br>
 * Connections can be opened with the
 * <a href="https://square.github.io/okhttp/">OkHttp</a> networking library, with Java's
 * {@code HttpURLConnection} class, or with the
 * <a href="https://developer.android.com/training/volley">Volley</a> HTTP library.
 */
public class TLFConnectionUtil extends Connection {
    // Used to store the current network connection
    public static Connection currentConnection;

    /**
     * Callback invoked with the response body of a successful Volley request.
     */
    public interface Callback {
        void onSuccess(String response);
    }

    /**
     * How an OkHttp response body is read.
     * <ul>
     *     <li>(BYTES) read as a {@code ByteString}</li>
     *     <li>(DEFAULT, STRING) read as a String</li>
     * </ul>
     */
    public enum ResponseType {
        DEFAULT,
        STRING,
        BYTES,
    }

    /**
     * Network libraries that can be used to open a connection.
     */
    public enum ConnectionType {
        URL,
        OKHTTP,
        VOLLEY,
    }

    public interface Connections {
        Object[] getResponse() throws IOException;
    }

    public static class ConnectionFactory {}

    /**
     * Opens a network connection using the provided network type.
     *
     * @param context      The context of the network request.
     * @param url          The URL of the web resource request.
     * @param type         The type of network to use.
     * @param responseType How an OkHttp response body is read.
     * @param callback     The callback invoked with the body of a successful Volley response.
     * @return The response from the network request.
     */
    public static Object[] openConnection(final Context context, final String url,
                                          final ConnectionType type, final ResponseType responseType,
                                          final Callback callback) {
        try {
            // Check if the URL is valid, otherwise throw MalformedURLException
            URL connectionUrl = new URL(url);
            // Each call replaces the shared connection record, so a response still in flight from
            // an earlier call records onto the newer connection.
            currentConnection = new Connection();
            currentConnection.setUrl(connectionUrl.toString());
            currentConnection.setInitTime(new Date().getTime());

            // Determine network connection to use
            Connections connection = null;
            // Only the Volley branch uses the context and callback, and only the OkHttp branch
            // uses the response type.
            if(type.equals(ConnectionType.URL)) {
                connection = new UrlConnection(url);
            } else if (type.equals(ConnectionType.OKHTTP)) {
                connection = new OkHttpConnection(url, responseType);
            } else if (type.equals(ConnectionType.VOLLEY)) {
                connection = new VolleyConnection(context, url, callback);
            }

            // Get response from network connection
            return Objects.requireNonNull(connection).getResponse();
        } catch (Throwable throwable) {
            // Pass any failure on to the caller unchanged
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sends a GET request through Volley and records the response details.
     */
    public static class VolleyConnection implements Connections {
        public final String url;
        public final Context context;
        public final Callback callback;

        public VolleyConnection(Context context, String url, Callback callback) {
            this.context = context;
            this.url = url;
            this.callback = callback;
        }

        // Extract headers from Volley response
        public static void copyHeaders(Map<String, String> src, Map<String, List<String>> dest) {
            // Assertions are normally off on Android, so a null map here fails in the loop
            // instead.
            assert src != null;
            for (Map.Entry<String, String> entry: src.entrySet()) {
                // Each header name maps to a list, so a value is added to that name's existing
                // list.
                if (!dest.containsKey(entry.getKey())) {
                    dest.put(entry.getKey(), new ArrayList<>());
                }
                Objects.requireNonNull(dest.get(entry.getKey())).add(entry.getValue());
            }
        }

        @Override
        public Object[] getResponse() {
            // Holder for the status code, written from the callbacks
            final int[] statusCode = new int[1];
            // Zero means no status has been seen; parseNetworkResponse sets it before the success
            // listener runs.
            statusCode[0] = 0;

            // Store headers from Volley response
            final Map<String, List<String>> headers = new HashMap<>();

            // A new queue is created for every request, and stopped once its response is delivered.
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, body -> {
                queue.stop();
                recordResponse(statusCode[0], body.length(), headers, body,
                    Tealeaf.getTLCookie(Tealeaf.getCurrentSessionId()));

                // Invokes secondary callback with response data
                callback.onSuccess(body);
            }, error -> {
                queue.stop();
                // Errors such as timeouts come without a network response
                if (error.networkResponse == null) {
                    // Nothing is recorded when there is no network response, so the connection
                    // keeps a zero load time and status.
                    return;
                }

                // Record status code
                statusCode[0] = error.networkResponse.statusCode;

                // Record headers
                assert error.networkResponse.headers != null;
                copyHeaders(error.networkResponse.headers, headers);

                // Record response data
                byte[] responseData = error.networkResponse.data;
                // The error body is decoded as UTF-8 whatever charset the server declared.
                String responseString = new String(responseData, StandardCharsets.UTF_8);
                // The size given is the raw byte count, not the length of the decoded string.
                recordResponse(statusCode[0], error.networkResponse.data.length, headers, responseString,
                    Tealeaf.getTLCookie(Tealeaf.getCurrentSessionId()));
            }) {
                @Override
                public com.android.volley.Response<String> parseNetworkResponse (
                    NetworkResponse response
                ) {
                    // Record status code
                    statusCode[0] = response.statusCode;

                    // Record headers
                    assert response.headers != null;
                    copyHeaders(response.headers, headers);
                    return super.parseNetworkResponse(response);

                }
            };

            queue.add(stringRequest);

            // Volley delivers its result through the listeners, so callers always get null here.
            return null;
        }
    }

    /**
     * Sends a GET request through OkHttp and records the response details.
     */
    public static class OkHttpConnection implements Connections {
        public final String url;
        public final ResponseType responseType;

        public OkHttpConnection(String url, ResponseType responseType) {
            this.url = url;
            this.responseType = responseType;
        }

        @Override
        public Object[] getResponse() {
            // Create OkHttp GET request
            OkHttpClient client = new OkHttpClient();
            // Building the request throws IllegalArgumentException for a URL OkHttp cannot parse;
            // it is not caught below.
            Request request = new Request.Builder().url(url).build();

            // Get response data in either bytes or string format
            Object[] response = null;

            // On an I/O failure the stack trace is printed and null is returned
            try (Response okHttpResponse = client.newCall(request).execute()){
                ResponseBody incomingResponse = okHttpResponse.body();
                assert incomingResponse != null;
                if(responseType == ResponseType.BYTES) {
                    // Response data with binary format (used for binary data like images)
                    ByteString responseData = incomingResponse.source().readByteString();
                    recordResponse(okHttpResponse.code(), responseData.size(),
                            okHttpResponse.headers().toMultimap(), responseData.utf8(),
                            Tealeaf.getTLCookie(Tealeaf.getCurrentSessionId()));
                    // The body is read once here, since a response body can only be consumed a
                    // single time.
                    response = new Object[] { responseData };
                } else {
                    // Response data as text
                    String responseData = incomingResponse.string();
                    recordResponse(okHttpResponse.code(), responseData.length(),
                            okHttpResponse.headers().toMultimap(), responseData,
                            Tealeaf.getTLCookie(Tealeaf.getCurrentSessionId()));
                    response = new Object[] { responseData };
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // A failure returns null, the same value a Volley request returns, so null alone
                // does not mark an error.
                return null;
            }

            return response;
        }
    }

    /**
     * Opens the URL with {@code HttpURLConnection} and returns the connection with its response stream.
     */
    public static class UrlConnection implements Connections {
        public final String url;

        public UrlConnection(String url) {
            this.url = url;
        }

        @Override
        public Object[] getResponse() throws IOException {
            // Create UrlConnection with the provided URL
            URL connectionUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) connectionUrl.openConnection();

            // Use the input stream for 1xx-3xx status codes, otherwise the error stream
            InputStream response;
            // Reading the response code sends the request, so this line blocks until the server
            // answers.
            if (100 <= connection.getResponseCode()
                    && connection.getResponseCode() <= 399) {
                response = connection.getInputStream();
            } else {
                // The error stream can be null when the server sent no body.
                response = connection.getErrorStream();
            }

            // The caller owns the connection and the stream and must close them.
            return new Object[] {connection, response};
        }
    }

    /**
     * Returns the current connection object.
     *
     * @return Connection
     */
    public static Connection getConnection() {
        return currentConnection;
    }

    /**
     * Sets the current connection object.
     *
     * @param connection The connection object to be set.
     */
    public static void setConnection(final Connection connection) {
        currentConnection = connection;
        // Setting the connection logs it at once.
        Tealeaf.logConnection(currentConnection);
    }

    /**
     * Record relevant details from the final connection response and log the connection
     * through Tealeaf.
     *
     * @param responseCode The network response status code.
     * @param responseDataSize The size of the response data.
     * @param responseHeaders The network response headers.
     * @param responseData The network response data.
     * @param cookies The Tealeaf cookies.
     */
    public static void recordResponse(final int responseCode, final long responseDataSize,
                                      final Map<String, List<String>> responseHeaders,
                                      final String responseData, final String cookies) {
        // The load time, status code and size are set only while still zero, so the first response
        // recorded keeps its values; headers, payload and cookies are overwritten each time.
        if(currentConnection.getLoadTime() == 0) {
            currentConnection.setLoadTime(new Date().getTime());
        }
        if(currentConnection.getStatusCode() == 0) {
            currentConnection.setStatusCode(responseCode);
        }
        if(currentConnection.getResponseDataSize() == 0) {
            currentConnection.setResponseDataSize(responseDataSize);
        }
        currentConnection.setHeaders(responseHeaders);
        currentConnection.setPayload(responseData);
        currentConnection.setCookies(cookies);
        Tealeaf.logConnection(currentConnection);
    }

    /**
     * Rethrows any throwable without wrapping it, so checked exceptions reach the caller unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics let a checked exception escape without a throws clause; the return type only
        // lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
