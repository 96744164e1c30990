package SelroTo;

import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509KeyManager;
import com.sun.net.ssl.X509TrustManager;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

/**
 * Connector that implements SSL support using the com.sun.net.ssl (JSSE) API.
 */
class SslSocketConnector extends ConnectorBase {

  private SSLContext sslContext;
  private KeyManager[] keyManagers;
  private X509TrustManager[] trustManagers;

  /**
   * Both setup steps below discard their exceptions, so construction fails only if the base
   * constructor throws.
   */
  SslSocketConnector(ConnectorSettings settings, Object listener)
      throws Exception {
    super(settings, listener);

    try {
      // The trust algorithm starts as the platform's default TrustManagerFactory algorithm. If the
      // lookup throws, the values set by the base class stay.
      defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
      algorithmName = defaultAlgorithm;
    }
    catch (Exception ex) {
      // ignored
    }

    try {
      // This context is only created and initialized, then dropped. Any failure is ignored, and
      // the real context is built in wrapSocket.
      SSLContext ctx = SSLContext.getInstance(protocol);
      ctx.init(null, null, null);
    }
    catch (Exception ex) {
      // ignored
    }
  }

  /***************************************************************************
   * Initialization Methods.
   ***************************************************************************/

  /**
   * Initializes the array of key managers to be used.
   */
  @Override
  protected void initKeyManagers() {
    // Key managers are installed only while a session supplies key material. Otherwise the field
    // stays null, and wrapSocket will try to build them again.
    if (session != null) {
      keyManagers = new X509KeyManager[] { new KeyManagerWrapper() };
    }
    else {
      keyManagers = null;
    }
  }

  /**
   * Initializes the array of trust managers to be used.
   */
  @Override
  protected void initTrustManagers() throws ConnectorException {
    try {
      // Cleared first so that a failure below leaves the field null, and the next new context
      // calls this method again.
      trustManagers = null;

      TrustManagerFactory f;
      // An empty provider name uses the platform's provider lookup. A named provider must be
      // installed, or getInstance throws.
      if (providerName.length() == 0) {
        f = TrustManagerFactory.getInstance(algorithmName);
      }
      else {
        f = TrustManagerFactory.getInstance(algorithmName, providerName);
      }
      // A null KeyStore makes the factory fall back to the platform's default trust material.
      f.init((KeyStore)null);
      TrustManager[] managers = f.getTrustManagers();

      trustManagers = new X509TrustManager[managers.length];
      for (int i = 0; i < managers.length; i++) {
        // Every manager returned is assumed to be an X509TrustManager. Any other type fails the
        // cast, which is rethrown as a ConnectorException.
        trustManagers[i] = new TrustManagerWrapper((X509TrustManager)managers[i]);
      }
    }
    catch (Exception ex) {
      throw new ConnectorException(ex);
    }
  }

  /**
   * Class TrustManagerWrapper wraps trust managers so that connector
   * events with certificate info are raised whenever a certificate is
   * checked.
   */
  class TrustManagerWrapper implements X509TrustManager {
    private X509TrustManager trustManager;

    /**
     * Creates a new TrustManagerWrapper.
     *
     * @param trustManager the X509TrustManager to wrap.
     */
    public TrustManagerWrapper(X509TrustManager trustManager) {
      this.trustManager = trustManager;
    }

    /**
     * Asks the wrapped trust manager whether the peer certificate chain is
     * trusted, accepts a server certificate the user trusts and reports the
     * result.
     *
     * @param chain the peer certificate chain.
     * @param isServer true if the certificate is a server certificate.
     *
     * @return true if the certificate is trusted.
     */
    private boolean checkCertificate(X509Certificate[] chain,
        boolean isServer) {

      String info;
      // The trust result sits in a one-element array so the notify calls can change it. The value
      // left after notification is what gets returned.
      boolean[] trusted = {false};

      if (isServer) {
        trusted[0] = trustManager.isServerTrusted(chain);
      }
      else {
        trusted[0] = trustManager.isClientTrusted(chain);
      }

      info = trusted[0] ? 
          "Certificate is trusted by the system" : 
          "Certificate is not trusted by the system";
      
      String pems = "";
      String subject = "";
      String issuer = "";

      // With a null or empty chain, the subject, issuer and PEM text stay empty, and the
      // user-trust override is skipped.
      if (chain != null && chain.length > 0) {
        pems = formatCertificate(chain[0]);

        subject = chain[0].getSubjectDN().toString();
        issuer = chain[0].getIssuerDN().toString();

        // A server chain the system rejects is still accepted when its first certificate equals
        // trustedCertificate. Only that first certificate is compared.
        if (isServer && !trusted[0]) {
          X509Certificate cert = chain[0];

          if (cert.equals(trustedCertificate)) {
            info = "Certificate is trusted by the user";
            trusted[0] = true;
          }
        }

        // The PEM text holds only the first certificate unless the owner is a CertificateSession
        // with chain output enabled. In that case each further certificate is appended after a
        // CRLF.
        if (owner instanceof CertificateSession &&
            ((CertificateSession)owner).isCertificateChainEnabled()) {

          for (int i = 1; i < chain.length; i++) {
            pems = pems + "\r\n" + formatCertificate(chain[i]);
          }
        }
      }

      byte[] raw = ByteUtils.toBytes(pems);
      if (isServer) {
        // store the server certificate.
        certificateHolder = new CertificateHolder(raw);
        // The listener receives the raw PEM bytes and the mutable trust flag, so it can override
        // the decision.
        notifyServerCertificate(raw, subject, issuer, info, trusted);
      }
      else {
        notifyCertificate(raw, subject, issuer, info, trusted);
      }

      return trusted[0];
    }

    /**
     * Checks whether the peer certificate chain is trusted for server
     * authentication.
     *
     * @param chain the peer certificate chain.
     *
     * @return true if the certificate is trusted.
     */
    public boolean isServerTrusted(X509Certificate[] chain) {
      return checkCertificate(chain, true);
    }

    /**
     * Checks whether the peer certificate chain is trusted for client
     * authentication.
     *
     * @param chain the peer certificate chain.
     *
     * @return true if the certificate is trusted.
     */
    public boolean isClientTrusted(X509Certificate[] chain) {
      return checkCertificate(chain, false);
    }

    /**
     * Return an array of certificate authority certificates which are
     * trusted for authenticating peers.
     *
     * @return the accepted issuers of the wrapped trust manager.
     */
    public X509Certificate[] getAcceptedIssuers() {
      return trustManager.getAcceptedIssuers();
    }

  }

  /**
   * Class KeyManagerWrapper wraps key managers so that the connector
   * might lookup private keys and certificates from its session.
   */
  class KeyManagerWrapper implements X509KeyManager {

    /**
     * Choose an alias to authenticate the client side of an SSL connection
     * given the public key type and the list of certificate authority
     * certificates acceptable to it.
     *
     * @param keyType the key algorithm type name.
     * @param issuers the list of acceptable CA issuer subject names.
     *
     * @return the alias name for the desired key.
     */
    public String chooseClientAlias(String keyType, Principal[] issuers) {
      // An alias is returned only when the session's subject name ends with the requested key
      // type. Otherwise null means no key is offered for that type.
      synchronized (lock) {
        return session != null &&
            session.getSubjectName().endsWith(keyType) ?
                session.getAlias() : null;
      }
    }

    /**
     * Choose an alias to authenticate the server side of an SSL connection
     * given the public key type and the list of certificate authority
     * certificates acceptable to it.
     *
     * @param keyType the key algorithm type name.
     * @param issuers the list of acceptable CA issuer subject names.
     *
     * @return the alias name for the desired key.
     */
    public String chooseServerAlias(String keyType, Principal[] issuers) {
      synchronized (lock) {
        return session != null &&
            session.getSubjectName().endsWith(keyType) ?
                session.getAlias() : null;
      }
    }

    /**
     * Return the certificate chain associated with the given alias.
     *
     * @param alias the alias name.
     *
     * @return the certificate chain or null if an error occurred.
     */
    public X509Certificate[] getCertificateChain(String alias) {
      X509Certificate[] cchain = null;
      try {
        // With no session or no chain, an empty array is returned. Null is returned only after an
        // error, such as a certificate that is not an X509Certificate.
        Certificate[] chain = session != null ?
            session.getCertificateChain() : null;
        cchain = new X509Certificate[chain == null ? 0 : chain.length];
        for (int i = 0; i < cchain.length; i++) {
          cchain[i] = (X509Certificate)chain[i];
        }
      }
      catch (Exception ex) {
        setError(new ConnectorException(ex));
        cchain = null;
      }

      return cchain;
    }

    /**
     * Get the matching aliases for authenticating the client side of a secure
     * socket.
     *
     * @param keyType the key algorithm type name(s).
     * @param issuers the list of acceptable CA issuer subject names.
     *
     * @return always null.
     */
    public String[] getClientAliases(String keyType, Principal[] issuers) {
      return null;
    }

    /**
     * Return the key associated with the given alias.
     *
     * @param alias the alias name.
     *
     * @return the requested key or null if one cannot be found.
     */
    public PrivateKey getPrivateKey(String alias) {
      try {
        // Errors are recorded on the connector rather than thrown, so the handshake sees a null
        // key.
        return session != null ? session.getPrivateKey() : null;
      }
      catch (Exception ex) {
        setError(new ConnectorException(ex));
      }

      return null;
    }

    /**
     * Get the matching aliases for authenticating the server side of a secure
     * socket.
     *
     * @param keyType the key algorithm type name(s).
     * @param issuers the list of acceptable CA issuer subject names.
     *
     * @return always null.
     */
    public String[] getServerAliases(String keyType, Principal[] issuers) {
      return null;
    }

  }

  /***************************************************************************
   * Wrapping Methods.
   ***************************************************************************/

  /**
   * Forces the connector to reset its ssl context for the next initial
   * negotiation.
   */
  @Override
  protected void resetContext() {
    // With the context cleared, the next wrapSocket builds and initializes a new one.
    sslContext = null;
  }

  /**
   * Gets the ssl context associated with the connector, if any.
   */
  @Override
  protected Object getContext() {
    return sslContext;
  }

  /**
   * Sets the ssl context associated with the connector.
   */
  @Override
  protected void setContext(Object context) {
    sslContext = (SSLContext)context;
  }

  /**
   * Wraps a socket in an SSL socket.
   *
   * @param socket the socket to be wrapped.
   * @param serverName a valid hostname for an SSL server.
   * @param sslSession a previous ssl session; when null a new ssl context
   *                   is created.
   * @param autoClose true if the wrapped socket must close the underlying
   *                  socket when closed.
   */
  @Override
  protected void wrapSocket(Socket socket, String serverName,
      Object sslSession, boolean autoClose) throws ConnectorException {

    try {
      // create an SSL context if needed.
      if (sslSession == null || sslContext == null) {

        // create the SSL context.
        if (customProvider.length() == 0 || customProvider.equals("*")) {
          // An empty custom provider or "*" uses the platform's provider lookup for the protocol.
          sslContext = SSLContext.getInstance(protocol);
        }
        else {
          sslContext = SSLContext.getInstance(protocol, customProvider);
        }

        // Managers are built lazily, and any existing array is reused for every later context.
        if (keyManagers == null) {
          initKeyManagers();
        }
        if (trustManagers == null) {
          initTrustManagers();
        }

        // initialize the context.
        sslContext.init(keyManagers, trustManagers, null);
      }

      // ensure the server name is initialized.
      if (serverName == null || serverName.trim().length() == 0) {
        // Without a usable host name, the peer's numeric address serves as the server name.
        serverName = socket.getInetAddress().getHostAddress();
      }
      int port = socket.getPort();

      // create an SSL socket.
      log("Creating SSL socket.");

      // session reuse is not supported by this API
      if (sslSession != null) {
        log("Reuse SSLSession is not avariable in JDK1.3");
      }

      // create the wrapped socket.
      sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(
          socket, serverName, port, autoClose);

    }
    catch (Exception ex) {
      setError(new ConnectorException(ex));
    }
    // Errors above are recorded, not thrown, and finish runs in both outcomes.
    finish();
  }

}
