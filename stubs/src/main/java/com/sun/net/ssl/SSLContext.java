/*
 * Wraps a javax.net.ssl.SSLContext, turning old X.509 key and trust managers into javax.net.ssl
 * adapters in init before passing them on.
 */
package com.sun.net.ssl;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the old JSSE com.sun.net.ssl.SSLContext (gone from JDK 17): hands on to
 * javax.net.ssl.SSLContext, turning the old key and trust managers into javax.net.ssl ones.
 */
public class SSLContext {
  private final javax.net.ssl.SSLContext context;

  private SSLContext(javax.net.ssl.SSLContext context) {
    this.context = context;
  }

  public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
    return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
  }

  public static SSLContext getInstance(String protocol, String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol, provider));
  }

  /** Null arrays keep the platform's defaults, as in javax.net.ssl. */
  public void init(KeyManager[] keys, TrustManager[] trust, SecureRandom random)
      throws KeyManagementException {
    javax.net.ssl.KeyManager[] k = keys == null ? null : new javax.net.ssl.KeyManager[keys.length];
    for (int i = 0; k != null && i < k.length; i++) {
      k[i] = keyManager((X509KeyManager)keys[i]);
    }
    javax.net.ssl.TrustManager[] t = trust == null ? null : new javax.net.ssl.TrustManager[trust.length];
    for (int i = 0; t != null && i < t.length; i++) {
      t[i] = trustManager((X509TrustManager)trust[i]);
    }
    context.init(k, t, random);
  }

  public SSLSocketFactory getSocketFactory() {
    return context.getSocketFactory();
  }

  private static javax.net.ssl.X509KeyManager keyManager(X509KeyManager km) {
    return new javax.net.ssl.X509KeyManager() {
      public String[] getClientAliases(String keyType, Principal[] issuers) {
        return km.getClientAliases(keyType, issuers);
      }

      // The socket is ignored and key types are tried in order, the first non-null alias winning:
      // with RSA then EC, an RSA alias is chosen if one exists.
      public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        for (String keyType : keyTypes) {
          String alias = km.chooseClientAlias(keyType, issuers);
          if (alias != null) {
            return alias;
          }
        }
        return null;
      }

      public String[] getServerAliases(String keyType, Principal[] issuers) {
        return km.getServerAliases(keyType, issuers);
      }

      public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return km.chooseServerAlias(keyType, issuers);
      }

      public X509Certificate[] getCertificateChain(String alias) {
        return km.getCertificateChain(alias);
      }

      public PrivateKey getPrivateKey(String alias) {
        return km.getPrivateKey(alias);
      }
    };
  }

  private static javax.net.ssl.X509TrustManager trustManager(X509TrustManager tm) {
    return new javax.net.ssl.X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!tm.isClientTrusted(chain)) {
          throw new CertificateException("Client certificate is not trusted");
        }
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!tm.isServerTrusted(chain)) {
          throw new CertificateException("Server certificate is not trusted");
        }
      }

      public X509Certificate[] getAcceptedIssuers() {
        return tm.getAcceptedIssuers();
      }
    };
  }
}
