package com.sun.net.ssl;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the old JSSE com.sun.net.ssl.X509KeyManager (gone from JDK 17); {@link SSLContext}
 * hands it on as a javax.net.ssl.X509KeyManager.
 */
public interface X509KeyManager extends KeyManager {
  String[] getClientAliases(String keyType, Principal[] issuers);

  String chooseClientAlias(String keyType, Principal[] issuers);

  String[] getServerAliases(String keyType, Principal[] issuers);

  String chooseServerAlias(String keyType, Principal[] issuers);

  X509Certificate[] getCertificateChain(String alias);

  PrivateKey getPrivateKey(String alias);
}
