/*
 * Sends one HTTP/1.1 GET per call over a socket from SslSocketConnector, using TLS only for https,
 * and parses the response by hand. It reads the status line, then the headers, then a body framed
 * by chunked encoding, by Content-Length, or by the server closing the connection. Headers set
 * before get go into every later request on the same object. Each get overwrites message with the
 * status text or the failure, so getMessage reports the latest call.
 */
package SelroTo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP GET with request headers over http and https (through SslSocketConnector, accepting the
 * context's SSLServerCert); keeps the last status or error text.
 */
public class WebRequest {
  /**
   * Read only for its SSLServerCert parameter, and only when the URL is https.
   */
  private final RssbusContext context;
  /**
   * Insertion order is kept, so headers go out in the order first set, and setting a name again
   * replaces its value in place. Names match exactly, so "content-type" and setContentType make
   * two headers.
   */
  private final Map<String, String> headers = new LinkedHashMap<String, String>();
  /**
   * Replaced, not appended to, by each get.
   */
  private String message = "";

  public WebRequest(RssbusContext context) {
    this.context = context;
  }

  public void setContentType(String type) {
    headers.put("Content-Type", type);
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  /** The last status line text, or the error, with the response body for a failed request. */
  public String getMessage() {
    return message;
  }

  /**
   * GETs the URL and returns the body text; a status other than 2xx or an I/O failure throws with
   * {@link #getMessage()} as its message.
   */
  public String get(String url) throws RssbusBaseException {
    int status;
    String body;
    try {
      URI uri = new URI(url);
      boolean https = "https".equalsIgnoreCase(uri.getScheme());
      // Only absolute http or https URLs with a host pass. Anything else fails here and reaches
      // the generic catch below as a 500.
      if (!https && !"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
        throw new IOException("Unsupported URL: " + url);
      }
      // With no explicit port, https uses 443 and http uses 80. The Host header below names the
      // port only when the URL gave one.
      int port = uri.getPort() < 0 ? (https ? 443 : 80) : uri.getPort();
      ConnectorSettings settings = new ConnectorSettings();
      if (https) {
        // The context's SSLServerCert is passed as the certificate to accept, and only for https.
        settings.setTrustedCertificate(context.getParameter("SSLServerCert"));
      }
      try (Socket socket = new SslSocketConnector(settings, null).connect(uri.getHost(), port, https)) {
        // An empty path becomes "/", and the raw, still percent-encoded path and query are sent as
        // given. Connection: close makes the server end the stream after the response, which is
        // what lets a body with no length be read to the end.
        StringBuilder request = new StringBuilder("GET ")
            .append(uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
            .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
            .append(" HTTP/1.1\r\nHost: ").append(uri.getHost()).append(uri.getPort() < 0 ? "" : ":" + port)
            .append("\r\nConnection: close\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
          // A null header value is sent as an empty value, not as the text null.
          request.append(h.getKey()).append(": ").append(h.getValue() == null ? "" : h.getValue()).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.flush();

        InputStream in = new BufferedInputStream(socket.getInputStream());
        String statusLine = readLine(in);
        // For "HTTP/1.1 404 Not Found" the parts are the version, "404" and "Not Found", so
        // message becomes "404 Not Found". A line with no reason phrase gives just "404", and a
        // line with no space throws and ends as a 500.
        String[] parts = statusLine.split(" ", 3);
        status = Integer.parseInt(parts[1]);
        message = parts[1] + (parts.length > 2 ? " " + parts[2] : "");
        long length = -1;
        boolean chunked = false;
        Charset charset = StandardCharsets.UTF_8;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
          // A line without a colon gets an empty name and the whole line as its value, so it
          // matches none of the checks below.
          String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim();
          String value = line.substring(line.indexOf(':') + 1).trim();
          if (name.equalsIgnoreCase("Content-Length")) {
            length = Long.parseLong(value);
          }
          else if (name.equalsIgnoreCase("Transfer-Encoding")) {
            chunked = value.toLowerCase().contains("chunked");
          }
          else if (name.equalsIgnoreCase("Content-Type") && value.toLowerCase().contains("charset=")) {
            // For "text/html; charset=\"ISO-8859-1\"; q=1" the text after charset= loses its
            // quotes and is cut at the next semicolon, giving ISO-8859-1. An unknown charset name
            // throws and becomes a 500.
            charset = Charset.forName(value.substring(value.toLowerCase().indexOf("charset=") + 8)
                .replace("\"", "").split(";")[0].trim());
          }
        }
        // Chunked framing wins over Content-Length when both are sent. With neither, the body is
        // everything until the server closes.
        body = new String(chunked ? readChunked(in) : length >= 0 ? readFully(in, length) : in.readAllBytes(),
            charset);
      }
    }
    catch (RssbusBaseException ex) {
      // An RssbusBaseException keeps its own code and message.
      message = ex.getMessage();
      throw ex;
    }
    catch (Exception ex) {
      message = "Request to " + url + " failed: " + ExceptionText.of(ex);
      // Every other failure, such as a bad URL, a refused connection or a malformed header, is
      // reported with code 500.
      throw new RssbusBaseException("500", message);
    }
    // The body is read even for an error status so it can be added to the message. For 301, 301 /
    // 100 is 3, so the call throws with code "301".
    if (status / 100 != 2) {
      message = message + ": " + body;
      throw new RssbusBaseException(String.valueOf(status), message);
    }
    return body;
  }

  private static byte[] readChunked(InputStream in) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Each size line is hex with any ;extension dropped, so "1a;x=y" means 26 bytes. The readLine
    // in the update part consumes the CRLF after each chunk's data, and a size of 0 ends the loop.
    for (long size; (size = Long.parseLong(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
      body.write(readFully(in, size));
    }
    // trailer lines up to the empty line
    while (!readLine(in).isEmpty()) {
    }
    return body.toByteArray();
  }

  private static byte[] readFully(InputStream in, long length) throws IOException {
    // readNBytes returns fewer bytes only when the stream ends first, and that case is turned into
    // an error here.
    byte[] data = in.readNBytes((int)length);
    if (data.length < length) {
      throw new IOException("Connection closed after " + data.length + " of " + length + " bytes");
    }
    return data;
  }

  /** A header line without its CRLF; the end of the stream is an error. */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    // Every CR is dropped, not only the one before LF. ISO-8859-1 maps each byte to one char, so
    // header bytes are never rejected as malformed text.
    for (int b = in.read(); b != '\n'; b = in.read()) {
      if (b < 0) {
        throw new IOException("Connection closed before the end of the response headers");
      }
      if (b != '\r') {
        line.write(b);
      }
    }
    return line.toString(StandardCharsets.ISO_8859_1);
  }
}
