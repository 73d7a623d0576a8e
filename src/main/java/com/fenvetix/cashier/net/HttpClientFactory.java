/*
 * Builds one shared Apache HttpClient on the first call and returns that same client on every
 * later call. Each later call first prunes expired connections and those idle over 60 seconds. The
 * client speaks HTTP/1.1 with UTF-8 over a ThreadSafeClientConnManager, so one instance serves all
 * threads. For https, the PRODUCT environment uses a DefaultTrustSocketFactory, or the library
 * default if that cannot be built; other environments use the library default factory.
 */
package com.fenvetix.cashier.net;

import android.util.Log;

import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.common.Environment2;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {
	
	private static HttpClient client;
	
	public synchronized static HttpClient getHttpClient() {
		if (null == client){
			HttpParams params = new BasicHttpParams(); 
			
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
			HttpProtocolParams.setContentCharset(params, "UTF-8"); 
			HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true); 
			HttpProtocolParams.setUserAgent(params, "PayDesk Mobile/1.0.0.0");
			// Connecting and waiting for data each get 70000 ms. The 1000 ms below bounds how long
			// a request waits for a pooled connection from the manager.
			HttpConnectionParams.setConnectionTimeout(params, 70000); 
			HttpConnectionParams.setSoTimeout(params, 70000);
			ConnManagerParams.setTimeout(params, 1000L); 
			
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			
			SSLSocketFactory factory = SSLSocketFactory.getSocketFactory(); 
			try { 
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType()); 
				// Loading with a null stream and password yields an empty but initialized
				// keystore, which KeyStore requires before use.
				trustStore.load(null, null); 
				factory = new DefaultTrustSocketFactory(trustStore); 
				factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER); 
				// Sets the verifier on the shared default factory, which is the one non-PRODUCT
				// https uses.
				SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier()); 
				
				// Registered inside the try, so if an earlier step throws, plain http on port 80
				// stays unregistered and factory keeps the default assigned above.
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
			} catch (Exception e) { 
				if (AppConfig.debugEnabled)
					Log.e("HtttpUtil", "err", e); 
			} 
			
			Scheme scheHttps = null;
			if (AppConfig.environment != Environment2.PRODUCT)
				scheHttps = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443); 
			else
				scheHttps = new Scheme("https", factory, 443);
			
			schemeRegistry.register(scheHttps);
			
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			
			client = new DefaultHttpClient(manager, params);
		}else{
			// Only reached once the client exists; the pool is trimmed before the same client is
			// handed out again.
			client.getConnectionManager().closeExpiredConnections();
			client.getConnectionManager().closeIdleConnections(60L, TimeUnit.SECONDS);
		}
		
		return client;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
}
