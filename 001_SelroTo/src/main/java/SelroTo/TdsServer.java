package SelroTo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.DriverManager;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the TDS service on 127.0.0.1: one database backed by the driver plus INFORMATION_SCHEMA,
 * for the one login it accepts. Usage: TdsServer port user password "driver connection string".
 */
public class TdsServer
{
  public static final String DATABASE = "Bing";
  private final Map<String, DataSource> databases = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final String user;
  private final String password;
  private final ServerSocket listener;

  public static void main(String[] args) throws Exception
  {
    TdsServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    System.out.println("TDS service on 127.0.0.1:" + server.getPort() + ", database " + DATABASE);
    Thread.currentThread().join();
  }

  /** Connects through the driver and listens on the port (0: a free one) in a background thread. */
  public static TdsServer start(int port, String user, String password, String connectionString) throws Exception
  {
    DataConnection driver = DriverManager.getConnection(connectionString).unwrap(DataConnection.class);
    InfoSchemaConnection infoSchema = new InfoSchemaConnection();
    infoSchema.register(new DatabaseInfo(DATABASE), driver);
    TdsServer server = new TdsServer(port, user, password);
    server.databases.put(DATABASE, new DataSource(DATABASE, driver));
    server.databases.put("INFORMATION_SCHEMA", new DataSource("INFORMATION_SCHEMA", infoSchema));
    Thread thread = new Thread(server::acceptLoop, "tds-listener");
    thread.setDaemon(true);
    thread.start();
    return server;
  }

  private TdsServer(int port, String user, String password) throws IOException
  {
    this.user = user;
    this.password = password;
    listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  private void acceptLoop()
  {
    try
    {
      while (true)
      {
        Socket socket = listener.accept();
        Thread session = new Thread(new ClientSession(this, socket), "tds-session");
        session.setDaemon(true);
        session.start();
      }
    }
    catch (IOException closed)
    {
      // the listener was closed by stop
    }
  }

  public int getPort() { return listener.getLocalPort(); }

  public void stop() throws IOException { listener.close(); }

  boolean accepts(String user, String password)
  {
    return this.user.equals(user) && this.password.equals(password);
  }

  DataSource getDatabase(String name) { return databases.get(name); }
}
