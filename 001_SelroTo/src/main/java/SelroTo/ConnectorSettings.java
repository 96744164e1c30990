package SelroTo;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * What a connector is built with: the TLS protocol and providers, the server certificate the user
 * trusts, the client key material and the socket timeout.
 */
class ConnectorSettings {
  String protocol = "TLS";
  String providerName = "";
  String customProvider = "";
  X509Certificate trustedCertificate;
  CertificateSession session;
  int timeout = 60000;

  /**
   * Trusts the server certificate given as PEM text or as the path of a PEM or DER file; null or
   * empty trusts none beyond the system's.
   */
  void setTrustedCertificate(String cert) throws Exception {
    if (StringUtils.isEmpty(cert)) {
      trustedCertificate = null;
      return;
    }
    byte[] data = cert.contains("-----BEGIN") ? ByteUtils.toBytes(cert) : Files.readAllBytes(Path.of(cert));
    trustedCertificate = (X509Certificate)CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(data));
  }
}
