/*
 * Performs HTTP GET and POST calls on Apache HttpClient and returns the reply as a string, as
 * bytes or as an open stream. Most entry points first append a URL-encoded device_info query
 * parameter built by getDeviceInfoParam; getNew, getData and getInputStream request the URL
 * exactly as given. Each call builds a fresh client from the static factories: getHttpClient with
 * 10 s / 60 s defaults, getPostHttpClient with no timeouts, or getSSLHttpClient. The private
 * execute and getData methods unwrap gzip bodies and read them as text. Most network and I/O
 * failures are turned into ErrorMsgException with a fixed message, so callers mainly handle one
 * checked type.
 */
package com.zenvario.readerapi.network;

import android.content.Context;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.util.LogUtil;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ConnectUtil {
	private Context context = null;
	/**
	 * User-Agent sent by clients from getPostHttpClient and getHttpClient; the client from
	 * getSSLHttpClient does not set it.
	 */
	private final static String IPHONE_USERAGENT = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";
	private SystemSettingSharedPreferencesUtils sssp;

	public ConnectUtil(Context context) {
		this.context = context;
		this.sssp = new SystemSettingSharedPreferencesUtils(context);
	}

	public String post(String url, Map<String, String> param) throws ErrorMsgException {
		// device_info is appended before the HttpPost is built, so a URL that the HttpPost
		// constructor rejects as an invalid URI is reported with a fixed message.
		url += getDeviceInfoParam(url);
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(url);
		} catch (Exception e) {
			throw new ErrorMsgException("\u53c2\u6570\u4e0d\u6b63\u786e");
		}

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Each map entry becomes one form pair; a null map throws NullPointerException here,
		// outside any catch.
		for (Map.Entry<String, String> entry : param.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			params.add(new BasicNameValuePair(key, value));
		}

		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(p_entity);
		} catch (UnsupportedEncodingException e) {
		}
		// execute reads the body only for a 200 status line, so a non-200 reply comes back from
		// post as an empty string rather than an exception.
		return execute(getPostHttpClient(url), httpPost);
	}

	
	public String getSSL(String url) throws ErrorMsgException {
		url = url + getDeviceInfoParam(url);
		HttpGet httpGet;
		try {
			// new URI reports a malformed URL as URISyntaxException, which is mapped below; the
			// SSL client is built anew on every call.
			httpGet = new HttpGet(new URI(url));
			HttpResponse response = getSSLHttpClient().execute(httpGet);
			// ErrorMsgException extends ExecutionException, not IOException, so the throws inside
			// this try pass the catches below and reach the caller with their own message.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new ErrorMsgException("\u65e0\u6cd5\u8fde\u63a5");
			} else {
				String value = "";
				HttpEntity entity = response.getEntity();
				// A response with no entity returns "", while an entity whose text is empty
				// throws; EntityUtils.toString uses the Content-Type charset, or the library
				// default when none is given.
				if (entity != null) {
					value = EntityUtils.toString(entity);
					if (value == null || value.length() == 0) {
						throw new ErrorMsgException("\u65e0\u6cd5\u83b7\u53d6\u6570\u636e");
					}
				}
				return value;
			}
		} catch (URISyntaxException e) {
			throw new ErrorMsgException("\u9519\u8bef");
		} catch (ClientProtocolException e) {
			throw new ErrorMsgException("\u9519\u8bef");
		} catch (IOException e) {
			throw new ErrorMsgException("\u9519\u8bef");
		}

	}

	/**
	 * Builds a client with HTTP/1.1, a UTF-8 content charset and a thread-safe connection manager
	 * that sends http to port 80 and https to port 443, using the default SSL socket factory with
	 * browser-compatible hostname checking. If any step throws, a DefaultHttpClient with default
	 * settings is returned, so callers get a client rather than an exception.
	 */
	public static HttpClient getSSLHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	public String getDeviceInfoParam(String url) {
		String strArg = URLEncoder.encode(ReaderApp.getInstance().parseDeviceInfoToJson());
		if (url.indexOf("?") == -1) {
			strArg = "?device_info=" + strArg;
		} else {
			strArg = "&device_info=" + strArg;
		}
		return strArg;
	}

	/**
	 * Appends device_info, logs the full URL and runs the request on the default client (10 s
	 * connect, 60 s socket). An empty body, which execute also returns for non-200 replies,
	 * becomes an error, and any other exception, such as a malformed URL rejected by HttpGet,
	 * becomes a generic network message.
	 */
	public String get(String url) throws ErrorMsgException, IOException {
		url = url + getDeviceInfoParam(url);
		LogUtil.d(ConnectUtil.class, " url = " + url);
		String value = "";
		try {
			HttpGet httpGet = new HttpGet(url);
			value = execute(httpGet);
			if (value == null || value.length() == 0) {
				throw new ErrorMsgException("\u65e0\u6cd5\u83b7\u53d6\u6570\u636e");
			}
		} catch (ErrorMsgException e) {
			// Without this catch, the broader Exception catch below would replace the specific
			// message with the generic one.
			throw new ErrorMsgException(e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
		}

		return value;
	}

	/**
	 * Same flow as get(url), but no device_info parameter is appended.
	 */
	public String getNew(String url) throws ErrorMsgException, IOException {
		LogUtil.d(ConnectUtil.class, " url = " + url);
		String value = "";
		try {
			HttpGet httpGet = new HttpGet(url);
			value = execute(httpGet);
			if (value == null || value.length() == 0) {
				throw new ErrorMsgException("\u65e0\u6cd5\u83b7\u53d6\u6570\u636e");
			}
		} catch (ErrorMsgException e) {
			throw new ErrorMsgException(e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
		}
		return value;
	}

	/**
	 * Timeouts are in milliseconds; a value of 0 or less leaves that timeout unset on the client
	 * instead of applying the 10 s / 60 s defaults.
	 */
	public String get(String url, int connectTimeout, int soTimeout) throws ErrorMsgException, IOException {
		url = url + getDeviceInfoParam(url);
		LogUtil.d(ConnectUtil.class, " url = " + url);
		String value = "";
		try {

			HttpGet httpGet = new HttpGet(url);
			value = execute(httpGet, connectTimeout, soTimeout);
			if (value == null || value.length() == 0) {
				throw new ErrorMsgException("\u65e0\u6cd5\u83b7\u53d6\u6570\u636e");
			}
		} catch (ErrorMsgException e) {
			throw new ErrorMsgException(e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
		}

		return value;
	}

	/**
	 * Decodes with the platform default charset and appends "\n" after every line read, so
	 * "a\r\nb" becomes "a\nb\n" and an empty stream gives "". The input stream is closed in the
	 * finally even when reading fails.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an open stream that the caller must close, using the default-timeout client and no
	 * device_info. A status other than 200 or a missing entity yields null rather than an
	 * exception.
	 */
	public static InputStream getInputStream(String url) throws ErrorMsgException {
		DefaultHttpClient httpClient = getHttpClient(url);
		HttpGet httpGet = new HttpGet(url);
		InputStream is = null;
		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			if (response != null) {
				// Unlike execute, this compares the numeric status code exactly.
				if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String statusCode = response.getStatusLine().toString();
						LogUtil.d(ConnectUtil.class, "statusCode = " + statusCode);
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						// GZIPInputStream reads the gzip header in its constructor, so a body
						// marked gzip that is not gzip fails with an IOException, which is mapped
						// below to the network message.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							String mode = contentEncoding.getValue();
							LogUtil.d(ConnectUtil.class, "it is gzip mode = " + mode);
							is = new GZIPInputStream(entity.getContent());
						} else {
							is = entity.getContent();
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef");
		}
		return is;
	}

	/**
	 * Returns the body as text only for a 200 reply that has an entity; in every other case it
	 * returns "" without throwing and leaves the decision to the caller.
	 */
	private String execute(DefaultHttpClient httpclient, HttpUriRequest request) throws ErrorMsgException {
		String value = "";
		InputStream is = null;
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();

			String statusCode = response.getStatusLine().toString();
			LogUtil.d(ConnectUtil.class, "statusCode = " + statusCode);
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// This is a substring test on the whole status line, for example "HTTP/1.1 200 OK",
			// not a comparison of the status code.
			if (entity != null && response.getStatusLine().toString().contains("200")) {
				is = entity.getContent();
				// gzip is chosen only when Content-Encoding equals "gzip", ignoring case; any
				// other encoding is read as-is.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					String mode = contentEncoding.getValue();
					LogUtil.d(ConnectUtil.class, "it is gzip mode = " + mode);
					is = new GZIPInputStream(is);
				} else {
					if (contentEncoding == null) {
						LogUtil.d(ConnectUtil.class, "contentEncoding == null");
					} else {
						LogUtil.d(ConnectUtil.class, "equalsIgnoreCase isn't gzip mode ");
					}
				}
				// convertStreamToString closes the stream. The close in the finally then has no
				// effect under the Closeable contract, but it still closes the stream when reading
				// fails.
				value = convertStreamToString(is);
			}
		} catch (ConnectTimeoutException e) {
			throw new ErrorMsgException("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (SocketTimeoutException e) {
			throw new ErrorMsgException("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * Builds a new client for the request's own URI with the given timeouts.
	 */
	private String execute(HttpUriRequest httpget, int connectTimeout, int soTimeout) throws ErrorMsgException {
		return this.execute(getHttpClient(httpget.getURI().toString(), connectTimeout, soTimeout), httpget);
	}

	/**
	 * Uses getHttpClient's defaults of 10000 ms to connect and 60000 ms for the socket.
	 */
	private String execute(HttpUriRequest httpget) throws ErrorMsgException {
		return this.execute(getHttpClient(httpget.getURI().toString()), httpget);
	}

	// HttpClient that routes requests through the given proxy; the target host and port are parsed from the URL
	static class DefaultHttpClientSupportedProxy extends DefaultHttpClient {
		DefaultHttpClientSupportedProxy() {
		}

		/**
		 * Host and port parsed by the constructor; it stays null when parsing is skipped, and
		 * isProxy reports exactly that.
		 */
		private HttpHost target = null;

		DefaultHttpClientSupportedProxy(String hostName, HttpHost proxy) {
			if (hostName != null && hostName.length() > 0) {
				String lowerHostName = hostName.toLowerCase();
				int start = 0;
				if (lowerHostName.startsWith("http://"))
					start = 7;

				int end = lowerHostName.indexOf('/', start);

				if (end > -1) {
					int delim = lowerHostName.indexOf(':', start);

					int port = 80;
					// A colon counts only between the host start and the first '/', so a colon in
					// the path or query leaves the port at 80.
					if (delim > -1 && delim <= end && delim >= start) {
						String portStr = lowerHostName.substring(delim + 1, end);
						if (portStr != null && !portStr.equals(""))
							port = Integer.parseInt(portStr);
						end = delim;
					}

					String target = hostName.substring(start, end);
					this.target = new HttpHost(target, port, "http");

					// The proxy becomes the default route only when a target was parsed, so the
					// proxy setting and isProxy agree.
					getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
		}

		public boolean isProxy() {
			return this.target != null;
		}

		public HttpHost getProxyTarget() {
			return this.target;
		}
	}

	/**
	 * With -1 for both timeouts, neither CONNECTION_TIMEOUT nor SO_TIMEOUT is set, so the library
	 * defaults apply.
	 */
	public static DefaultHttpClient getPostHttpClient(String hostName) {
		return getPostHttpClient(hostName, -1, -1);
	}

	/**
	 * Parameters are gathered first and passed to the client constructor: an 8192-byte socket
	 * buffer, redirects followed and the iPhone User-Agent. Only positive timeouts are applied.
	 */
	public static DefaultHttpClient getPostHttpClient(String hostName, int connectTimeout, int soTimeout) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		if (connectTimeout > 0) {
			httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
		}
		if (soTimeout > 0) {
			httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
		}
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpProtocolParams.setUserAgent(httpParameters, IPHONE_USERAGENT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient;
	}

	public static DefaultHttpClient getHttpClient(String hostName) {
		return getHttpClient(hostName, 10000, 60000);
	}

	/**
	 * Settings go into the new client's own params. Non-positive timeouts are left unset, and the
	 * HTTP content charset parameter is also set to UTF-8.
	 */
	public static DefaultHttpClient getHttpClient(String hostName, int connectTimeout, int soTimeout) {
		DefaultHttpClient httpClient = null;
		httpClient = new DefaultHttpClient();
		if (connectTimeout > 0) {
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
		}
		if (soTimeout > 0) {
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
		}
		httpClient.getParams().setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024);
		HttpProtocolParams.setUserAgent(httpClient.getParams(), IPHONE_USERAGENT);
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		return httpClient;
	}

	/**
	 * url is requested as given, with no device_info added. A null result from the private
	 * getData becomes an error.
	 */
	public byte[] getData(String url) throws ErrorMsgException {
		LogUtil.d(ConnectUtil.class, " url = " + url);
		HttpGet httpGet = new HttpGet(url);
		// The client uses the 10 s / 60 s defaults.
		byte[] bytes = getData(getHttpClient(url), httpGet);
		if (bytes == null) {
			throw new ErrorMsgException("\u65e0\u6cd5\u83b7\u53d6\u6570\u636e");
		}
		return bytes;
	}

	/**
	 * Sends the account's tokenId as a header, or GlobalConstants.DEFAULT_TOKENID when that is
	 * null or empty. It then reads a 200 body, gunzipped if needed, as text and returns it
	 * re-encoded as UTF-8. The bytes are therefore the decoded text with each line ending turned
	 * into "\n" and a trailing "\n" added, not the raw response bytes.
	 */
	private byte[] getData(HttpClient httpclient, HttpUriRequest httpget) throws ErrorMsgException {
		InputStream is = null;
		try {
			String tokenId = ReaderApp.getInstance().getAccountUtil().getTokenId();
        	if (tokenId == null || tokenId.length() <= 0) {
        		tokenId = GlobalConstants.DEFAULT_TOKENID;
        	}
			httpget.setHeader("tokenId", tokenId);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String statusCode = response.getStatusLine().toString();
			LogUtil.d(ConnectUtil.class, "statusCode = " + statusCode);
			Header contentEncoding = response.getFirstHeader("Content-Encoding");

			// Same substring test on the status line as in execute.
			if (entity != null && response.getStatusLine().toString().contains("200")) {
				is = entity.getContent();
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				} else {
					if (contentEncoding == null) {
						LogUtil.d(ConnectUtil.class, "contentEncoding == null");
					} else {
						LogUtil.d(ConnectUtil.class, "equalsIgnoreCase isn't gzip mode ");
					}
				}
			} else {
				// ErrorMsgException is an Exception, so the last catch below intercepts this
				// throw, prints its trace and throws a new error with that catch's message.
				throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef\u3001\u7a0d\u5019\u91cd\u8bd5");
			}

			if (is != null) {
				String body = convertStreamToString(is);
				if (body != null) {
					return body.getBytes("utf-8");
				}
			}
		} catch (SocketTimeoutException e) {
			throw new ErrorMsgException("\u8fde\u63a5\u8d85\u65f6\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (UnknownHostException e) {// 当网络断开时抛出该异常
			e.printStackTrace();
			throw new ErrorMsgException("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorMsgException("\u7f51\u7edc\u9519\u8bef\u3001\u7a0d\u5019\u91cd\u8bd5.");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when no content stream was obtained; the public getData turns this null
		// into an error.
		return null;
	}

}
