/*
 * Downloads the body of a URL as bytes with one Apache HttpClient. The client is created on the
 * first download and shares a thread-safe connection pool across threads. shutdown closes the pool
 * and clears the client, and the next download builds a new one. Only a 200 response returns
 * bytes; any other status or any exception returns null, which AdManager treats as a failed
 * download.
 */
package com.obdatra.game.lib;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpImageDownloader {
    
    private static HttpClient httpClient = null;
    /**
     * The synchronized static method locks the same class monitor as the block in download, so
     * shutting down and creating the client never overlap.
     */
    public static synchronized void shutdown() {
		if (httpClient != null) {
			ClientConnectionManager manager = httpClient.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
			httpClient = null;
		}
	}
    
    public static byte[] download(String url) {
		
        HttpGet getRequest = null;
        try {
        	// A malformed URL makes this constructor throw IllegalArgumentException, which the
        	// final catch turns into a null result.
        	getRequest = new HttpGet(url);
        	
        	// 初始化httpClient
        	// One client for all threads: a second one would never be shut down
        	synchronized (HttpImageDownloader.class) {
	        	if (httpClient == null) {
	        		HttpParams httpParams = new BasicHttpParams();
					HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
					// All three are in milliseconds: 4000 to get a pooled connection, 5000 to
					// connect and 6000 to wait for data.
					ConnManagerParams.setTimeout(httpParams, 4000);
					HttpConnectionParams.setSoTimeout(httpParams, 6000);
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				
					ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
				
	        		httpClient = new DefaultHttpClient(connectionManager, httpParams);
	        	}
        	}
            // The request runs outside the lock, so downloads on different threads run at the same
            // time through the pool.
            HttpResponse httpResponse = httpClient.execute(getRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Reading the whole entity consumes the response, which lets its connection go
                // back to the pool.
                return EntityUtils.toByteArray(httpResponse.getEntity());
            } else {
            	// Aborting without reading the body frees the connection after a non-200 status.
            	getRequest.abort();
            }
        } catch (ClientProtocolException e) {
			Log.w("DHttpClient", "Http Download Image clientProtocolException:" + url);
		} catch (IOException e) {
			Log.w("DHttpClient", "Http Download Image Connection failed:" + url);
		} catch (Exception e) {
			Log.w("DHttpClient", "Http Download Image exception:" + url);
		}
        return null;
    }
	
    
}
