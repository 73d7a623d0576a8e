/*
 * Apache SSLSocketFactory whose plain and layered socket creation both come from its own TLS
 * SSLContext, which uses a DefaultTrustManager. Everything else, including the setup from the
 * supplied truststore, comes from the parent class.
 */
package com.fenvetix.cashier.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DefaultTrustSocketFactory extends SSLSocketFactory {  
    /**
     * Initialized after super(truststore) returns and before the constructor body runs. A
     * NoSuchAlgorithmException here propagates through the constructor's throws clause.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");  

    public DefaultTrustSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);  

        DefaultTrustManager manager = new DefaultTrustManager(this);  

        // Null key managers and a null SecureRandom fall back to the installed providers'
        // defaults.
        sslContext.init(null, new TrustManager[] {manager}, null);
    }  

    @Override  
    public Socket createSocket() throws IOException {  
        return sslContext.getSocketFactory().createSocket();  
    }

    @Override  
    public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException {  
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);  
    }
}
