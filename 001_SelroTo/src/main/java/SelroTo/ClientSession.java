/*
 * Serves one client socket of the TDS service: run reads messages in a loop and sends each to
 * prelogin, login, batch, cursor RPC, transaction or attention handling by message type. login
 * sets the current database, which later batches fall back on. Open cursors stay in a map by
 * statement id between the RPC calls that fetch, change and close them. Each reply goes out as
 * message type 4 (tabular result).
 */
package SelroTo;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A client connection of the TDS service: answers PRELOGIN and LOGIN7, runs SQL batches, the
 * cursor procedures and transaction requests, and finds the databases by name.
 */
public class ClientSession extends TdsSession implements Runnable
{
  static final Logger LOG = Logger.getLogger("SelroTo.TdsServer");
  private final TdsServer server;
  private final Socket socket;
  private String database;
  private final Map<Integer, CursorHandler> cursors = new HashMap<>();

  public ClientSession(TdsServer server, Socket socket) throws IOException
  {
    super(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
    this.server = server;
    this.socket = socket;
  }

  /** The named database, or the session's current one for a null or empty name. */
  public DataSource getDataSource(String name)
  {
    return server.getDatabase(StringUtils.isEmpty(name) ? database : name);
  }

  public void run()
  {
    try (Socket s = socket)
    {
      for (byte[] message; (message = readMessage()) != null; )
      {
        // database stays null until a login succeeds. Any other request before then returns, and
        // the try-with-resources closes the socket.
        if (database == null && messageType != 0x12 && messageType != 0x10) {
          return; // nothing runs before a login succeeded
        }
        PacketReader reader = new PacketReader(message);
        try
        {
          switch (messageType)
          {
            case 0x12: preLogin(reader); break;
            // A refused login ends the session once its error reply is sent.
            case 0x10: if (!login(reader)) { return; } break;
            case 0x01: batch(NullLengths.readSqlBatch(reader).text); break;
            case 0x03: rpc(NullLengths.readRpcRequest(reader, version)); break;
            // The transaction request is read and answered with a plain DONE; no transaction state
            // is kept.
            case 0x0E: NullLengths.readTransactionRequest(reader, version); done(0); break;
            // An attention gets a DONE with status 0x20, the attention acknowledgment.
            case 0x06: done(0x20); break;
            default: throw new TdsException(1, "Unsupported request type " + messageType + ".");
          }
        }
        catch (RuntimeException e)
        {
          // Request faults, TdsException included, are unchecked. They reach the client as error
          // 50000, severity 16, and the loop goes on with the next message.
          error(50000, 16, e.getMessage());
        }
      }
    }
    catch (Exception e)
    {
      // Any other failure, such as a broken stream, ends the session and is logged only at FINE
      // level.
      LOG.fine(ExceptionText.describe(e));
    }
  }

  private void preLogin(PacketReader reader) throws IOException
  {
    NullLengths.readPrelogin(reader);
    TdsWriter w = new TdsWriter();
    NullLengths.writePrelogin(w, 0x10000000, (short)0, false);
    send((short)4, w.getData(), 1);
  }

  private boolean login(PacketReader reader) throws IOException
  {
    ServerInfo login = NullLengths.readLogin7(reader);
    version = login.tdsVersion;
    // Refused credentials get error 18456 with severity 14 and an INFO log line.
    if (!server.accepts(login.userName, login.password))
    {
      LOG.info(LoginMessages.loginFailedMessage(login.userName));
      error(18456, 14, LoginMessages.loginFailedMessage(login.userName));
      return false;
    }
    // A size outside 512..32767 falls back to 4096; for example, 100 gives 4096.
    packetSize = login.packetSize >= 512 && login.packetSize <= 32767 ? login.packetSize : 4096;
    database = StringUtils.isEmpty(login.database) ? TdsServer.DATABASE : login.database;
    TdsWriter w = new TdsWriter();
    // The database and collation environment changes, LOGINACK and the packet size all come before
    // the closing DONE.
    NullLengths.writeStringPair(w, NullLengths.envDatabase, database, "master");
    TdsWriter collation = new TdsWriter();
    // The collation value starts with its length, 5 bytes.
    collation.writeByte(5);
    NullLengths.writeCollation(collation, version, Encoder.DEFAULT);
    NullLengths.writeBytePair(w, NullLengths.envSqlCollation, collation.getData(), new byte[] { 0 });
    NullLengths.writeLoginAck(w, version, (byte)1, "SelroTo", 0x10000000);
    NullLengths.writeStringPair(w, NullLengths.envPacketSize, String.valueOf(packetSize), "4096");
    NullLengths.writeDone(w, version, (short)0, (short)0, 0);
    send((short)4, w.getData(), 1);
    LOG.info(LoginMessages.connectedMessage(login.userName, socket.getInetAddress().getHostAddress(), socket.getPort()));
    return true;
  }

  /** Runs the statement of a batch on the database it names (INFORMATION_SCHEMA by its schema). */
  private void batch(String sql)
  {
    // After trimming, any batch starting with "SET " in any case gets only a DONE.
    if (sql.trim().regionMatches(true, 0, "SET ", 0, 4))
    {
      // session options (clients set the isolation level on connecting) are accepted and ignored
      done(0);
      return;
    }
    SqlStatement statement = SqlStatement.parse(sql, SqlDialect.CLIENT);
    TableName table = statement.getSources().getFirst();
    String name = table.getDatabase();
    // With no database named, an INFORMATION_SCHEMA query uses the schema as the database name, so
    // the server finds the catalog source by that name.
    if (StringUtils.isEmpty(name) && "INFORMATION_SCHEMA".equalsIgnoreCase(table.getSchema())) {
      name = table.getSchema();
    }
    DataSource source = getDataSource(name);
    if (source == null) {
      throw new TdsException(0, TextFormat.format("The database '{0}' doesn't exist.", new Object[] { name }));
    }
    new BatchExecutor(source).execute(this, statement, null);
  }

  /** The cursor procedures: sp_cursoropen, sp_cursorfetch, sp_cursor and sp_cursorclose. */
  private void rpc(ResultSetMeta request)
  {
    RpcParameter[] params = request.parameters;
    if (request.procId == NullLengths.procCursorOpen)
    {
      CursorHandler cursor = new CursorHandler(this, params);
      cursor.openCursor();
      // Fetch, update and close calls pass this id as their first parameter, which the lookup
      // below relies on.
      cursors.put(cursor.getStatementId(), cursor);
      return;
    }
    CursorHandler cursor = params.length == 0 ? null : cursors.get(params[0].value);
    if (cursor == null) {
      throw new TdsException(16, "Unsupported procedure or unknown cursor.");
    }
    switch (request.procId)
    {
      case NullLengths.procCursorFetch:
        // FETCH_FIRST sends rows from the start; every other fetch type scrolls the cursor.
        if (Integer.valueOf(CursorHandler.FETCH_FIRST).equals(params[1].value)) {
          cursor.sendRows(params);
        } else {
          cursor.scrollCursor(params, true);
        }
        break;
      case NullLengths.procCursor: cursor.modifyCursorRow(params); break;
      case NullLengths.procCursorClose: cursor.closeCursor(); cursors.remove(params[0].value); break;
      default: throw new TdsException(16, "Unsupported procedure " + request.procId + ".");
    }
  }

  /** An ERROR token and a DONE with the error bit ends the reply. */
  void error(int number, int severity, String message)
  {
    TdsWriter w = new TdsWriter();
    NullLengths.writeError(w, version, number, (byte)1, (byte)severity, message, "SelroTo", "", 1);
    // DONE status 2 marks the reply as ended by an error.
    NullLengths.writeDone(w, version, (short)2, (short)0, 0);
    send((short)4, w.getData(), 1);
  }

  private void done(int status)
  {
    TdsWriter w = new TdsWriter();
    NullLengths.writeDone(w, version, (short)status, (short)0, 0);
    send((short)4, w.getData(), 1);
  }
}
