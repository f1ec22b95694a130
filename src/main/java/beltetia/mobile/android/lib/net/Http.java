/*
 * Performs HTTP requests against one configured host, chiefly calls to a versioned JSON service
 * whose replies are checked for status, data and type before a Parser turns them into objects.
 * Those requests use DefaultHttpClient instances drawn from two static stacks, one per read
 * timeout, and every client goes back through releaseClient in a finally block, so pool state is
 * shared by all Http instances. A response interceptor decompresses gzip bodies, which the pooled
 * requests ask for. loadAndForget and loadString instead take full URLs through a per-instance
 * OkHttp client, and loadPub sends a full URL with a cookie store.
 */
package beltetia.mobile.android.lib.net;

import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.ws.parsers.Parser;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class Http {

    private static final String TAG = LogUtils.getLogTag(Http.class);

    /**
     * Socket read timeouts in milliseconds: 1000*60*5 = 300000 (five minutes) for long calls and
     * 1000*10 = 10000 for short ones; the 15-second connect timeout is set separately in
     * getClient.
     */
    private static final int LONG_TIMEOUT = 1000 * 60 * 5;
    private static final int SHORT_TIMEOUT = 1000 * 10;

    public static final String SERVICE_VERSION = "3";
    /**
     * Placed right after the path so the query starts with '?', giving '?version=3'; any extra
     * params are then joined with '&'.
     */
    private static final String SERVICE_VERSION_PARAM = "?version=" + SERVICE_VERSION;

    // Decompresse les reponses envoyees en gzip
    private static HttpResponseInterceptor GZIPResponseInterceptor = new HttpResponseInterceptor() {
        @Override
        public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
            HttpEntity entity = response.getEntity();
            // A response without an entity has nothing to decompress.
            if (entity == null) {
                return;
            }
            Header encoding = entity.getContentEncoding();
            if (encoding == null) {
                return;
            }
            // Only the first gzip element triggers wrapping; with no Content-Encoding header the
            // entity is left as is.
            for (HeaderElement element : encoding.getElements()) {
                if ("gzip".equalsIgnoreCase(element.getName())) {
                    // The wrapper decompresses lazily, wrapping the original stream each time
                    // getContent is called.
                    response.setEntity(new HttpEntityWrapper(entity) {
                        @Override
                        public InputStream getContent() throws IOException {
                            return new GZIPInputStream(wrappedEntity.getContent());
                        }

                        // Reports -1 (unknown) because the decompressed size differs from the
                        // compressed Content-Length.
                        @Override
                        public long getContentLength() {
                            return -1;
                        }
                    });
                    return;
                }
            }
        }
    };

    /**
     * Static and keyed only by timeout, so clients are shared across instances; the host is
     * supplied per request instead. releaseClient keeps at most two clients in each stack.
     */
    private static Stack<MyHttpClient> shortTimeoutPool = new Stack<MyHttpClient>();
    private static Stack<MyHttpClient> longTimeoutPool = new Stack<MyHttpClient>();
    /**
     * Target for the relative paths passed to execute; built without a port when the port is 80.
     */
    private final HttpHost HOST;
    private String USER_AGENT;


    /**
     * Used only by loadAndForget and loadString, outside the pools.
     */
    private OkHttpClient ok = new OkHttpClient();


    /**
     * Splits an optional ':port' suffix off host, e.g. 'example:8080' gives host 'example' and
     * port 8080; with no colon the port stays 80. A non-numeric suffix makes parseInt throw
     * NumberFormatException.
     */
    public Http(String host, String userAgent) {
        int port = 80;
        int i = host.indexOf(':');
        if (i > -1) {
            port = Integer.parseInt(host.substring(i + 1));
            host = host.substring(0, i);
        }
        if (port == 80) {
            this.HOST = new HttpHost(host);
        } else {
            this.HOST = new HttpHost(host, port);
        }
        USER_AGENT = userAgent;
    }

    /**
     * Sends one request to HOST, so uri must be a path. It fails on any status but 200 or on a
     * Content-Type not starting with expectedContentType (null skips that check), then reads the
     * whole body into memory. The client is released in finally whatever happens, so callers must
     * not use it after this returns.
     */
    private MyHttpResult execute(MyHttpClient client, String uri,
                                 String expectedContentType, boolean post, String postData) throws Exception {
        try {

            Log.d(TAG, "URL de service appelée " + uri);
            // Only a POST gets a body; postData is encoded as UTF-8, and a null postData sends a
            // POST with no body.
            HttpRequestBase req = post ? new HttpPost(uri) : new HttpGet(uri);
            req.addHeader("User-Agent", USER_AGENT);
            req.addHeader(new BasicHeader("Accept-encoding", "gzip"));
            if ((req instanceof HttpPost) && postData != null) {
                ByteArrayEntity bentity = new ByteArrayEntity(postData.getBytes("utf-8"));
                ((HttpPost) req).setEntity(bentity);
            }
            HttpResponse response = client.client.execute(HOST, req);
            int code = response.getStatusLine().getStatusCode();
            // Any status other than 200, other 2xx codes included, is an error.
            if (code != 200) {
                response.getEntity().consumeContent(); // close connection
                throw new Exception("Code retour incorrecte a l'url " + uri + " : "
                        + code);
            }
            Header contentTypeHeader = response.getFirstHeader("Content-Type");
            // A prefix match accepts parameters, e.g. 'application/json; charset=utf-8' passes for
            // 'application/json'; a missing header fails whenever a type is expected.
            if (expectedContentType != null
                    && (contentTypeHeader == null || !contentTypeHeader
                    .getValue().startsWith(expectedContentType))) {
                response.getEntity().consumeContent(); // close connection
                throw new Exception("Content-Type incorrecte a l'url " + uri + " : "
                        + (contentTypeHeader == null ? "null" : contentTypeHeader
                        .getValue()) + ". Attendu: '" + expectedContentType + "'"

                );
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = response.getEntity().getContent();
            int c = 0;
            // Copies through the client's own 8192-byte buffer until read returns -1.
            while ((c = in.read(client.buf)) > 0) {
                bos.write(client.buf, 0, c);
            }
            MyHttpResult res = new MyHttpResult();
            res.data = bos.toByteArray();
            // contentType stays null when the response had no Content-Type header.
            if (contentTypeHeader != null) {
                res.contentType = contentTypeHeader.getValue();
            }
            return res;
        } finally {
            releaseClient(client);
        }
    }

    /**
     * Builds the path, e.g. func '/radios' with params 'id=5' gives
     * '/services/radios?version=3&id=5'. It returns the whole JSON envelope, not just data, once
     * status is 'ok' and both data and type are present.
     */
    private JSONObject executeService(String func, MyHttpClient client, String params,
                                      boolean post, String postData) throws Exception {
        String uri = "/services" + func + SERVICE_VERSION_PARAM;
        if (params != null) {
            uri += "&" + params;
        }
        MyHttpResult res = execute(client, uri, "application/json", post, postData);
        // The body is decoded with the platform default charset.
        JSONObject json = new JSONObject(new String(res.data));
        if (!json.has("status")) {
            throw new Exception("Pas de status dans la reponse au service " + func
                    + " avec params=" + params + ". json=" + json.toString());
        }
        String status = json.getString("status");
        if (!"ok".equals(status)) {
            throw new Exception("Erreur code " + status
                    + " dans la reponse au service " + func + " avec params="
                    + params + ". json=" + json.toString());
        }
        if (!json.has("data")) {
            throw new Exception("Pas de donnees dans la reponse au service "
                    + func + " avec params=" + params + ". json="
                    + json.toString());
        }
        if (!json.has("type")) {
            throw new Exception("Pas de type dans la reponse au service "
                    + func + " avec params=" + params + ". json="
                    + json.toString());
        }


        return json;
    }

    /**
     * Reuses a pooled client when there is one; on an empty stack pop throws EmptyStackException
     * and a new client is built with the given socket timeout, HTTP/1.1 and the gzip interceptor,
     * remembering its pool for releaseClient.
     */
    private static MyHttpClient getClient(Stack<MyHttpClient> pool, int timeout) {
        try {
            return pool.pop();
        } catch (EmptyStackException e) {
            final HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
            HttpConnectionParams.setSoTimeout(params, timeout);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            DefaultHttpClient cbclient = new DefaultHttpClient(params);
            cbclient.addResponseInterceptor(GZIPResponseInterceptor);
            MyHttpClient client = new MyHttpClient();
            client.client = cbclient;
            client.pool = pool;
            return client;
        }
    }


    private static MyHttpClient getLongClient() {
        return getClient(longTimeoutPool, LONG_TIMEOUT);
    }

    private static MyHttpClient getShortClient() {
        return getClient(shortTimeoutPool, SHORT_TIMEOUT);
    }

    /**
     * Returns null for a null stream; otherwise it returns every byte until read gives -1, using
     * its own 1024-byte buffer.
     */
    private byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int b;
        while ((b = in.read(buf)) != -1) {
            out.write(buf, 0, b);
        }
        return out.toByteArray();
    }

    /**
     * Pushes the client back only while its pool holds fewer than two; otherwise it drops the
     * client's references so it is discarded. Holding the pool's lock keeps the size test and the
     * push together. Example: with two clients already pooled, a third release is discarded.
     */
    private static void releaseClient(MyHttpClient client) {
        synchronized (client.pool) {
            if (client.pool.size() > 1) {
                client.client = null;
                client.buf = null;
                client.pool = null;
            } else {
                client.pool.push(client);
            }
        }
    }

    /**
     * Defaults to GET with no body, using the five-minute read timeout.
     */
    public <T> T executeLongService(Parser<T> parser, String func, String param) throws Exception {
        return executeLongService(parser, func, param, false, null);
    }

    /**
     * The parser receives the full envelope that executeService has checked.
     */
    public <T> T executeLongService(Parser<T> parser, String func, String param, boolean post, String postData)
            throws Exception {
        JSONObject json = executeService(func, getLongClient(), param, post, postData);
        return parser.parse(json);
    }

    /**
     * Defaults to GET with no body, using the ten-second read timeout.
     */
    public <T> T executeShortService(Parser<T> parser, String func, String param) throws Exception {
        return executeShortService(parser, func, param, false, null);
    }

    public <T> T executeShortService(Parser<T> parser, String func, String param, boolean post,
                                     String postData) throws Exception {
        JSONObject json = executeService(func, getShortClient(), param, post, postData);
        return parser.parse(json);
    }

    public String getJsonFromUri(String uri) throws Exception {
        return getJsonFromUri(uri, false, null);
    }

    /**
     * Sends uri as given, with no /services prefix or version, and returns the JSON as text
     * without envelope checks, using the five-minute client.
     */
    public String getJsonFromUri(String uri, boolean post, String postData) throws Exception {
        MyHttpClient client = getLongClient();
        MyHttpResult res = execute(client, uri, "application/json", post, postData);
        return new String(res.data);
    }

    /**
     * Fetches a full URL through OkHttp and discards the body. The body is still read to the end
     * on success and on failure, and the stream is closed in finally with close errors ignored.
     */
    public void loadAndForget(String uri) throws Exception {
        InputStream in = null;
        try {
            HttpRequestBase req = new HttpGet(uri);
            req.addHeader("User-Agent", USER_AGENT);
            req.addHeader(new BasicHeader("Accept-encoding", "gzip"));
            Request request = new Request.Builder()
                    .url(uri)
                    .build();
            Response response = ok.newCall(request).execute();
            in = response.body().byteStream();

            int code = response.code();
            if (code != 200) {
                readFully(in);
                throw new Exception("Code retour incorrecte a l'url " + uri + " : "
                        + code);
            }
            readFully(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * A GET with the ten-second client; uri is sent as given to HOST and the body is parsed into a
     * JSONObject without envelope checks.
     */
    public JSONObject loadJson(String uri) throws Exception {
        MyHttpClient client = getShortClient();
        MyHttpResult res = execute(client, uri, "application/json", false, null);
        return new JSONObject(new String(res.data));
    }

    /**
     * Runs the GET with a fresh context holding cookieStore, so the client reads cookies from it
     * and stores new ones in it. The request is executed without HOST, so uri must be absolute.
     * Content-Type is not checked, and the body is decoded as UTF-8.
     */
    public String loadPub(PersistentCookieStore cookieStore, String uri) throws Exception {
        MyHttpClient client = getShortClient();

        try {
            HttpRequestBase req = new HttpGet(uri);
            req.addHeader("User-Agent", USER_AGENT);
            req.addHeader(new BasicHeader("Accept-encoding", "gzip"));
            HttpContext ctx = new BasicHttpContext();
            ctx.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            HttpResponse response = client.client.execute(req, ctx);

            int code = response.getStatusLine().getStatusCode();
            if (code != 200) {
                response.getEntity().consumeContent(); // close connection
                throw new Exception("Code retour incorrecte a l'url " + uri + " : "
                        + code);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = response.getEntity().getContent();
            int c = 0;
            while ((c = in.read(client.buf)) > 0) {
                bos.write(client.buf, 0, c);
            }
            return new String(bos.toByteArray(), "utf-8");
        } finally {
            releaseClient(client);
        }
    }

    /**
     * Same OkHttp path as loadAndForget, but returns the body decoded as UTF-8.
     */
    public String loadString(String uri) throws Exception {
        InputStream in = null;
        try {
            HttpRequestBase req = new HttpGet(uri);
            req.addHeader("User-Agent", USER_AGENT);
            req.addHeader(new BasicHeader("Accept-encoding", "gzip"));
            Request request = new Request.Builder()
                    .url(uri)
                    .build();
            Response response = ok.newCall(request).execute();
            in = response.body().byteStream();
            int code = response.code();
            if (code != 200) {
                readFully(in);
                throw new Exception("Code retour incorrecte a l'url " + uri + " : "
                        + code);
            }
            return new String(readFully(in), "utf-8");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * A pooled client with its own read buffer and the stack it returns to; releaseClient nulls
     * all three when it discards the client.
     */
    static class MyHttpClient {
        byte[] buf = new byte[8192];
        DefaultHttpClient client;
        Stack<MyHttpClient> pool;
    }

    /**
     * Holds the whole response body and its Content-Type.
     */
    static class MyHttpResult {
        byte[] data;
        String contentType;
    }
}
