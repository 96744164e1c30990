/*
 * Wraps a javax.net.ssl.TrustManagerFactory, giving back its trust managers as old-style ones
 * whose yes/no checks catch the javax exceptions.
 */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the old JSSE com.sun.net.ssl.TrustManagerFactory (gone from JDK 17): hands on to
 * javax.net.ssl.TrustManagerFactory and gives its X.509 trust managers in the old form.
 */
public class TrustManagerFactory {
  private final javax.net.ssl.TrustManagerFactory factory;

  private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
    this.factory = factory;
  }

  public static String getDefaultAlgorithm() {
    return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
  }

  public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
    return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
  }

  public static TrustManagerFactory getInstance(String algorithm, String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm, provider));
  }

  public void init(KeyStore keyStore) throws KeyStoreException {
    factory.init(keyStore);
  }

  public TrustManager[] getTrustManagers() {
    javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
    TrustManager[] out = new TrustManager[managers.length];
    for (int i = 0; i < managers.length; i++) {
      javax.net.ssl.X509TrustManager tm = (javax.net.ssl.X509TrustManager)managers[i];
      out[i] = new X509TrustManager() {
        public boolean isClientTrusted(X509Certificate[] chain) {
          try {
            // A fixed "UNKNOWN" auth type is sent, and any exception, not just
            // CertificateException, means untrusted.
            tm.checkClientTrusted(chain, "UNKNOWN");
            return true;
          }
          catch (Exception ex) {
            return false;
          }
        }

        public boolean isServerTrusted(X509Certificate[] chain) {
          try {
            tm.checkServerTrusted(chain, "UNKNOWN");
            return true;
          }
          catch (Exception ex) {
            return false;
          }
        }

        public X509Certificate[] getAcceptedIssuers() {
          return tm.getAcceptedIssuers();
        }
      };
    }
    return out;
  }
}
