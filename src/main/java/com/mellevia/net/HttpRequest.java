/*
 * Runs a GET request and reads the whole response body into memory as a string. The connection is
 * opened lazily on first use and then reused, so the header reads, the status code and the body
 * all share one exchange. body takes the charset from the Content-Type header, picks the normal or
 * error stream by status code, copies it through a fixed-size buffer into a byte stream sized from
 * Content-Length, and decodes the bytes, falling back to UTF-8. Each step that reads the response
 * first closes any pending body writer, and every IOException is rethrown as the unchecked
 * HttpRequestException.
 */
package com.mellevia.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * Wrapper around {@link HttpURLConnection} that reads the response body into memory.
 */
public final class HttpRequest {
    private HttpURLConnection connection = null;
    private final URL url;

    private boolean closeQuietly = true;
    /**
     * Lets header and getContentLength, which declare no checked exception, close the writer; an
     * IOException from closing is rethrown wrapped.
     */
    private HttpRequest closeWriterUnchecked() throws HttpRequestException {
        try {
            return closeWriter();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Start a 'GET' request to the given URL
     *
     * @param url
     * @return request
     * @throws HttpRequestException
     */
    public static HttpRequest get(final CharSequence url) throws HttpRequestException {
        return new HttpRequest(url, METHOD_GET);
    }

    /**
     * Get HTTP response body as a {@link String}
     *
     * @return body
     * @throws HttpRequestException
     */
    public String body() throws HttpRequestException {
        // For a Content-Type of text/html; charset=ISO-8859-1 the body is decoded as ISO-8859-1;
        // with no charset parameter it is decoded as UTF-8.
        return body(getParameter(header("Content-Type"), "charset"));
    }

    /**
     * Opened on the first call only; every later call gets the same connection, so request headers
     * must be set before anything reads the response.
     */
    private HttpURLConnection getConnection() {
        // check if the connection is already open
        if (this.connection == null) {
            connection = openConnection();
        }
        return connection;
    }

    /**
     * The writer is closed before asking for the status, so any request body is finished before
     * the connection sends the request and reads the reply.
     */
    private int code() throws HttpRequestException {
        try {
            closeWriter();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Creates the output buffer before opening the stream, so Content-Length is read first; the
     * stream is read to its end, and a charset the platform does not support fails with a wrapped
     * exception.
     */
    private String body(final String charset) throws HttpRequestException {
        final ByteArrayOutputStream output = byteStream();
        try {
            final InputStream input = new BufferedInputStream(stream(), bufferSize);
            copy(input, output);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        try {
            return output.toString(charset == null || charset.length() <= 0 ? CHARSET_UTF8 : charset);
        } catch (UnsupportedEncodingException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Each entry becomes a request property on the shared connection, replacing any earlier value
     * of that name; an empty map leaves the connection untouched.
     */
    public HttpRequest header(final Map<String, String> headers) {
        if (!headers.isEmpty())
            for (Map.Entry<String, String> header : headers.entrySet())
                getConnection().setRequestProperty(header.getKey(), header.getValue());
        return this;
    }

    private String header(final String name) throws HttpRequestException {
        closeWriterUnchecked();
        return getConnection().getHeaderField(name);
    }

    /**
     * Skips the part before the first ';' and walks the name=value pairs after it, returning the
     * trimmed value of the first pair whose name matches exactly. For text/html; charset="utf-8"
     * the pair value is "utf-8" in quotes, seven characters, so the quotes are stripped to give
     * utf-8. Returns null for a null or empty value, one with no ';' or ending in ';', or one
     * where the name never appears with a non-empty value.
     */
    private static String getParameter(final String value, final String paramName) {
        if (value == null || value.length() == 0){
            return null;
        }

        final int length = value.length();
        int start = value.indexOf(';') + 1;
        if (start == 0 || start == length){
            return null;
        }

        int end = value.indexOf(';', start);
        if (end == -1) {
            //end so return the last parameter in the value string
            end = length;
        }

        while (start < end) {
            int nameEnd = value.indexOf('=', start);
            if (nameEnd != -1 && nameEnd < end) {
                //name exists along with the '=' assignment
                String name = value.substring(start, nameEnd).trim();
                if (paramName.equals(name)) {
                    String paramValue = value.substring(nameEnd + 1, end).trim();
                    int valueLength = paramValue.length();
                    if (valueLength != 0) {
                        // Quotes are stripped only when something lies between them, so a value of
                        // just two quote characters is returned unchanged.
                        if (valueLength > 2 && '\"' == paramValue.charAt(0) && '\"' == paramValue.charAt(valueLength - 1)) {
                            return paramValue.substring(1, valueLength - 1);
                        } else {
                            return paramValue;
                        }
                    }
                }
            }
            //next name-value pair
            start = end + 1;
            // Moves past the pair just checked; a pair without '=' or with a different name is
            // skipped the same way.
            end = value.indexOf(';', start);
            if (end == -1){
                end = length;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the header is absent or not a number.
     */
    private int getContentLength() {
        closeWriterUnchecked();
        return this.getConnection()
                .getHeaderFieldInt(HEADER_CONTENT_LENGTH, -1);
    }

    /**
     * Stream to buffer received bytes
     *
     * @return
     * @throws HttpRequestException
     */
    private ByteArrayOutputStream byteStream() throws HttpRequestException {
        // A positive length sizes the buffer exactly up front; zero or -1 leaves the default size,
        // which grows as bytes arrive.
        final int size = getContentLength();
        if (size > 0)
            return new ByteArrayOutputStream(size);
        else
            return new ByteArrayOutputStream();
    }

    /**
     * Runs an operation and then flushes and closes one resource; with closeQuietly set, an error
     * from close is dropped, while an error from flush is always passed on to SafeCallable's
     * cleanup handling.
     */
    protected static abstract class CloseOperation<V> extends SafeCallable<V> {

        private final Closeable closeable;

        private final boolean closeQuietly;

        /**
         * Create closer for operation
         *
         * @param closeable
         * @param closeQuietly
         */
        protected CloseOperation(final Closeable closeable, final boolean closeQuietly) {
            this.closeable = closeable;
            this.closeQuietly = closeQuietly;
        }

        @Override
        protected final void cleanup() throws IOException {
            if (closeable instanceof Flushable)
                ((Flushable) closeable).flush();
            if (closeQuietly) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // Ignored
                }
            } else
                closeable.close();
        }
    }

    /**
     * Wraps an operation so cleanup runs whether execute returns or throws, and any IOException
     * from execute leaves as an HttpRequestException.
     */
    protected static abstract class SafeCallable<V> implements Callable<V> {

        @Override
        public V call() throws HttpRequestException {
            boolean thrown = false;
            try {
                return execute();
            } catch (HttpRequestException e) {
                thrown = true;
                throw e;
            } catch (IOException e) {
                thrown = true;
                throw new HttpRequestException(e);
            } finally {
                try {
                    cleanup();
                } catch (IOException e) {
                    // a cleanup failure only surfaces when no error was already thrown
                    if (!thrown)
                        throw new HttpRequestException(e);
                }
            }
        }

        protected abstract V execute() throws HttpRequestException, IOException;

        protected abstract void cleanup() throws IOException;
    }


    /**
     * Stream the response
     *
     * @return stream
     * @throws HttpRequestException
     */
    private InputStream stream() throws HttpRequestException {
        InputStream stream;
        // A status under 400 reads the normal input stream; 400 and above read the error stream,
        // falling back to the input stream when there is none.
        if (code() < HTTP_BAD_REQUEST) {
            try {
                stream = getConnection().getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        } else {
            stream = getConnection().getErrorStream();
            if (stream == null)
                try {
                    stream = getConnection().getInputStream();
                } catch (IOException e) {
                    // If the fallback also fails, a response without a positive Content-Length is
                    // treated as an empty body, so for example a 404 with no body yields an empty
                    // string instead of an exception.
                    if (getContentLength() > 0)
                        throw new HttpRequestException(e);
                    else
                        stream = new ByteArrayInputStream(new byte[0]);
                }
        }

        // test for gzip compression
        if (uncompress && ENCODING_GZIP.equals(header(HEADER_CONTENT_ENCODING))) {
            try {
                return new GZIPInputStream(stream);
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        } else
            return stream;
    }

    private HttpRequest closeWriter() throws IOException {
        // Resets the upload observer, then, if a writer is open, ends multipart content with the
        // closing boundary, closes the writer and clears it, so repeated calls do nothing more.
        uploadProgress = UploadProgress.NONE;
        if (bodyWriter != null) {
            // if there is multipart content configured
            if (multipart)
                bodyWriter.writeString(CRLF + "--" + BOUNDARY + "--" + CRLF);

            if (closeQuietly) {
                try {
                    bodyWriter.close();
                } catch (IOException e) {
                    // Ignored
                }
            } else
                bodyWriter.close();
            bodyWriter = null;
        }
        return this;
    }

    private boolean uncompress = false;
    /**
     * Size of both the buffered input stream and the copy buffer.
     */
    int bufferSize = 8192;
    private BodyWriter bodyWriter;
    private boolean multipart;
    long contentLength = -1;
    private final String method;

    /**
     * Adds up the bytes copied by this request; nothing resets it.
     */
    long totalWritten = 0;

    private String proxyHost;
    private int proxyPort;
    public static final int HTTP_BAD_REQUEST = 400;
    /**
     * 'GET' request method
     */
    public static final String METHOD_GET = "GET";

    private static final String[] EMPTY_ARRAY = new String[0];
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Static, so every request opens its connection through the same factory.
     */
    private static ConnectionFactory CONNECTION_FACTORY = ConnectionFactory.DEFAULT;

    /**
     * Header for content length
     */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    /**
     * Encoding value for compressed content
     */
    public static final String ENCODING_GZIP = "gzip";

    /**
     * Unchecked, so callers need not declare it; the IOException it wraps is kept as the cause.
     */
    public static final class HttpRequestException extends RuntimeException {
        public HttpRequestException(final IOException cause) {
            super(cause);
        }
    }

    // end of line
    private static final String CRLF = "\r\n";
    // multipart boundary
    private static final String BOUNDARY = "00content0boundary00";

    UploadProgress uploadProgress = UploadProgress.NONE;
    DownloadProgress downloadProgress = DownloadProgress.NONE;

    /**
     * Copies in chunks of bufferSize until read returns -1, adding each chunk to totalWritten and
     * notifying both observers once per chunk; the input is then closed through CloseOperation,
     * and only the input, not the output, is closed.
     */
    private void copy(final InputStream input, final OutputStream output)
            throws IOException {
        new CloseOperation<HttpRequest>(input, this.closeQuietly) {

            @Override
            protected HttpRequest execute() throws IOException {
                final byte[] buffer = new byte[bufferSize];
                int read;

                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    totalWritten += read;

                    uploadProgress.onProgress();
                    downloadProgress.onProgress();
                }
                return HttpRequest.this;
            }
        }.call();
    }

    /**
     * Create HTTP connection wrapper for given URL
     *
     * @param url
     * @param method
     * @throws HttpRequestException
     */
    private HttpRequest(final CharSequence url, final String method)
            throws HttpRequestException {
        // The URL is parsed at once, so a malformed one fails in get with a wrapped exception
        // before any connection exists.
        try {
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e);
        }
        this.method = method;
    }

    /**
     * Observer notified while the response body is copied
     */
    public interface UploadProgress {
        UploadProgress NONE = new UploadProgress() {

            @Override
            public void onProgress() {
            }
        };
        void onProgress();
    }

    /**
     * Observer notified while the response body is copied
     */
    public interface DownloadProgress {
        DownloadProgress NONE = new DownloadProgress() {

            @Override
            public void onProgress() {
            }
        };
        void onProgress();
    }

    public static final class BodyWriter extends BufferedOutputStream {

        private CharsetEncoder encoder;

        public BodyWriter writeString(final String value) throws IOException {
            // The encoded buffer's backing array can be longer than the encoded text, so only the
            // bytes up to its limit are written.
            ByteBuffer byteBuffer = encoder.encode(CharBuffer.wrap(value));
            super.write(byteBuffer.array(), 0, byteBuffer.limit());
            return this;
        }

        protected BodyWriter() {
            super(null);
        }
    }

    /**
     * Create a new HTTP URLConnection.
     */
    private HttpURLConnection openConnection() {
        try {
            final HttpURLConnection connection;
            // Uses an HTTP proxy only when a proxy host is set; the request method is applied
            // before the connection is handed out.
            if (this.proxyHost != null)
                connection = CONNECTION_FACTORY.openWithProxy(this.url,
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                                this.proxyHost, this.proxyPort)));
            else
                connection = CONNECTION_FACTORY.open(this.url);
            connection.setRequestMethod(this.method);
            return connection;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    @Override
    public String toString() {
        // Opens the connection if none exists yet, giving for example GET followed by the URL.
        return this.getConnection()
                .getRequestMethod()
                + ' '
                + this.getConnection().getURL();
    }

    /**
     * Creates the connections used by requests
     */
    public interface ConnectionFactory {
        /**
         * Opens connections through URL.openConnection, with or without the given proxy, and casts
         * the result to HttpURLConnection.
         */
        ConnectionFactory DEFAULT = new ConnectionFactory() {
            @Override
            public HttpURLConnection open(URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            @Override
            public HttpURLConnection openWithProxy(URL url, Proxy proxy) throws IOException {
                return (HttpURLConnection) url.openConnection(proxy);
            }
        };

        HttpURLConnection open(URL url) throws IOException;

        HttpURLConnection openWithProxy(URL url, Proxy proxy) throws IOException;
    }
}
