/*
 * Builds and runs GET requests over HttpURLConnection and reads the response into a string. get
 * only parses the URL. getConnection opens the connection lazily through the shared static
 * connectionFactory, using a proxy when proxyHost is set, and keeps it for the life of the
 * request. Calls that read the status or headers first close any pending request output through
 * closeOutput. body reads inside a CloseOperation, whose Operation base runs the read and then
 * closes the stream, and IOExceptions reach callers as the unchecked HttpRequestException.
 */
package com.evvavik.alqalam.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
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

public final class HttpRequest {
	public static final class RequestWriter extends BufferedOutputStream {

		private CharsetEncoder	encoder;

		/**
		 * The encoded buffer's backing array can be longer than its content, so only bytes up to
		 * limit are written; returns itself for chaining.
		 */
		public final RequestWriter write(final String chunk)
				throws IOException {

			ByteBuffer bytes = encoder.encode(CharBuffer.wrap(chunk));
			super.write(bytes.array(), 0, bytes.limit());

			return this;
		}

		protected RequestWriter() {
			super(null);
		}

	}

	public interface ChunkListener {
		/**
		 * Default listeners let body call onChunk and onProgress without null checks; closeOutput
		 * resets chunkListener to this one.
		 */
		public static ChunkListener	NO_OP	= new ChunkListener() {
												@Override
												public void onChunk() {

												}
											};

		public void onChunk();
	}

	public interface ProgressListener {

		public static ProgressListener	NO_OP	= new ProgressListener() {
													@Override
													public void onProgress(
															long progresss) {
													}
												};

		public void onProgress(long progresss);
	}

	public static final class HttpRequestException extends RuntimeException {

		public HttpRequestException(final IOException cause) {
			super(cause);
		}

	}

	public interface ConnectionFactory {

		public HttpURLConnection open(final URL url) throws IOException;

		public HttpURLConnection openWithProxy(final URL url, final Proxy proxy)
				throws IOException;

		/**
		 * Casts whatever URL.openConnection returns, so a URL whose handler gives no
		 * HttpURLConnection fails with ClassCastException.
		 */
		ConnectionFactory	DEFAULT	= new ConnectionFactory() {

										@Override
										public final HttpURLConnection open(
												final URL url)
														throws IOException {
											return (HttpURLConnection) url
													.openConnection();

										}

										@Override
										public final HttpURLConnection openWithProxy(
												final URL url, final Proxy proxy)
														throws IOException {
											return (HttpURLConnection) url
													.openConnection(proxy);

										}
									};
	}

	private RequestWriter					outputStream;
	private boolean							multipart;
	/**
	 * Null until the first getConnection call, which then keeps the opened connection for every
	 * later call.
	 */
	private HttpURLConnection				connection						= null;
	private final URL						url;
	private final String					method;
	private String							proxyHost;
	private int								proxyPort;
	private boolean							ignoreCloseExceptions			= true;
	private boolean							decompress						= false;
	int												bufferSize						= 8192;
	long												contentLength					= -1L;
	/**
	 * Running count of body bytes read, never reset, so repeated body calls report cumulative
	 * progress.
	 */
	long												totalWritten					= 0;

	ChunkListener								chunkListener					= ChunkListener.NO_OP;
	ProgressListener							progressListener				= ProgressListener.NO_OP;

	private static final String[]	EMPTY						= new String[0];

	/**
	 * Static, so every request opens connections through the same factory.
	 */
	private static ConnectionFactory	connectionFactory			= ConnectionFactory.DEFAULT;

	public static HttpRequest get(CharSequence url) throws HttpRequestException {

		return new HttpRequest(url, "GET");
	}

	/**
	 * A malformed URL surfaces as HttpRequestException; nothing is connected yet.
	 */
	private HttpRequest(final CharSequence baseUrl, final String method)
			throws HttpRequestException {
		try {
			this.url = new URL(baseUrl.toString());

		} catch (MalformedURLException e) {
			throw new HttpRequestException(e);
		}
		this.method = method;
	}

	public final void setProgressListener(
			final ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	private HttpURLConnection openConnection() {
		HttpURLConnection connection = null;
		try {
			if (proxyHost != null)
				connection = connectionFactory.openWithProxy(url, new Proxy(
						Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, proxyPort)));
			else
				connection = connectionFactory.open(url);

			connection.setRequestMethod(method);

		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
		return connection;
	}

	@Override
	public final String toString() {

		return getConnection().getRequestMethod() + " "
				+ getConnection().getURL();

	}

	private HttpURLConnection getConnection() {
		if (connection == null)
			connection = openConnection();
		return connection;

	}

	/**
	 * Closing pending output first finishes any request body before the status is read.
	 */
	private int getResponseCode() throws HttpRequestException {
		try {
			closeOutput();
			return getConnection().getResponseCode();
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}

	public final String body(final String charset) throws HttpRequestException {
		ByteArrayOutputStream output;
		// A positive Content-Length presizes the buffer, so 5000 gives a 5000-byte initial
		// capacity; a missing or unparsable header yields -1 and the default size.
		final int length = contentLength();
		if (length > 0) {
			output = new ByteArrayOutputStream(length);
		} else
			output = new ByteArrayOutputStream();
		try {
			final InputStream ins = new BufferedInputStream(
					getInputStream(), bufferSize);

			// The read loop runs inside a CloseOperation, so ins is closed afterwards, with close
			// errors ignored while ignoreCloseExceptions is true.
			new CloseOperation<HttpRequest>(ins, ignoreCloseExceptions) {

				@Override
				public HttpRequest execute() throws IOException {
					byte[] buffer = new byte[bufferSize];
					for (;;) {
						int read = ins.read(buffer);
						if (read == -1)
							break;
						output.write(buffer, 0, read);
						totalWritten = totalWritten + read;
						chunkListener.onChunk();
						progressListener.onProgress(totalWritten);
					}
					return HttpRequest.this;

				}
			}.call();

			// A null or empty charset falls back to UTF-8; an unknown name raises
			// UnsupportedEncodingException, which is rewrapped below.
			return output.toString(charset == null || charset.length() <= 0 ? "UTF-8"
					: charset);

		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}

	private InputStream getInputStream() throws HttpRequestException {
		InputStream input;
		// A status below 400 reads the normal stream. For 400 and above the error stream is used,
		// then the normal stream. If that also fails, the error is rethrown only when
		// Content-Length is positive, so a 404 with no body and no length gives an empty body.
		if (getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
			try {
				input = getConnection().getInputStream();
			} catch (IOException e) {
				throw new HttpRequestException(e);
			}
		} else {
			input = getConnection().getErrorStream();
			if (input == null)
				try {

					input = getConnection().getInputStream();
				} catch (IOException e) {

					if (contentLength() > 0)
						throw new HttpRequestException(e);
					else
						input = new ByteArrayInputStream(new byte[0]);
				}

		}
		// Gzip unwrapping happens only when decompress is set and Content-Encoding is exactly
		// gzip.
		if (decompress && "gzip".equals(header("Content-Encoding")))
			try {
				input = new GZIPInputStream(input);
			} catch (IOException e) {
				throw new HttpRequestException(e);
			}

		return input;
	}

	/**
	 * Each entry replaces earlier values for that name; request properties cannot change after
	 * connecting, so call this before anything reads the response.
	 */
	public final HttpRequest headers(final Map<String, String> headers) {
		if (!headers.isEmpty())
			for (Map.Entry<String, String> header : headers.entrySet()) {
				String name = header.getKey();
				String value = header.getValue();
				getConnection().setRequestProperty(name, value);

			}

		return this;
	}

	/**
	 * Reading a header connects if needed; the result is null when the header is absent.
	 */
	private String header(final String name) throws HttpRequestException {
		closeOutputQuietly();
		String value = getConnection().getHeaderField(name);
		return value;

	}

	public final String parameter(final String headerName,
			final String paramName) {
		String header = header(headerName);
		return extractParameter(header, paramName);
	}

	/**
	 * Looks only past the first ';' and scans the ';'-separated segments for a name equal to
	 * paramName after trimming, case-sensitively. For text/html; charset="utf-8" and charset, the
	 * segment name trims to charset and the value "utf-8" is unquoted to utf-8. A value of length
	 * 2 or less keeps its quotes, an empty value keeps the scan going, and a header with no ';' or
	 * whose first ';' is its last character gives null.
	 */
	private static String extractParameter(final String header,
			final String paramName) {
		String result = null;
		if (header != null && header.length() != 0) {
			int headerLength = header.length();
			int start = header.indexOf(';') + 1;
			if (start != 0 && start != headerLength) {
				int end = header.indexOf(';', start);
				if (end == -1)
					end = headerLength;

				while (start < end) {
					int nameEnd = header.indexOf('=', start);
					if (nameEnd != -1 && nameEnd < end && paramName.equals(
							header.substring(start, nameEnd).trim())) {
						String paramValue = header
								.substring(nameEnd + 1, end).trim();
						int valueLength = paramValue.length();
						if (valueLength != 0) {
							if (valueLength > 2
									&& '"' == paramValue.charAt(0)
									&& '"' == paramValue
											.charAt(valueLength
													- 1))
								result = paramValue.substring(1,
										valueLength - 1);
							else
								result = paramValue;
							break;
						}
					}
					start = end + 1;
					end = header.indexOf(';', start);
					if (end == -1) {
						end = headerLength;
					}
				}

			}
		}

		return result;
	}

	public final int contentLength() {
		closeOutputQuietly();
		return getConnection().getHeaderFieldInt("Content-Length", -1);
	}

	/**
	 * Besides closing, writes the multipart closing boundary when multipart is set, and clears
	 * outputStream so a second call only resets chunkListener.
	 */
	private HttpRequest closeOutput() throws IOException {
		chunkListener = ChunkListener.NO_OP;
		if (outputStream != null) {
			if (multipart)
				outputStream.write("\r\n--00content0boundary00--\r\n");

			if (ignoreCloseExceptions)
				try {
					outputStream.close();
				} catch (IOException ignored) {
					// Ignored
				}
			else
				outputStream.close();

			outputStream = null;
		}
		return this;
	}

	private HttpRequest closeOutputQuietly() throws HttpRequestException {
		try {
			return closeOutput();
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}

	/**
	 * Runs execute and then cleanup, turning any IOException from either into
	 * HttpRequestException.
	 */
	protected static abstract class Operation<V> implements Callable<V> {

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
				// a failing cleanup only surfaces when no request error is already on its way
				try {
					cleanup();
				} catch (IOException e) {
					if (!thrown)
						throw new HttpRequestException(e);
				}
			}
		}

		protected abstract V execute()
				throws HttpRequestException, IOException;

		protected abstract void cleanup() throws IOException;

	}

	protected static abstract class CloseOperation<V>
			extends Operation<V> {

		private final Closeable		closeable;

		private final boolean		closeQuietly;

		protected CloseOperation(final Closeable closeable,
				final boolean closeQuietly) {
			this.closeable = closeable;
			this.closeQuietly = closeQuietly;
		}

		@Override
		protected final void cleanup() throws IOException {
			// Flush errors always propagate; closeQuietly only swallows errors from close itself.
			if (closeable instanceof Flushable)
				((Flushable) closeable).flush();
			if (closeQuietly)
				try {
					closeable.close();
				} catch (final IOException e) {

				}
			else
				closeable.close();

		}

	}
}
