package com.sun.net.ssl;

import java.security.cert.X509Certificate;

/**
 * Stand-in for the old JSSE com.sun.net.ssl.X509TrustManager (gone from JDK 17): yes/no answers
 * where javax.net.ssl.X509TrustManager throws; {@link SSLContext} and {@link TrustManagerFactory}
 * hand on between the two.
 */
public interface X509TrustManager extends TrustManager {
  boolean isClientTrusted(X509Certificate[] chain);

  boolean isServerTrusted(X509Certificate[] chain);

  X509Certificate[] getAcceptedIssuers();
}
