/*
 * X509TrustManager that hands every client and server chain check to the platform's default X509
 * trust manager, fetched anew on each call from a TrustManagerFactory for the default algorithm.
 * DefaultTrustSocketFactory installs it as the only trust manager of its TLS context. Failures
 * while setting up that manager surface as CertificateException, so the check fails rather than
 * passing.
 */
package com.fenvetix.cashier.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class DefaultTrustManager implements X509TrustManager { 
	
	/**
	 * The socket factory that created this manager.
	 */
	final DefaultTrustSocketFactory owner;  

    DefaultTrustManager(DefaultTrustSocketFactory factory) {  
        owner = factory;  
    }

    @Override  
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
        systemTrustManager().checkClientTrusted(chain, authType);
    }

    @Override  
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
        systemTrustManager().checkServerTrusted(chain, authType);
    }

    @Override  
    public X509Certificate[] getAcceptedIssuers() {  
        return null;  
    }

    // Platform trust manager backed by the system CA store
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory offers is used. If it offers none, the loop
            // falls through to the exception below.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }
}
