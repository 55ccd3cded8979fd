/*
 * Performs HTTP GET requests with the Apache client, appending URL-encoded query parameters and
 * returning the response entity or its content stream. Another thread can cancel the request
 * through abort. getResponseEntity runs under the instance monitor and publishes the current
 * request under m_Lock. abort takes only m_Lock, so it can interrupt an execute already in
 * progress.
 */
package com.rallavio.lib.util;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHandler {

	private HttpGet		m_HttpGet;
	private HttpClient	m_HttpClient;

	/**
	 * Set by abort and never cleared, so every later getResponseEntity call on this instance
	 * throws.
	 */
	private boolean		m_bAbort	= false;

	private final Object	m_Lock		= new Object();

	public void abort() {
		synchronized(m_Lock) {
			try {
				if(m_HttpGet == null) {
					return;
				}
				if(!m_HttpGet.isAborted()) {
					this.m_HttpGet.abort();
				}
			}
			finally {
				this.m_bAbort = true;
				this.m_HttpGet = null;
				this.m_HttpClient = null;
			}
		}
	}

	public synchronized HttpEntity getResponseEntity(String strURL, NameValuePair... nvp) {
		this.m_HttpClient = new DefaultHttpClient();
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Connect timeout is 5 s and read timeout 10 s. These params are set on the request,
			// not on the client.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);

			List<String> lstParams = new ArrayList<String>();
			for(NameValuePair nameValuePair : nvp) {
				lstParams.add(String.format("%s=%s", nameValuePair.getName(), URLEncoder.encode(nameValuePair.getValue(), "UTF-8")));
			}
			// Example: pairs (q, "a b") and (n, "1") turn the base "/s" into "/s?q=a+b&n=1". With
			// no pairs the URL is unchanged.
			strURL += (lstParams.size() > 0) ? "?" + TextUtils.join("&", lstParams) : "";
			PGUtilLog.i("getResponseEntity.URL : %s", strURL);

			HttpGet httpGet;
			HttpClient httpClient;
			// Copies the request and client into locals under the lock, so abort nulling the
			// fields cannot break the execute call that follows outside it.
			synchronized(m_Lock) {
				if(m_bAbort) {
					throw new Exception("aborted");
				}

				this.m_HttpGet = new HttpGet(strURL);
				this.m_HttpGet.setParams(httpParams);
				httpGet = this.m_HttpGet;
				httpClient = this.m_HttpClient;
			}
			HttpResponse httpResponse = httpClient.execute(httpGet);
			return httpResponse.getEntity();
		}
		catch (Exception e) {
			// Checked exceptions, including the "aborted" one, leave the method unwrapped even
			// though no throws clause declares them.
			throw sneakyThrow(e);
		}
	}

	public InputStream openStream(String strURL, NameValuePair... pairs) {
		try {
			return this.getResponseEntity(strURL, pairs).getContent();
		}
		catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast erases to Throwable, so the original exception is thrown unchanged.
		// The RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
