package SelroTo;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Client key material a connector offers in a TLS handshake: one key with its alias, subject and
 * chain; as a connector's owner it may also ask for the whole server chain in the reported PEM text.
 */
class CertificateSession {
  private final String alias;
  private final String subjectName;
  private final Certificate[] chain;
  private final PrivateKey privateKey;
  private final boolean chainEnabled;

  CertificateSession(String alias, String subjectName, Certificate[] chain, PrivateKey privateKey,
      boolean chainEnabled) {
    this.alias = alias;
    this.subjectName = subjectName;
    this.chain = chain;
    this.privateKey = privateKey;
    this.chainEnabled = chainEnabled;
  }

  String getAlias() {
    return alias;
  }

  String getSubjectName() {
    return subjectName;
  }

  Certificate[] getCertificateChain() {
    return chain;
  }

  PrivateKey getPrivateKey() {
    return privateKey;
  }

  boolean isCertificateChainEnabled() {
    return chainEnabled;
  }
}
