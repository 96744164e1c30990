package SelroTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bingstub.BingStandIn;
import org.junit.jupiter.api.Test;

class WebRequestTest {

  /**
   * Builds a WebRequest whose context input carries SSLServerCert (null for plain http) and which
   * sends the key in the Ocp-Apim-Subscription-Key header.
   */
  private static WebRequest request(String cert, String key) {
    ItemData input = new ItemData();
    input.set("SSLServerCert", cert);
    RssbusContext context = new RssbusContext();
    context.pushInput(input);
    WebRequest wr = new WebRequest(context);
    wr.setContentType("application/json");
    wr.setHeader("Ocp-Apim-Subscription-Key", key);
    return wr;
  }

  @Test
  void getsOverHttpWithTheKeyAndRefusesAWrongKey() throws Exception {
    BingStandIn bing = BingStandIn.start(0, BingStandIn.DEFAULT_KEY, false);
    try {
      String url = bing.baseUrl() + "/news/search?q=river%20city&count=2";
      String body = request(null, BingStandIn.DEFAULT_KEY).get(url);
      // Item 36 is the first that holds both terms: 36 % 16 = 4 gives city, (36 / 16) % 16 = 2
      // gives river, and (36 * 7 + 3) % 16 = 15 gives market.
      assertTrue(body.startsWith("{\"totalEstimatedMatches\":12,\"value\":[{\"name\":\"City river market news 36\""),
          body);
      assertTrue(body.endsWith("}"), body);

      WebRequest wrong = request(null, "wrong");
      // The status becomes the exception code, and the request keeps the status line plus the JSON
      // error body as its message.
      RssbusBaseException ex = assertThrows(RssbusBaseException.class, () -> wrong.get(url));
      assertEquals("401", ex.getCode());
      assertTrue(wrong.getMessage().startsWith("401 Unauthorized: {\"error\""), wrong.getMessage());
      assertTrue(wrong.getMessage().contains("invalid subscription key"), wrong.getMessage());
    }
    finally {
      bing.stop();
    }
  }

  @Test
  void httpsAcceptsTheNamedCertificateOnly() throws Exception {
    BingStandIn bing = BingStandIn.start(0, BingStandIn.DEFAULT_KEY, true);
    try {
      String url = bing.baseUrl() + "/search?q=data&count=1&responseFilter=WebPages";
      String body = request(bing.certificatePem(), BingStandIn.DEFAULT_KEY).get(url);
      assertTrue(body.contains("\"webPages\":{\"totalEstimatedMatches\":"), body);

      WebRequest untrusted = request("", BingStandIn.DEFAULT_KEY);
      RssbusBaseException ex = assertThrows(RssbusBaseException.class, () -> untrusted.get(url));
      assertEquals("500", ex.getCode());
      assertTrue(ex.getMessage().contains("Certificate is not trusted by the system: CN=127.0.0.1"), ex.getMessage());
    }
    finally {
      bing.stop();
    }
  }
}
