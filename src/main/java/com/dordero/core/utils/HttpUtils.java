/*
 * Provides one shared HTTP client plus helpers that prepare requests and turn responses into
 * Result objects. getHttpClient lazily builds a single pooled, thread-safe client that all callers
 * reuse. setHeaders and the two addCommonParams overloads fill in a request before it runs, taking
 * the SDK ids and keys from PreferencesUtils and the device id from AndroidUtils, so those values
 * must be saved before requests are built. The fromResponse overloads parse a reply with Gson into
 * a caller-chosen Result subclass. On error paths they return a fresh Result that carries a status
 * code instead of throwing, or null if that class cannot be instantiated.
 */
package com.dordero.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dordero.core.Constants;
import com.dordero.core.http.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * The pool holds at most 30 connections in total and at most 10 per host, so no single host
	 * can take the whole pool.
	 */
	private static final int DEFAULT_MAX_CONNECTIONS = 30;
	private static final int DEFAULT_HOST_CONNECTIONS = 10;
	/**
	 * Used both as the connect timeout and as the read timeout: 40 * 1000 ms = 40 s.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 40 * 1000;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 1024 * 8;
	private static final int RETRY_COUNT = 3;
	/**
	 * Built once by getHttpClient and reused afterwards; it is only read or assigned inside that
	 * synchronized method.
	 */
	private static DefaultHttpClient httpClient;

	/**
	 * Being synchronized means two threads that reach this method first at the same moment cannot
	 * both build a client and overwrite each other's pool.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (null == httpClient) {
			final HttpParams params = new BasicHttpParams();

			// A request waits at most 1000 ms for a free pooled connection. With 10 requests to
			// the same host already in flight, an eleventh fails with a pool timeout after 1 s
			// instead of waiting the full 40 s.
			ConnManagerParams.setTimeout(params, 1000L);
			HttpConnectionParams.setConnectionTimeout(params, DEFAULT_SOCKET_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
			ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Redirects are not followed, so a 3xx reply reaches the caller as is; fromResponse
			// then returns a Result with, for example, result_code 302.
			HttpClientParams.setRedirecting(params, false);
			HttpProtocolParams.setUserAgent(params, "android/sdk-20150508_1955");
			HttpConnectionParams.setTcpNoDelay(params, true);
			HttpConnectionParams.setSocketBufferSize(params, DEFAULT_SOCKET_BUFFER_SIZE);

			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// Only http on port 80 and https on port 443 are registered, so URLs with any other
			// scheme cannot be executed by this client.
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
			httpClient = new DefaultHttpClient(manager, params);
			httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
				@Override
				public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
					boolean retry = false;
					// Only a NoHttpResponseException is retried, and only while executionCount is
					// 1, 2 or 3. A fourth consecutive failure returns false, and the exception
					// goes to the caller.
					if (exception instanceof NoHttpResponseException && executionCount <= RETRY_COUNT) {
						LogUtils.i("NoHttpResponseException retry count = " + executionCount);
						retry = true;
					}
					return retry;
				}
			});
		}
		return httpClient;
	}

	/**
	 * setHeader replaces an earlier header of the same name, so calling this twice on one request
	 * does not add duplicates. Authorization is added only when the credential is non-null and
	 * non-empty.
	 */
	public static void setHeaders(HttpRequestBase httpRequestBase, String credential) {
		if (!TextUtils.isEmpty(credential)) {
			httpRequestBase.setHeader("Authorization", credential);
		}

		httpRequestBase.setHeader("User-Agent", "android/sdk-20150508_1955");
		httpRequestBase.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpRequestBase.setHeader("charset", "UTF-8");
	}

	/**
	 * Handles the status code first and the body second. When the reply is not 200 but has a body,
	 * the body is never parsed: a 404 with an HTML page yields a new Result with result_code 404.
	 * A 200 body is parsed directly into resultClazz, either through gzip or as a plain string.
	 * Any failure falls through to the code after the try, which builds an empty Result holding
	 * the status.
	 */
	public static <T extends Result> T fromResponse(final HttpResponse response, Class<T> resultClazz) {
		T result = null;
		HttpEntity entity = null;
		if (null != response) {
			entity = response.getEntity();
		}
		int statusCode = response.getStatusLine().getStatusCode();
		InputStream instream = null;
		GZIPInputStream gzipin = null;
		try {
			if (entity != null) {
				if (statusCode != HttpStatus.SC_OK) {
					result = resultClazz.newInstance();
					result.setResult_code(statusCode);
					return result;
				} else {
					Gson gson = new Gson();
					Header header = response.getFirstHeader("Content-Encoding");
					// The header value is lower-cased before the comparison, so "GZIP" and "Gzip"
					// also take the decompressing path.
					if (header != null && header.getValue().toLowerCase().equals("gzip")) {
						instream = entity.getContent();
						gzipin = new GZIPInputStream(instream);
						InputStreamReader instreamReader = new InputStreamReader(gzipin);
						return gson.fromJson(instreamReader, resultClazz);
					} else {
						// Reads the whole body into memory and logs all of it at debug level
						// before parsing.
						String rs = EntityUtils.toString(entity);
						LogUtils.d("http", "rs = " + rs);
						return gson.fromJson(rs, resultClazz);
					}
				}
			}
		} catch (IllegalStateException e) {
			LogUtils.w("IllegalStateException:" + e.getMessage());
		} catch (IOException e) {
			LogUtils.w("IOException:" + e.getMessage());
		} catch (JsonSyntaxException e) {
			LogUtils.w("JsonSyntaxException:" + e.getMessage());
		} catch (InstantiationException e) {
			LogUtils.w("InstantiationException:" + e.getMessage());
		} catch (IllegalAccessException e) {
			LogUtils.w("IllegalAccessException:" + e.getMessage());
		} finally {
			// Runs on every exit from the try, early returns included. It consumes the entity so
			// its pooled connection can be reused; otherwise each reply could keep one of the 10
			// per-host connections busy.
			if (null != entity) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
			if (null != instream && instream instanceof GZIPInputStream) {
				try {
					instream.close();
				} catch (IOException e) {
				}
			}
			if (null != gzipin && gzipin instanceof GZIPInputStream) {
				try {
					gzipin.close();
				} catch (IOException e) {
				}
			}
		}

		// No entity or parsing failed: return an empty result carrying the status code
		try {
			// Reached when there was no entity or when a parse step threw. For example, a 200
			// reply whose body is malformed JSON logs the JsonSyntaxException and returns an empty
			// Result with result_code 200.
			result = resultClazz.newInstance();
			result.setResult_code(statusCode);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
		}

		// Null only when resultClazz could not be instantiated, for example when it lacks an
		// accessible no-argument constructor.
		return result;
	}

	/**
	 * Parses an already-read body string. Any exception from Gson is replaced by an empty Result
	 * with result_code 0. Code 0 is not a real HTTP status, which lets callers tell a parse
	 * failure apart from a server code.
	 */
	public static <T extends Result> T fromResponse(final String response, Class<T> resultClazz) {
		T result = null;
		Gson gson = new Gson();
		try {
			result = gson.fromJson(response, resultClazz);
		} catch (Exception e) {
			try {
				result = resultClazz.newInstance();
				result.setResult_code(0);
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
			}
		}

		return result;
	}

	/**
	 * Appends five pairs (device id, app id and key, channel id and key) to the end of the list. A
	 * null list is skipped. Calling it twice adds each pair twice, because a List keeps
	 * duplicates.
	 */
	public static void addCommonParams(Context act, List<NameValuePair> params) {
		if (null != params) {
			params.add(new BasicNameValuePair("udid", AndroidUtils.getAndroidId(act)));
			params.add(new BasicNameValuePair("app_id", PreferencesUtils.getAppId(act)));
			params.add(new BasicNameValuePair("app_key", PreferencesUtils.getAppKey(act)));
			params.add(new BasicNameValuePair("channel_id", PreferencesUtils.getChannelId(act)));
			params.add(new BasicNameValuePair("channel_key", PreferencesUtils.getChannelKey(act)));
		}
	}

	/**
	 * Nothing is added when act is null. Each value is sent as a UTF-8 text part. An encoding
	 * failure is only logged, and any parts added before it stay in the entity.
	 */
	public static void addCommonParams(Context act, MultipartEntity mpEntity) {

		try {
			if (act != null) {
				mpEntity.addPart("udid", new StringBody(AndroidUtils.getAndroidId(act), Constants.UTF_8));
				mpEntity.addPart("app_id", new StringBody(PreferencesUtils.getAppId(act), Constants.UTF_8));
				mpEntity.addPart("app_key", new StringBody(PreferencesUtils.getAppKey(act), Constants.UTF_8));
				mpEntity.addPart("channel_id", new StringBody(PreferencesUtils.getChannelId(act), Constants.UTF_8));
				mpEntity.addPart("channel_key", new StringBody(PreferencesUtils.getChannelKey(act), Constants.UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		}
	}

}
