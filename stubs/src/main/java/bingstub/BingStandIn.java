/*
 * Imitates the Bing v7.0 search endpoints on the loopback address, over http or https. Answers are
 * computed from a fixed generated corpus rather than a live index, so every result and total is
 * the same for a given query.
 */
package bingstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Bing search API v7.0 (search, images/search, news/search, videos/search): a small
 * HTTP(S) server on 127.0.0.1 that checks the subscription key and answers JSON computed from the query
 * over a generated corpus. For tests and local runs only.
 */
public class BingStandIn {
  /** The key the stand-in accepts unless another is given. */
  public static final String DEFAULT_KEY = "standin-test-key";
  static final String[] WORDS = {"data", "cloud", "river", "mountain", "city", "music", "garden",
      "ocean", "forest", "science", "history", "travel", "coffee", "bridge", "winter", "market"};
  static final String[] CATEGORIES = {"Business", "Politics", "ScienceAndTechnology", "Sports", "World"};
  /**
   * Only these 800 generated items per kind can match, and a term matches only as a whole word of
   * an item's few words, unlike the real service's ranked text search.
   */
  static final int CORPUS = 800;
  static final char[] PASS = "changeit".toCharArray();

  private final HttpServer server;
  private final String key;
  private final String scheme;
  private KeyStore keyStore;

  private BingStandIn(int port, String key, boolean https) throws IOException {
    this.key = key;
    InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    if (https) {
      try (InputStream in = BingStandIn.class.getResourceAsStream("standin.p12")) {
        keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(in, PASS);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer hs = HttpsServer.create(at, 0);
        hs.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server = hs;
      }
      catch (java.security.GeneralSecurityException ex) {
        throw new IOException(ex);
      }
    }
    else {
      server = HttpServer.create(at, 0);
    }
    scheme = https ? "https" : "http";
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts a stand-in on 127.0.0.1 (port 0 = a free port) accepting the given key. */
  public static BingStandIn start(int port, String key, boolean https) throws IOException {
    return new BingStandIn(port, key, https);
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** The base URL, e.g. http://127.0.0.1:PORT/v7.0 */
  public String baseUrl() {
    return scheme + "://127.0.0.1:" + port() + "/v7.0";
  }

  /** The https test certificate as PEM text (null for a plain http stand-in). */
  public String certificatePem() throws Exception {
    if (keyStore == null) {
      return null;
    }
    byte[] der = keyStore.getCertificate("standin").getEncoded();
    return "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
        + "\n-----END CERTIFICATE-----\n";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    Map<String, String> p = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        p.put(pair.substring(0, eq).toLowerCase(),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String path = ex.getRequestURI().getPath();
    String kind = path.equals("/v7.0/search") ? "search" : path.equals("/v7.0/images/search") ? "images"
        : path.equals("/v7.0/news/search") ? "news" : path.equals("/v7.0/videos/search") ? "videos" : null;
    String q = p.getOrDefault("q", "").trim().toLowerCase();
    int status = 400;
    String body;
    if (kind == null) {
      status = 404;
      body = json(obj("error", obj("code", "404", "message", "Resource not found")));
    }
    else if (!key.equals(ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
      status = 401;
      body = json(obj("error", obj("code", "401", "message", "Access denied due to invalid subscription key."
          + " Make sure to provide a valid key for an active subscription.")));
    }
    else if (q.isEmpty()) {
      body = invalid("ParameterMissing", "Required parameter is missing.", "q");
    }
    else {
      try {
        body = json(answer(kind, q.split("\\s+"), p));
        status = 200;
      }
      catch (NumberFormatException e) {
        body = invalid("ParameterInvalidValue", "Parameter has invalid value.", "count/offset");
      }
    }
    byte[] out = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    // answers go chunked, errors with a Content-Length, as a real server may do either
    ex.sendResponseHeaders(status, status == 200 ? 0 : out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private static String invalid(String sub, String message, String param) {
    return json(obj("_type", "ErrorResponse", "errors", List.of(obj("code", "InvalidRequest",
        "subCode", sub, "message", message, "parameter", param))));
  }

  private static Map<String, Object> answer(String kind, String[] terms, Map<String, String> p) {
    String mkt = p.getOrDefault("mkt", "en-US").toLowerCase();
    int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
    if (!kind.equals("search")) {
      int max = kind.equals("images") ? 150 : kind.equals("news") ? 100 : 105;
      int count = Math.min(max, Integer.parseInt(p.getOrDefault("count", kind.equals("news") ? "10" : "35")));
      Map<String, Object> r = section(kind, terms, mkt, offset, count);
      r.put("_type", Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
      r.put("queryContext", obj("originalQuery", p.get("q")));
      return r;
    }
    int count = Math.min(50, Integer.parseInt(p.getOrDefault("count", "10")));
    String filter = p.getOrDefault("responsefilter", "WebPages,Images,News,Videos").toLowerCase();
    Map<String, Object> r = obj("_type", "SearchResponse", "queryContext", obj("originalQuery", p.get("q")));
    for (String s : new String[] {"webPages", "images", "news", "videos"}) {
      if (filter.contains(s.toLowerCase())) {
        Map<String, Object> sec = section(s.equals("webPages") ? "web" : s, terms, mkt, offset, count);
        if (!((List<?>)sec.get("value")).isEmpty()) {
          r.put(s, sec);
        }
      }
    }
    return r;
  }

  /** The items of one kind whose words hold every term, from offset, at most count of them. */
  private static Map<String, Object> section(String kind, String[] terms, String mkt, int offset, int count) {
    List<Object> value = new ArrayList<>();
    int total = 0;
    for (int i = 0; i < CORPUS; i++) {
      String a = WORDS[i % WORDS.length], b = WORDS[(i / WORDS.length) % WORDS.length];
      String c = WORDS[(i * 7 + 3) % WORDS.length];
      String words = " " + a + " " + b + " " + c + " " + kind + " " + i + " ";
      boolean all = true;
      for (String t : terms) {
        all &= words.contains(" " + t + " ");
      }
      if (all && total++ >= offset && value.size() < count) {
        value.add(item(kind, i, a, b, c, mkt));
      }
    }
    // totalEstimatedMatches here is the exact number of matching items, where the real API reports
    // an estimate.
    Map<String, Object> r = obj("totalEstimatedMatches", total, "value", value);
    if (kind.equals("images")) {
      r.put("nextOffset", offset + value.size());
    }
    return r;
  }

  private static Map<String, Object> item(String kind, int i, String a, String b, String c, String mkt) {
    String host = "www." + a + ".example";
    String page = host + "/" + mkt + "/" + b + "-" + c + "-" + i + ".html";
    String thumb = "https://tse.example/th?id=" + kind + i;
    String date = String.format("2024-%02d-%02dT%02d:%02d:00.0000000Z", 1 + i % 12, 1 + i % 28, i % 24, i % 60);
    Map<String, Object> m = obj("name", Character.toUpperCase(a.charAt(0)) + a.substring(1) + " " + b + " " + c
        + " " + kind + " " + i, "url", "https://" + page, "datePublished", date);
    switch (kind) {
      case "web":
        m.putAll(obj("displayUrl", page, "snippet", "A page about " + a + ", " + b + " and " + c + "."));
        break;
      case "news":
        m.putAll(obj("description", "News on " + a + ", " + b + " and " + c + ".", "image",
            obj("thumbnail", obj("contentUrl", thumb, "width", 160, "height", 90)),
            "category", CATEGORIES[i % CATEGORIES.length], "provider", List.of(obj("_type", "Organization",
            "name", c + " news"))));
        break;
      default:
        boolean image = kind.equals("images");
        m.putAll(obj("contentUrl", "https://" + host + (image ? "/img/" + i + ".jpg" : "/video/" + i + ".mp4"),
            "hostPageUrl", "https://" + page, "hostPageDisplayUrl", page, "thumbnailUrl", thumb,
            "width", image ? 320 + i % 8 * 80 : 1280, "height", image ? 240 + i % 5 * 60 : 720,
            "encodingFormat", image ? "jpeg" : "mp4"));
        if (image) {
          m.putAll(obj("contentSize", (1000 + i * 37) + " B", "contentType", "HTML"));
        }
        else {
          m.putAll(obj("description", "A video about " + a + " and " + b + ".", "runTime", 30 + i % 600,
              "publisher", List.of(obj("name", c + " studio")), "viewCount", i * 113 + 7));
        }
    }
    return m;
  }

  private static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) {
      m.put((String)kv[i], kv[i + 1]);
    }
    return m;
  }

  private static String json(Object o) {
    if (o instanceof Map || o instanceof List) {
      boolean map = o instanceof Map;
      StringJoiner j = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
      for (Object e : map ? ((Map<?, ?>)o).entrySet() : (List<?>)o) {
        j.add(map ? json(((Map.Entry<?, ?>)e).getKey()) + ":" + json(((Map.Entry<?, ?>)e).getValue()) : json(e));
      }
      return j.toString();
    }
    if (o instanceof String) {
      StringBuilder sb = new StringBuilder("\"");
      for (char ch : ((String)o).toCharArray()) {
        sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int)ch) : ch);
      }
      return sb.append('"').toString();
    }
    return String.valueOf(o);
  }

  /** Command line: [port] [key] [--https]; the key defaults to -Dbingstub.key, else DEFAULT_KEY. */
  public static void main(String[] args) throws Exception {
    int port = 0;
    boolean https = false;
    String key = System.getProperty("bingstub.key", DEFAULT_KEY);
    for (String a : args) {
      if (a.equals("--https")) {
        https = true;
      }
      else if (a.matches("\\d+")) {
        port = Integer.parseInt(a);
      }
      else {
        key = a;
      }
    }
    BingStandIn s = start(port, key, https);
    System.out.println("Bing stand-in listening on " + s.baseUrl() + " key=" + key);
    if (https) {
      Path pem = Path.of(System.getProperty("java.io.tmpdir"), "bing-standin.pem");
      Files.writeString(pem, s.certificatePem());
      System.out.println("certificate: " + pem);
    }
  }
}
