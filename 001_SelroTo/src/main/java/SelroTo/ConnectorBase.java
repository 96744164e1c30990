package SelroTo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.SSLSocket;

/**
 * Base of the socket connectors: opens a plain socket and, for TLS, has the subclass wrap it; keeps
 * the settings, the first error met and what is known of the server's certificate.
 */
abstract class ConnectorBase {
  protected final Object lock = new Object();
  protected final Object owner;
  protected String protocol;
  protected String providerName;
  protected String customProvider;
  protected String defaultAlgorithm = "PKIX";
  protected String algorithmName = defaultAlgorithm;
  protected CertificateSession session;
  protected X509Certificate trustedCertificate;
  protected CertificateHolder certificateHolder;
  protected SSLSocket sslSocket;
  private final int timeout;
  private ConnectorException error;
  private String serverCertificateInfo;

  ConnectorBase(ConnectorSettings settings, Object listener) throws Exception {
    protocol = settings.protocol;
    providerName = settings.providerName;
    customProvider = settings.customProvider;
    session = settings.session;
    trustedCertificate = settings.trustedCertificate;
    timeout = settings.timeout;
    owner = listener;
  }

  protected abstract void initKeyManagers();

  protected abstract void initTrustManagers() throws ConnectorException;

  protected abstract void resetContext();

  protected abstract Object getContext();

  protected abstract void setContext(Object context);

  protected abstract void wrapSocket(Socket socket, String serverName, Object sslSession, boolean autoClose)
      throws ConnectorException;

  /**
   * Opens a socket to host:port; with ssl, wraps it and completes the handshake, so a server
   * certificate that is not trusted fails here.
   */
  Socket connect(String host, int port, boolean ssl) throws ConnectorException {
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host, port), timeout);
      socket.setSoTimeout(timeout);
      if (!ssl) {
        return socket;
      }
      wrapSocket(socket, host, null, true);
      sslSocket.startHandshake();
      finish();
      return sslSocket;
    }
    catch (IOException | ConnectorException ex) {
      try {
        socket.close();
      }
      catch (IOException ignored) {
        // the first error is the one reported
      }
      throw new ConnectorException(0, ExceptionText.of(ex)
          + (serverCertificateInfo == null ? "" : " (" + serverCertificateInfo + ")"));
    }
  }

  /** The certificate as PEM text. */
  protected String formatCertificate(X509Certificate cert) {
    try {
      return "-----BEGIN CERTIFICATE-----\r\n"
          + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
          + "\r\n-----END CERTIFICATE-----";
    }
    catch (CertificateEncodingException ex) {
      setError(new ConnectorException(ex));
      return "";
    }
  }

  /** Records what was decided about the server's certificate. */
  protected void notifyServerCertificate(byte[] pem, String subject, String issuer, String info,
      boolean[] trusted) {
    serverCertificateInfo = info + ": " + subject;
    log(serverCertificateInfo);
  }

  /** Records what was decided about a client's certificate. */
  protected void notifyCertificate(byte[] pem, String subject, String issuer, String info, boolean[] trusted) {
    log(info + ": " + subject);
  }

  /** Keeps the first error; {@link #finish} throws it. */
  protected void setError(ConnectorException ex) {
    synchronized (lock) {
      if (error == null) {
        error = ex;
      }
    }
  }

  /** Throws the error recorded since the last call, if any. */
  protected void finish() throws ConnectorException {
    ConnectorException ex;
    synchronized (lock) {
      ex = error;
      error = null;
    }
    if (ex != null) {
      throw ex;
    }
  }

  protected void log(String message) {
    System.getLogger(ConnectorBase.class.getName()).log(System.Logger.Level.DEBUG, message);
  }
}
