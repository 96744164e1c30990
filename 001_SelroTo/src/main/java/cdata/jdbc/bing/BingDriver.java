/*
 * Implements a JDBC driver that accepts URLs starting with either of two prefixes, merges
 * connection settings from a Properties object and from the URL's tail, and opens a BingConnection
 * with them. Loading the class registers one instance with DriverManager. connect normalizes
 * Properties keys by stripping spaces and lower-casing them, copies 32 named settings into a
 * JdbcProviderConfig with fixed defaults through copyOption, then applies URL pairs on top so they
 * win, and only after that calls initialize. getPropertyInfo reports the same names and defaults
 * to tools, preferring a value parsed from the URL when one is found under the lower-cased name.
 */
package cdata.jdbc.bing;

import SelroTo.ConnectionStringParser;
import SelroTo.DriverBase;
import SelroTo.DriverSQLException;
import SelroTo.JdbcProviderConfig;
import SelroTo.LicenseManager;
import SelroTo.Localization;
import SelroTo.ProviderConfig;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The class declares no instance fields, so each method works only from its arguments and the two
 * prefix constants, and one registered instance can serve every caller.
 */
public class BingDriver extends DriverBase implements Driver {

  /**
   * In acceptsURL and connect this is compared against a lower-cased copy of the URL, so a caller
   * may write the prefix in any case, such as JDBC:BING:...
   */
  private static final String CDATA_URL_PREFIX = "jdbc:cdata:bing";
  /**
   * Neither prefix begins with the other, so at most one of the two startsWith tests in connect
   * can match a given URL.
   */
  private static final String SHORT_URL_PREFIX = "jdbc:bing";
  
  /**
   * Adds no setup of its own; the static block and getRTK each create an instance through it.
   */
  public BingDriver() throws SQLException {
  }
  
  static {
    // Runs once when the class is loaded: the locale is set before the instance is built and
    // registered, and any exception from registration is caught and dropped so that loading the
    // class itself does not fail.
    Localization.setLocale("en");
    try { DriverManager.registerDriver(new BingDriver()); } catch(Exception ex) {}
  }
  
  /**
   * Returns the string that LicenseManager.checkMachineKey produces for this driver class.
   */
  public static String getRTK() {
    String licstr = null;
    try {
      licstr = LicenseManager.checkMachineKey(13, new BingDriver().getClass(), new int[1]);
    } catch(Exception ex) {
    }

    // An empty string stands in for both a null result and a thrown exception, so callers never
    // receive null.
    return (licstr == null) ? "" : licstr;
  }
  
  /**
   * Null yields false rather than an exception. The test is a prefix match only, so anything after
   * the prefix is accepted here, including no separator at all; jdbc:bingx passes, for example.
   */
  public boolean acceptsURL(String url) throws SQLException {
    return url != null 
      && (url.toLowerCase().startsWith(CDATA_URL_PREFIX) 
      || url.toLowerCase().startsWith(SHORT_URL_PREFIX));
  }

  /**
   * Supplies an empty Properties, so every setting falls back to its default unless the URL names
   * it.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }
  
  /**
   * Returns a new connection or throws DriverSQLException carrying only the message of whatever
   * failed. info must be non-null and its keys must be Strings, because the normalization loop
   * casts each key and runs before the try block.
   */
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null for a URL this driver does not accept follows the Driver contract and lets
    // DriverManager go on to other drivers.
    if (!acceptsURL(url))
      return null;

    // Holds the text after the prefix and one separator character; it stays empty when the URL is
    // exactly a prefix, and ConnectionStringParser then receives an empty string.
    String subName = "";
    // For jdbc:bing:ApiKey=abc;Timeout=30 the short prefix has 9 characters, so substring(10)
    // skips the colon and yields ApiKey=abc;Timeout=30. The match is tested on the lower-cased
    // copy, but the substring is taken from the original URL, so the case of the values is kept.
    if(url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length())
      subName = url.substring(CDATA_URL_PREFIX.length() + 1);
    else if(url.toLowerCase().startsWith(SHORT_URL_PREFIX) && url.length() > SHORT_URL_PREFIX.length())
      subName = url.substring(SHORT_URL_PREFIX.length() + 1);

    ProviderConfig props = null;
    try {
      // Any failure building the config is rethrown as DriverSQLException with only its message,
      // before any setting is read.
      props = new JdbcProviderConfig("JDBC Provider");
    } catch (Exception e) {
    	throw new DriverSQLException(e.getMessage());
    }
    
    // Builds the lookup in the form copyOption expects: a key written as Api Key or APIKEY becomes
    // apikey. If two keys normalize to the same name, the one that keySet iteration visits last
    // replaces the other.
    Properties infoNormalized = new Properties();
    for (Object key : info.keySet()) {
      infoNormalized.put(((String) key).replace(" ", "").toLowerCase(), info.get(key));
    }
    
    try
    {
      // Each call reads one lower-cased name and writes the provider's canonical name, with the
      // last argument used when the name is absent. All 32 settings are written even when absent,
      // so the config always holds a value for each one, with an empty string where there is no
      // default.
      copyOption(props, "ApiKey", infoNormalized, "apikey", "");
      
      copyOption(props, "AutoCache", infoNormalized, "autocache", "false");
      
      copyOption(props, "CacheConnection", infoNormalized, "cacheconnection", "");
      
      copyOption(props, "CacheDriver", infoNormalized, "cachedriver", "");
      
      copyOption(props, "CacheLocation", infoNormalized, "cachelocation", "");
      
      copyOption(props, "CacheMetadata", infoNormalized, "cachemetadata", "false");
      
      copyOption(props, "ConnectOnOpen", infoNormalized, "connectonopen", "true");
      
      copyOption(props, "FirewallPassword", infoNormalized, "firewallpassword", "");
      
      copyOption(props, "FirewallPort", infoNormalized, "firewallport", "");
      
      copyOption(props, "FirewallServer", infoNormalized, "firewallserver", "");
      
      // The defaults written as text here, such as NONE, BASIC, AUTO, true, 80 and 60, match the
      // ones getPropertyInfo reports, so both paths agree on what an unset option means.
      copyOption(props, "FirewallType", infoNormalized, "firewalltype", "NONE");
      
      copyOption(props, "FirewallUser", infoNormalized, "firewalluser", "");
      
      copyOption(props, "Location", infoNormalized, "location", "");
      
      copyOption(props, "Logfile", infoNormalized, "logfile", "");
      
      copyOption(props, "MaxLogFileSize", infoNormalized, "maxlogfilesize", "");
      
      copyOption(props, "Offline", infoNormalized, "offline", "false");
      
      copyOption(props, "Other", infoNormalized, "other", "");
      
      copyOption(props, "ProxyAuthScheme", infoNormalized, "proxyauthscheme", "BASIC");
      
      copyOption(props, "ProxyAutoDetect", infoNormalized, "proxyautodetect", "True");
      
      copyOption(props, "ProxyPassword", infoNormalized, "proxypassword", "");
      
      copyOption(props, "ProxyPort", infoNormalized, "proxyport", "80");
      
      copyOption(props, "ProxyServer", infoNormalized, "proxyserver", "");
      
      copyOption(props, "ProxySSLType", infoNormalized, "proxyssltype", "AUTO");
      
      copyOption(props, "ProxyUser", infoNormalized, "proxyuser", "");
      
      copyOption(props, "PseudoColumns", infoNormalized, "pseudocolumns", "");
      
      copyOption(props, "QueryCache", infoNormalized, "querycache", "");
      
      copyOption(props, "RTK", infoNormalized, "rtk", "");
      
      copyOption(props, "SSLServerCert", infoNormalized, "sslservercert", "");
      
      copyOption(props, "SupportEnhancedSQL", infoNormalized, "supportenhancedsql", "true");
      
      copyOption(props, "Tables", infoNormalized, "tables", "");
      
      copyOption(props, "Timeout", infoNormalized, "timeout", "60");
      
      copyOption(props, "Verbosity", infoNormalized, "verbosity", "1");
      
      // Settings given in the URL override those from the Properties object.
      Hashtable urlProps = ConnectionStringParser.parse(subName);
      // Keys are visited in no fixed order; if two URL keys differ only by spaces, they collapse
      // to one name below and the one visited last wins.
      Enumeration urlKeys = urlProps.keys();
      
      while (urlKeys.hasMoreElements())
      {
        String key = (String)urlKeys.nextElement();
        
        // Each value must be a String for this cast, and surrounding whitespace is trimmed, so a
        // value written as " 30 " is stored as 30.
        String val = ((String)urlProps.get(key)).trim();
        
        // Only spaces are removed from URL keys and their case is kept, unlike the Properties
        // keys, which are also lower-cased; Api Key becomes ApiKey.
        key = key.replace(" ", "");
        props.setProperty(key, val);
      }
      // Called only after both sources have been applied, so initialization sees the merged
      // settings; a failure here is reported as DriverSQLException like the rest of the block.
      props.initialize();
      
      BingConnection conn = new BingConnection(props);
      // The connection receives this driver and the normalized Properties, which is the same map
      // the settings were read from, and then the original, unstripped URL.
      conn.setDriver(this, infoNormalized);
      conn.setUrl(url);
      return conn;
    } catch (Exception e) {
    	throw new DriverSQLException(e.getMessage());
    }
  }
  
  /**
   * Both version methods return 0, so any caller comparing driver versions sees 0.0.
   */
  public int getMajorVersion() {
    return 0;
  }
  
  public int getMinorVersion() {
    return 0;
  }

  /**
   * Describes every supported setting in a fixed grouped order, which differs from the
   * alphabetical order in connect. For each name, an entry parsed from the URL is used if one is
   * stored under the lower-cased name; otherwise a new entry takes its value from info or the
   * default. Either way, the entry's name, description, required flag and choices are then
   * overwritten with the canonical ones. A null info is treated as empty.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    if (info == null) {
      info = new Properties();
    }
    // The names below are read lower-cased and without spaces, as connect reads them.
    Properties infoNormalized = new Properties();
    for (Object key : info.keySet()) {
      infoNormalized.put(((String) key).replace(" ", "").toLowerCase(), info.get(key));
    }
    info = infoNormalized;
    
    // Uses the same prefix stripping as connect: jdbc:cdata:bing has 15 characters, so
    // jdbc:cdata:bing:Timeout=30 yields Timeout=30.
    String subName = "";
    if(url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length())
      subName = url.substring(CDATA_URL_PREFIX.length() + 1);
    else if(url.toLowerCase().startsWith(SHORT_URL_PREFIX) && url.length() > SHORT_URL_PREFIX.length())
      subName = url.substring(SHORT_URL_PREFIX.length() + 1);
    
    // Stays empty when the URL does not start with either prefix in its exact lower-case form, and
    // then every entry comes from info or the defaults.
    Hashtable props = new Hashtable();
    if ((url != null) && (
    	(url.startsWith(SHORT_URL_PREFIX)) || 
    	(url.startsWith(CDATA_URL_PREFIX))))
      try {
    	props = ConnectionStringParser.parse(subName);
      } catch (Exception e) {
        throw new DriverSQLException(e.getMessage());
      }
    // URL keys are lower-cased and lose their spaces, and values are trimmed. Only entries whose
    // key matches one of the names listed below are reported. Any other URL setting is left out of
    // the result.
    Hashtable propsNormalized = new Hashtable();
    // An entry built here starts with required false and a null description and null choices;
    // those fields are filled in only if a listed name later matches the entry. Its map key loses
    // its spaces, but its case is not changed here.
    for (Object key : props.keySet()) {
    	propsNormalized.put(((String)key).replace(" ", ""),
        new ProviderProperty((String)key, ((String)props.get(key)).trim(), false, null, null));
    }
    
    // The output order follows the order of the add calls below, ApiKey first, and the method
    // returns one descriptor for each of these 32 entries.
    List<ProviderProperty> providerProperties = new ArrayList<ProviderProperty>();
    // These five locals are reassigned for each setting and then passed either to a new entry or
    // onto a reused URL entry.
    String name = "";
    String value = "";
    String description = "";
    String[] opts = null;
    boolean required = false;
    
    // ApiKey is the only setting flagged as required.
    name = "ApiKey";
    value = (info.getProperty("apikey", "")).toString();
    description = "The Bing Search API key.";
    // Splitting an empty string on a comma yields a one-element array holding an empty string, not
    // an empty array or null, so a setting without fixed options still reports one blank choice.
    opts = "".split(",");
    required = true;
    // When the parsed URL holds an entry under apikey, that entry and its value are reused, so a
    // URL value takes precedence over info; otherwise the value comes from info, or is an empty
    // string.
    ProviderProperty p = (propsNormalized.containsKey(name.toLowerCase())) ?
    	(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    // These assignments also run for a reused URL entry, replacing its URL spelling of the name
    // and its null description and choices with the canonical ones, while its value is kept.
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    // Each later block repeats the ApiKey pattern with its own name, lower-cased lookup key and
    // default; only the default, the description and the choices differ.
    name = "AutoCache";
    value = (info.getProperty("autocache", "false")).toString();
    description = "The AutoCache property controls the automatic caching of data.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "CacheConnection";
    value = (info.getProperty("cacheconnection", "")).toString();
    description = "The connection string for the cache database.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "CacheDriver";
    value = (info.getProperty("cachedriver", "")).toString();
    description = "The database driver to be used to cache data.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "CacheLocation";
    value = (info.getProperty("cachelocation", "")).toString();
    description = "Specifies the path to the cache when caching to a file.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "CacheMetadata";
    value = (info.getProperty("cachemetadata", "false")).toString();
    description = "Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "Offline";
    value = (info.getProperty("offline", "false")).toString();
    description = "Use offline mode to get the data from the cache instead of the live source.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "QueryCache";
    value = (info.getProperty("querycache", "")).toString();
    description = "The time duration, in seconds, for which the in-memory cached data is reused.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "FirewallPassword";
    value = (info.getProperty("firewallpassword", "")).toString();
    description = "A password, if authentication is required to connect through a firewall.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "FirewallPort";
    value = (info.getProperty("firewallport", "")).toString();
    description = "The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "FirewallServer";
    value = (info.getProperty("firewallserver", "")).toString();
    description = "Specify a firewall name or IP address to authenticate requested connections, if necessary.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    // One of the settings with a fixed option list: split turns the text into four choices, and
    // NONE, the first of them, is also the default.
    name = "FirewallType";
    value = (info.getProperty("firewalltype", "NONE")).toString();
    description = "The type of firewall to connect through.";
    opts = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "FirewallUser";
    value = (info.getProperty("firewalluser", "")).toString();
    description = "The user name to authenticate with the firewall.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "Logfile";
    value = (info.getProperty("logfile", "")).toString();
    description = "A path to the log file.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "MaxLogFileSize";
    value = (info.getProperty("maxlogfilesize", "")).toString();
    description = "A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "Verbosity";
    value = (info.getProperty("verbosity", "1")).toString();
    description = "The verbosity level that determines the amount of detail included in the log file.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "ConnectOnOpen";
    value = (info.getProperty("connectonopen", "true")).toString();
    description = "Species whether to connect to the Bing when the connection is opened.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "Other";
    value = (info.getProperty("other", "")).toString();
    description = "The other parameters necessary to connect to a data source, such as username and password, when applicable.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "PseudoColumns";
    value = (info.getProperty("pseudocolumns", "")).toString();
    description = "Indicates whether or not to include pseudo columns as columns to the table.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "RTK";
    value = (info.getProperty("rtk", "")).toString();
    description = "The runtime key used for licensing.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "SSLServerCert";
    value = (info.getProperty("sslservercert", "")).toString();
    description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "SupportEnhancedSQL";
    value = (info.getProperty("supportenhancedsql", "true")).toString();
    description = "If set to true, the provider will cache the entire table in memory and issue the current query against the memory cache. Allows queries with aggregate functions that are otherwise unsupported. The entire memory cache is discarded after the query is executed, unlike QueryCache.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "Timeout";
    value = (info.getProperty("timeout", "60")).toString();
    description = "The value in seconds until the timeout error is thrown, canceling the operation.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    // Split yields six schemes here, and the reported default, BASIC, is the first of them.
    name = "ProxyAuthScheme";
    value = (info.getProperty("proxyauthscheme", "BASIC")).toString();
    description = "The proxy server authorization scheme (default: BASIC).";
    opts = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    // The default is the mixed-case string True, the same text connect writes when the option is
    // absent.
    name = "ProxyAutoDetect";
    value = (info.getProperty("proxyautodetect", "True")).toString();
    description = "This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "ProxyPassword";
    value = (info.getProperty("proxypassword", "")).toString();
    description = "A password, if authenticating with a proxy server.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "ProxyPort";
    value = (info.getProperty("proxyport", "80")).toString();
    description = "The TCP port for the proxy ProxyServer (default: 80).";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "ProxyServer";
    value = (info.getProperty("proxyserver", "")).toString();
    description = "If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "ProxySSLType";
    value = (info.getProperty("proxyssltype", "AUTO")).toString();
    description = "The SSL type to use when connecting to the proxy server (default: AUTO).";
    opts = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "ProxyUser";
    value = (info.getProperty("proxyuser", "")).toString();
    description = "A user name, if authentication is to be used for the proxy.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "Location";
    value = (info.getProperty("location", "")).toString();
    description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    name = "Tables";
    value = (info.getProperty("tables", "")).toString();
    description = "Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.";
    opts = "".split(",");
    required = false;
    p = (propsNormalized.containsKey(name.toLowerCase())) ?
    		(ProviderProperty)propsNormalized.get(name.toLowerCase()) :
      new ProviderProperty(name, value, required, description, opts);
    
    p.description = description;
    p.name = name;
    p.required = required;
    p.choices = opts;
    providerProperties.add(p);
    
    // Converts each merged entry to the JDBC descriptor type, keeping the list order.
    List<DriverPropertyInfo> properties = new ArrayList<DriverPropertyInfo>();

    for (int i = 0; i < providerProperties.size(); i++) {
      ProviderProperty prop = providerProperties.get(i);
      String propName = prop.name;
      if (propName.equalsIgnoreCase("user")) {
        propName = propName + " ";
      } else if (propName.equalsIgnoreCase("password")) {
        propName = propName + " ";
      }
      
      // The reported value is the merged one; for an entry taken from the URL, the name is the
      // canonical one set earlier rather than the URL spelling.
      properties.add(toDriverPropertyInfo(propName, prop.value, prop.required, prop.description, prop.choices));
    }

    // Passing a zero-length array lets toArray allocate one of the right size, 32 here.
    return properties.toArray(new DriverPropertyInfo[0]);
  }
  
  // Stream values are handed over as they are; anything else is read as a string with a default.
  private static void copyOption(ProviderConfig props, String key, Properties info, String infoKey, String defaultValue) {
    // The raw object is read first because Properties.getProperty only returns String values and
    // would never yield a stream.
    Object val = info.get(infoKey);
    if (val instanceof InputStream) {
      // The stream object itself goes into the config through setObjectProperty, and no default is
      // applied.
      props.setObjectProperty(key, val);
      return;
    }
    
    // Because getProperty ignores a value that is not a String, an Integer 30 stored under
    // timeout, for example, is treated as absent and 60 is written instead.
    props.setProperty(key, info.getProperty(infoKey, defaultValue).toString());
  }
  
  /**
   * Builds the standard JDBC descriptor; the null given to the constructor is replaced at once by
   * the value argument, which getPropertyInfo always passes as a non-null string.
   */
  private DriverPropertyInfo toDriverPropertyInfo(String name, String value, boolean required, String description, String[] choices)
  {
    DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
    dpi.value = value;
    dpi.required = required;
    dpi.description = description;
    dpi.choices = choices;
    return dpi;
  }
  
  /**
   * Reports that the driver does not claim full JDBC compliance.
   */
  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
  /**
   * Mutable holder for one setting while getPropertyInfo runs; its fields are public and non-final
   * because entries taken from the URL map are patched in place after lookup. Being an inner
   * class, each instance is tied to the driver that created it.
   */
  private class ProviderProperty {
    
    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;
    
    public ProviderProperty(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
}
