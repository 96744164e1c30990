package SelroTo;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Client key material a connector offers in a TLS handshake: one key with its alias, subject and
 * chain; as a connector's owner it may also ask for the whole server chain in the reported PEM text.
 */
interface CertificateSession {
  String getAlias();

  String getSubjectName();

  Certificate[] getCertificateChain();

  PrivateKey getPrivateKey();

  boolean isCertificateChainEnabled();
}
