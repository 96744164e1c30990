package SelroTo;

/**
 * The last server certificate a connector saw, as PEM text bytes.
 */
class CertificateHolder {
  final byte[] encoded;

  CertificateHolder(byte[] encoded) {
    this.encoded = encoded;
  }
}
