/*
 * Sends one JSON request to the service as an HTTP POST on an Android AsyncTask and reports its
 * progress to a delegate. Subclass constructors set dispatch and requestJSon. onPreExecute marks
 * the request RUNNING, and doInBackground posts requestJSon to url and parses a 200 reply into a
 * JSONObject. onPostExecute then either calls parseResult and reports FINISHED, or reports FAILED
 * when that result is null. Subclasses override parseResult, call super first so response exists,
 * and leave their extra results in the protected fields that the getters return.
 */
package com.selleno.sdk.api.request;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LCAPIRequest extends AsyncTask<String, Integer, JSONObject> {

    private static final String TAG = LCAPIRequest.class.getPackage() + "." + LCAPIRequest.class.getSimpleName();
    /**
     * Read once when the object is built: the selleno.api.url system property if it is set,
     * otherwise the built-in endpoint.
     */
    private String url = System.getProperty("selleno.api.url", "https://api4.beacon-service.example/misc/specific/service.aspx");
    private LCAPIRequestDelegate delegate;
    private LCRequestStatus status = LCRequestStatus.PENDING;
    /**
     * Raised by one in each onPreExecute call, so it is 0 before execution and 1 once this
     * instance has started.
     */
    private int retryCount = 0;

    protected String dispatch;
    /**
     * Must be set before execute, because doInBackground calls toString on it and a
     * NullPointerException is not among the exceptions it catches.
     */
    protected JSONObject requestJSon;
    /**
     * These are filled only by parseResult. They stay null or 0 after a FAILED request, or when a
     * subclass does not set them.
     */
    protected LCAPIResponse response;
    protected ArrayList responseList;
    protected Parcelable responseObject;
    protected String responseString;
    protected int responseInt;

    /**
     * This enum defines the status of an APIRequest
     */
    public enum LCRequestStatus {
        PENDING, RUNNING, FINISHED, FAILED
    }

    /**
     * The LCAPIRequestDelegate must be implemented to get the status of the running request.
     */
    public interface LCAPIRequestDelegate {
        void onRequestRunning(LCAPIRequest request);
        void onRequestFinished(LCAPIRequest request);
        void onRequestFailed(LCAPIRequest request);
    }

    /**
     * The delegate must not be null, since onPreExecute and onPostExecute call it without a check.
     */
    public LCAPIRequest(LCAPIRequestDelegate delegate) {
        this.delegate = delegate;
    }

    public LCRequestStatus getRequestStatus() {
        return status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public LCAPIResponse getResponse() {
        return response;
    }

    public ArrayList getResponseList() {
        return responseList;
    }

    public Parcelable getResponseObject() {
        return responseObject;
    }

    public String getResponseString() {
        return responseString;
    }

    public int getResponseInt(){
        return responseInt;
    }

    public String getDispatch() {
        return dispatch;
    }

    @Override
    protected void onPreExecute() {
        retryCount++;
        status = LCRequestStatus.RUNNING;
        delegate.onRequestRunning(this);
    }

    @Override
    protected JSONObject doInBackground(String... param) {
        try {
            HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            HttpParams httpParameters = new BasicHttpParams();
            // Connecting, and each read once the connection is set up, time out after 20 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);

            // Every call builds a new registry, connection manager and client, so no connection is
            // shared between requests.
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));

            registry.register(new Scheme("http", socketFactory, 80));
            SingleClientConnManager mgr = new SingleClientConnManager(httpParameters, registry);
            DefaultHttpClient httpClient = new DefaultHttpClient(mgr, httpParameters);

            HttpPost httpPost = new HttpPost(url);

            // The JSON text is sent as UTF-8 bytes; an unknown charset name would end in the
            // UnsupportedEncodingException branch.
            httpPost.setEntity(new ByteArrayEntity(requestJSon.toString().getBytes("UTF8")));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine statusLine = httpResponse.getStatusLine();
            HttpEntity httpEntity = httpResponse.getEntity();

            // Only status 200 counts. Any other code, for example 204 or 500, logs the reason
            // phrase and returns null, which onPostExecute turns into FAILED.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }

                String result = stringBuilder.toString();
                // An empty body or a top-level array throws JSONException here, which also yields
                // null and FAILED.
                return new JSONObject(result);
            } else {
                Log.e(TAG, statusLine.getReasonPhrase());
                return null;
            }

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e(TAG, e.getStackTrace().toString());
            return null;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // parseResult runs before the status change and the callback, so the delegate already sees
        // the filled response fields. On null, parseResult is skipped and getResponse stays null.
        if (result != null) {
            parseResult(result);
            status = LCRequestStatus.FINISHED;
            delegate.onRequestFinished(this);
        } else {
            status = LCRequestStatus.FAILED;
            delegate.onRequestFailed(this);
        }
    }

    /**
     * Subclass overrides call this first, because they read response.isSuccess() right after it.
     */
    protected void parseResult(JSONObject responseJson) {
        response = new LCAPIResponse(responseJson);
    }

}
