/*
 * Sends JSON REST requests to a configurable base URL and reports each outcome through
 * HttpCallbacks on the main thread. Most request methods append a path to backendUrl on the
 * caller's thread, while getFirmware takes a full URL. The work is queued on a single-thread
 * executor, so requests run one at a time in submission order. Results and exceptions are posted
 * to a main-looper Handler, so callbacks may touch the UI. All requests except getFirmware share
 * one HttpHeaders object, which holds the JSON content type and the bearer token. Each request
 * reads those headers when it runs, not when it is queued.
 */
package net.teltavia.mesh_sig_plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpService {
    public static final String TAG = "HttpService";
    private final HttpTransport httpTransport;
    private final JsonFactory jsonFactory;
    private final ExecutorService executorService;
    private final Handler handler;
    /**
     * Every request gets a JSON parser, which lets parseAs map a response body to GenericJson.
     */
    private HttpRequestFactory httpRequestFactory;
    private String backendUrl;
    private IOException postException;
    private IOException putException;
    private IOException getException;
    private IOException deleteException;

    /**
     * A single instance is handed to each request. A token change therefore also affects requests
     * that are queued but not yet run.
     */
    private HttpHeaders headers;

    public HttpService() {
        this.httpTransport = new NetHttpTransport();
        this.jsonFactory = new GsonFactory();
        this.executorService = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());

        this.backendUrl = "https://dev.api.example";
        this.headers = new HttpHeaders();

        headers.setContentType("application/json");

        this.httpRequestFactory = httpTransport.createRequestFactory(request -> request
                .setParser(new JsonObjectParser(jsonFactory)));
    }

    /**
     * For example, the token "abc" gives the header value "Bearer abc".
     */
    public void setAccessToken(String accessToken) {
        headers.setAuthorization("Bearer " + accessToken);
    }

    public void clearAccessToken() {
        // Sets the authorization value to an empty string and leaves the header object in place.
        headers.setAuthorization("");
    }

    public String getBackendUrl() {
        return this.backendUrl;
    }

    public boolean setBackendUrl(String backendUrl) {
        try {
            new URL(backendUrl).toURI();
            this.backendUrl = backendUrl;
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public void delete(String urlPath, HttpCallbacks callbacks) {
        // The URL is built before queuing, so a later setBackendUrl does not redirect this
        // request.
        ApiUrl url = new ApiUrl(backendUrl + urlPath);
        executorService.execute(() -> {
            try {
                HttpRequest deleteRequest = httpRequestFactory.buildDeleteRequest(url);
                deleteRequest.setHeaders(headers);
                Log.v(TAG, "HTTP : Sent delete request to " + url.toURL().toString());
                // By default the library throws HttpResponseException, an IOException, on a
                // non-success status, so error responses reach onError.
                GenericJson result = deleteRequest.execute().parseAs(GenericJson.class);
                handler.post(() -> callbacks.onSuccess(result));
            } catch (IOException e) {
                // Error occurred while executing DELETE request
                handler.post(() -> callbacks.onError(e));
            }
        });
    }

    public void get(String urlPath, HttpCallbacks callbacks) {
        get( urlPath, callbacks, false);
    }

    /**
     * When isArray is true, the top-level JSON array is parsed and stored under the key "results"
     * of a new object, so callers always get a GenericJson.
     */
    public void get(String urlPath, HttpCallbacks callbacks, boolean isArray) {
        ApiUrl url = new ApiUrl(backendUrl + urlPath);
        executorService.execute(() -> {
            try {
                HttpRequest request = httpRequestFactory.buildGetRequest(url);
                request.setHeaders(headers);
                Log.v(TAG, "HTTP : Sent get request to " + url.toURL().toString());
                GenericJson result;
                if(isArray) {
                    result = new GenericJson().set("results", request.execute().parseAs(GenericJson[].class));
                } else {
                    result = request.execute().parseAs(GenericJson.class);
                }
                handler.post(() -> callbacks.onSuccess(result));
            } catch (Exception e) {
                handler.post(() -> callbacks.onError(e));
            }

        });
    }

    /**
     * The Map is serialized as a JSON object body, and the response must itself be a JSON object.
     */
    public void post(String urlPath, Map<String, Object> content, HttpCallbacks callbacks) {
        ApiUrl url = new ApiUrl(backendUrl + urlPath);
        executorService.execute(() -> {
            try {
                HttpRequest request = httpRequestFactory.buildPostRequest(url,
                        new JsonHttpContent(jsonFactory, content));
                request.setHeaders(headers);
                Log.v(TAG, "HTTP : Sent post request to " + url.toURL().toString());
                GenericJson result = request.execute().parseAs(GenericJson.class);
                handler.post(() -> callbacks.onSuccess(result));
            } catch (IOException e) {
                // Error occurred while executing POST request
                handler.post(() -> callbacks.onError(e));
            }
        });
    }

    /**
     * Same as the Map variant, except that the List is sent as a JSON array body.
     */
    public void post(String urlPath, List<Object> content, HttpCallbacks callbacks) {
        ApiUrl url = new ApiUrl(backendUrl + urlPath);
        executorService.execute(() -> {
            try {
                HttpRequest request = httpRequestFactory.buildPostRequest(url,
                        new JsonHttpContent(jsonFactory, content));
                request.setHeaders(headers);
                Log.v(TAG, "HTTP : Sent post request to " + url.toURL().toString());
                GenericJson result = request.execute().parseAs(GenericJson.class);
                handler.post(() -> callbacks.onSuccess(result));
            } catch (IOException e) {
                // Error occurred while executing POST request
                handler.post(() -> callbacks.onError(e));
            }
        });
    }

    /**
     * Thin GenericUrl subclass that parses an already-encoded URL string.
     */
    public static class ApiUrl extends GenericUrl {
        public ApiUrl(String encodedUrl) {
            super(encodedUrl);
        }
    }


    /**
     * Uses the URL as given, without backendUrl, and sets none of the shared headers, so no bearer
     * token is added. On success it reports {"results": "Success"} instead of a parsed body.
     */
    public void getFirmware(String url, HttpCallbacks callbacks, String destinationFilePath) {
        executorService.execute(() -> {
            try {
                HttpRequest request = httpRequestFactory.buildGetRequest(new GenericUrl(url));
                // Opening the stream truncates an existing file, and failing to open it goes to
                // onError.
                OutputStream outputStream = new FileOutputStream(new File(destinationFilePath));
                try {
                    request.execute().download(outputStream);
                } finally {
                    // Closing in finally releases the file even when the download throws.
                    outputStream.close();
                }
                GenericJson result =  new GenericJson();
                result.put("results", "Success");
                handler.post(() -> callbacks.onSuccess(result));
            } catch (IOException e) {
                handler.post(() -> callbacks.onError(e));
            }
        });
    }

    /**
     * Works like the Map POST, but uses the PUT method.
     */
    public void put(String urlPath, Map<String, Object> content, HttpCallbacks callbacks) {
        ApiUrl url = new ApiUrl(backendUrl + urlPath);
        executorService.execute(() -> {
            try {
                HttpRequest request = httpRequestFactory.buildPutRequest(url,
                        new JsonHttpContent(jsonFactory, content));
                request.setHeaders(headers);
                Log.v(TAG, "HTTP : Sent put request to " + url.toURL().toString());
                GenericJson result = request.execute().parseAs(GenericJson.class);
                handler.post(() -> callbacks.onSuccess(result));
            } catch (IOException e) {
                // Error occurred while executing PUT request
                handler.post(() -> callbacks.onError(e));
            }
        });
    }

    /**
     * Sends the List as a JSON array body with PUT and parses the reply as an object.
     */
    public void put(String urlPath, List<Object> content, HttpCallbacks callbacks) {
        ApiUrl url = new ApiUrl(backendUrl + urlPath);
        executorService.execute(() -> {
            try {
                HttpRequest request = httpRequestFactory.buildPutRequest(url,
                        new JsonHttpContent(jsonFactory, content));
                request.setHeaders(headers);
                Log.v(TAG, "HTTP : Sent put request to " + url.toURL().toString());
                GenericJson result = request.execute().parseAs(GenericJson.class);
                handler.post(() -> callbacks.onSuccess(result));
            } catch (IOException e) {
                // Error occurred while executing PUT request
                handler.post(() -> callbacks.onError(e));
            }
        });
    }

}
