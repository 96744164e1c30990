package SelroTo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles the TDS cursor operations of a client session on top of the
 * internal query execution.
 */
public class CursorHandler extends AbstractQueryExecutor {

	private ClientSession connection;

	// Cursor
	private int statementId;
	private String sql;
	private int scrollOptions;  // scroll type
	private int concurrencyOptions; // concurrency type
	private int fetchOptions;
	private long protocolVersion;

	private static int statementCounter = 0;

	/**
	 * The constants for the operations of cursors of TDS Protocol.
	 */
	private static int opUpdate = 0x0001;
	private static int opDelete = 0x0002;
	private static int opInsert = 0x0004;
	private static int opRefresh = 0x0008;
	private static int opLock = 0x0010;
	private static int opSetPosition = 0x0020;
	private static int opAbsolute = 0x0040;

	/**
	 * The constants for the fetch types of cursors of TDS Protocol.
	 */
	private static int fetchTypeFirst = 0x0001;
	private static int fetchTypeNext = 0x0002;
	private static int fetchTypePrior = 0x0003;
	private static int fetchTypeLast = 0x0004;
	private static int fetchTypeAbsolute = 0x0005;
	private static int fetchTypeRelative = 0x0006;

	/**
	 * The constants for the concurrency types of cursors of TDS Protocol.
	 */
	private static int concurReadOnly = 0x0001;
	private static int concurLock = 0x0002;
	private static int concurRowVersion = 0x0004;
	private static int concurValues = 0x0008;

	/**
	 * The constants for the cursor scroll option.
	 */
	private static int scrollForward = 0x0001;
	private static int scrollBackward = 0x0002;
	private static int scrollAbsolute = 0x0004;

	private static final int MAX_COUNTER = Integer.MAX_VALUE;

	/**
	 * Fetch type flags.
	 */
	public static final int FETCH_FIRST = 0x0001;
	public static final int FETCH_NEXT = 0x0002;
	public static final int FETCH_PREV = 0x0004;
	public static final int FETCH_LAST = 0x0008;
	public static final int FETCH_ABSOLUTE = 0x0010;
	public static final int FETCH_RELATIVE = 0x0020;
	public static final int FETCH_REFRESH = 0x0080;
	public static final int FETCH_INFO = 0x0100;
	public static final int FETCH_PREV_NOADJUST = 0x0200;
	public static final int FETCH_SKIP_UPDT_CNCY = 0x0400;

	/**
	 * Scroll option flags.
	 */
	public static final int SCROLL_KEYSET = 0x0001;
	public static final int SCROLL_DYNAMIC = 0x0002;
	public static final int SCROLL_FORWARD_ONLY = 0x0004;
	public static final int SCROLL_STATIC = 0x0008;
	public static final int SCROLL_FAST_FORWARD = 0x0010;
	public static final int SCROLL_PARAMETERIZED_STMT = 0x1000;
	public static final int SCROLL_AUTO_FETCH = 0x2000;
	public static final int SCROLL_AUTO_CLOSE = 0x4000;
	public static final int SCROLL_CHECK_ACCEPTED_TYPES = 0x8000;
	public static final int SCROLL_KEYSET_ACCEPTABLE = 0x10000;
	public static final int SCROLL_DYNAMIC_ACCEPTABLE = 0x20000;
	public static final int SCROLL_FORWARD_ONLY_ACCEPTABLE = 0x40000;
	public static final int SCROLL_STATIC_ACCEPTABLE = 0x80000;
	public static final int SCROLL_FAST_FORWARD_ACCEPTABLE = 0x100000;

	/**
	 * Cached row states, keyed by row position.
	 */
	private Hashtable<Integer, RowLocator> rowLocators = new Hashtable<Integer, RowLocator>();
	private int currentPosition = -1;

	/**
	 * Create new cursor state.
	 *
	 * @param conn connection
	 * @param prepare_params Parameters
	 * @throws ServerException, generate exception.
	 */
	/******** Constructors********/
	public CursorHandler(ClientSession conn, RpcParameter[] prepare_params)
			throws ServerException {

		this.connection = conn;

		if (prepare_params.length > 5) {
			throw new ServerException(
					16,
					"Parameters are invalid.");
		}

		try {
			this.protocolVersion = connection.getVersion();
			this.statementId = nextStatementId();

			this.sql = (String) prepare_params[1].value;

			if (prepare_params.length > 2)
			    this.scrollOptions = prepare_params[2].value == null?0: ((Integer) prepare_params[2].value).intValue();

			if (prepare_params.length > 3)
			    this.concurrencyOptions = prepare_params[3].value == null?0: ((Integer) prepare_params[3].value).intValue();

			if (prepare_params.length > 4)
			    this.fetchOptions = prepare_params[4].value == null?0: ((Integer) prepare_params[4].value).intValue();

			currentPosition = -1;

		} catch (Exception ex) {
			throw new ServerException(16, ExceptionText.of(ex));
		}
	}

	/**
	 * Execute the cursor open statement
	 * "SELECT ... FROM ... WHERE ...".
	 *
	 * @throws ServerException
	 */
	public void openCursor() throws ServerException {

		try {

			// Get the prepared statement
			SqlStatement cur_stmt = SqlStatement
					.parse(sql, SqlDialect.CLIENT);

			// Get the table name parts.
			TableName name_parts = cur_stmt.getSources()
					.getFirst();

			// The source should be built for select statement prior to send out the cursor.
			DataSource source = connection.getDataSource(name_parts.getDatabase());
		    if (source == null)
		    {
		    	throw new ServerException(0, TextFormat.format(
		        		"The database '{0}' doesn't exist.", new Object[] { name_parts.getDatabase() }));
		    }

			QueryResult initiate_result = executeQuery(connection, cur_stmt,
					2, source, null);

			TdsWriter tdswriter = new TdsWriter();
			sendRowStatus(connection, initiate_result, tdswriter);
			sendNameParts( connection, name_parts, tdswriter);
			sendColumnInfo(connection, initiate_result, tdswriter);

			NullLengths.writeDoneInProc(tdswriter, protocolVersion,
					(short) 0x0011, (short) 0x00C1, 0);

			/*
			 * Encode RETURNSTATUS
			 */
			NullLengths.writeReturnStatus(tdswriter, 0);

			/*
			 * Encode the new handle in CURSOROPEN
			 */
			TdsType intType = TdsType.intType((short) 0x0004);
			NullLengths.writeReturnValue(tdswriter, protocolVersion,
					(short) 0x0000, null, (byte) 1, 0,
					(short) 0, intType, Integer.valueOf(statementId));

			if ((scrollOptions & SCROLL_DYNAMIC_ACCEPTABLE) > 0)
				NullLengths.writeReturnValue(tdswriter, protocolVersion,
						(short) 0x0002, null, (byte) 1, 0,
						(short) 0, intType, Integer.valueOf(SCROLL_DYNAMIC));
			else if ((scrollOptions & SCROLL_KEYSET_ACCEPTABLE) > 0)
				NullLengths.writeReturnValue(tdswriter, protocolVersion,
						(short) 0x0002, null, (byte) 1, 0,
						(short) 0, intType, Integer.valueOf(SCROLL_KEYSET));

			NullLengths.writeReturnValue(tdswriter, protocolVersion,
					(short) 0x0003, null, (byte) 1, 0,
					(short) 0, intType, Integer.valueOf(concurRowVersion));

			NullLengths.writeReturnValue(tdswriter, protocolVersion,
					(short) 0x0004, null, (byte) 1, 0,
					(short) 0, intType, Integer.valueOf(0x7FFFFFFF));

			NullLengths.writeDoneProc(tdswriter, protocolVersion,
					(short) 0x0000, (short) 0x00E0, 0);

			sendPacketFlag(connection, NullLengths.packetTypeTabularResult, tdswriter, true);

		} catch (Exception cex) {
			throw new ServerException(0, ExceptionText.of(cex));
		}
	}

	/**
	 * Close Cursor.
	 *
	 * @throws ServerException
	 */
	public void closeCursor() throws ServerException {

		try {
			TdsWriter tdswriter = new TdsWriter();
			/*
			 * Encode RETURNSTATUS
			 */
			NullLengths.writeReturnStatus(tdswriter, 0);

			NullLengths.writeDoneProc(tdswriter, protocolVersion,
					(short) 0x0000, (short) 0x00E0, 0);

			sendPacketFlag(connection, NullLengths.packetTypeTabularResult, tdswriter, true);

		} catch (Exception cex) {
			throw new ServerException(0, ExceptionText.of(cex));
		}
	}

	/**
	 * Sends the first row of the cursor; only the first fetch type is accepted.
	 *
	 * @throws ServerException
	 */
	public void sendRows(RpcParameter[] params) throws ServerException {

		int fetchType = fetchTypeFirst;
		try {
			fetchType = (Integer) params[1].value;
		} catch (Exception e) {
		}

		if (fetchTypeFirst != fetchType) {
			throw new ServerException(16, "Parameters are invalid.");
		}

		TdsWriter tdswriter = new TdsWriter();
		NullLengths.writeReturnStatus(tdswriter, 0);
		/*
		 * Encode DONEPROC
		 */
		NullLengths.writeDoneProc(tdswriter, protocolVersion,
				(short) 0x0081, (short) 0x00E0, 0);

		try {

			SqlStatement stmt = SqlStatement
					.parseDefault(sql);

			if(!(stmt.getStatement() instanceof SelectStatement))
                throw new ServerException(0, "Not support TDS Exception");
			else
    			fetchRange(stmt, 1, 1, true);

		} catch (Exception fex) {
			throw new ServerException(0, ExceptionText.of(fex));

		}
	}

	/**
	 * Fetches a range of rows of the cursor, or answers the requested
	 * row number and row count.
	 *
	 * @throws ServerException
	 */
	public void scrollCursor(RpcParameter[] params, boolean isRangeFetch) throws ServerException {

		try {
			int fetchType = params[1].value == null ? 0
					: ((Integer) params[1].value).intValue();
			int rownum = params[2].value == null ? 0
					: ((Integer) params[2].value).intValue();
			int numrows = params[3].value == null ? 0
					: ((Integer) params[3].value).intValue();

			SqlStatement stmt = SqlStatement
					.parse(sql, SqlDialect.CLIENT);

			if ((fetchType & FETCH_ABSOLUTE) > 1) {

                if(!(stmt.getStatement() instanceof SelectStatement))
                    throw new ServerException(0, "Not support TDS Exception");
                else
                    fetchRange(stmt, rownum, numrows, isRangeFetch);

			} else {

				if ((fetchType & FETCH_INFO) > 0) {

					TdsType intType = TdsType.intType((short) 0x0004);
					TdsWriter tdswriter = new TdsWriter();

					// Status of the updated row
					NullLengths.writeDoneInProc(tdswriter, protocolVersion,
							(short) 0x0011, (short) 0x00C1, 0);

					/*
					 * Encode RETURNSTATUS
					 */
					NullLengths.writeReturnStatus(tdswriter, 0);

					NullLengths.writeReturnValue(tdswriter, protocolVersion,
							(short) 0x0000, null, (byte) 1, 0,
							(short) 0, intType, Integer.valueOf(rownum));

					NullLengths.writeReturnValue(tdswriter, protocolVersion,
							(short) 0x0001, null, (byte) 1, 0,
							(short) 0, intType, Integer.valueOf(numrows));

					NullLengths.writeDoneProc(tdswriter, protocolVersion,
							(short) 0x0000, (short) 0x00E0, 0);

					sendPacketFlag(connection, NullLengths.packetTypeTabularResult, tdswriter, true);
				}
				else
					throw new ServerException(0, "Not support TDS Exception");
			}

		} catch (Exception fex) {
			throw new ServerException(0, ExceptionText.of(fex));
		}
	}

	/**
	 * Executes an insert, or an update of a fetched row, through the cursor.
	 *
	 * For an update, the original values of the row are taken from the row state
	 * cached at the previous fetch for the row rownum of its fetch buffer. If no state
	 * is cached for that row, the row is fetched first via the fetchRangeRows() method.
	 */
	public void modifyCursorRow(RpcParameter[] params) throws ServerException {

		try {
			TdsWriter tdswriter = new TdsWriter();

			int op = (Integer) params[1].value;
			int rownum = (Integer) params[2].value;

			String name_parts = (String) params[3].value;

			TableName table_name = TableNameParser
					.parse(name_parts);

			// The source should be built for select statement prior to send out the cursor.
			DataSource source = connection.getDataSource(table_name.getDatabase());
		    if (source == null)
		    {
		    	throw new ServerException(0, TextFormat.format(
		        		"The database '{0}' doesn't exist.", new Object[] { table_name.getDatabase() }));
		    }

			if (op == opInsert) {

				if( params.length < 5)
					throw new ServerException( 0, "Invalid parameters of cursor operation insert.");

				List<NamedParameter> parameters = new ArrayList<NamedParameter>();

				InsertStatement insert_stmt = new InsertStatement(null);

				NodeList values = new NodeList();
				for (int pos = 4; pos < params.length; pos++) {

					String col_name = params[pos].name.substring(1);
					Object col_value = params[pos].value;

					parameters.add(new NamedParameter(col_name, col_value));
					Expression col = new Expression("@"+col_name);
					values.add(new ColumnAssignment(col_name, col));
				}

				insert_stmt.setValues(values);
				insert_stmt.setTable(table_name);

				SqlStatement cur_stmt = SqlStatement
						.parseDefault(SqlWriter.standard().write(insert_stmt));

				int[] count = new int[1];
				executeAndCount(cur_stmt, source, parameters, count);

                NullLengths.writeDoneInProc(tdswriter, protocolVersion, (short) 0x0011, (short) 0x00c3, count[0]);

			} else if (op == (opUpdate | opSetPosition)) {

				if( params.length < 5)
					throw new ServerException(0, "Invalid parameters of cursor operation update.");

				int position = getCurrentPosition() + rownum - 1;
				RowLocator cur_state = rowLocators.get(position);

				if( cur_state == null)
				{
					// Get the one row for the cursor
					fetchRangeRows(connection, position, 1);

					cur_state = findRowLocator();
				}

				if(cur_state == null)
					throw new ServerException( 0, "Invalid cursor state.");

				List<NamedParameter> parameters = new ArrayList<NamedParameter>();

				StringBuffer updateSql = new StringBuffer();
				updateSql.append("UPDATE ").append( table_name.getTable()).append(" SET ");

				for (int pos = 4; pos < params.length; pos++) {

					String col_name = params[pos].name.substring(1);
					Object col_value = params[pos].value;

					parameters.add(new NamedParameter(col_name, col_value));

					updateSql.append(col_name);
					updateSql.append("=@").append(col_name);

					if (pos < params.length - 1) {
						updateSql.append(",");
					}
				}

				updateSql.append(" WHERE ");
				updateSql.append( cur_state.getWhereClause());
				parameters.addAll(cur_state.getParameters());

				SqlStatement stmt = SqlStatement.parseDefault(updateSql.toString());

				int[] count = new int[1];
				executeAndCount(stmt, source, parameters, count);

				// Status of the updated row
                NullLengths.writeDoneInProc(tdswriter, protocolVersion, (short) 0x0011, (short) 0x00c3, count[0]);

			} else {
				throw new ServerException( 0, "Unsupported cursor command.");
			}

			/*
			 * Encode RETURNSTATUS
			 */
			NullLengths.writeReturnStatus(tdswriter, 0);

			NullLengths.writeDoneProc(tdswriter, protocolVersion,
					(short) 0x0000, (short) 0x00E0, 0);

			sendPacketFlag(connection, NullLengths.packetTypeTabularResult, tdswriter, true);

		} catch (Exception fex) {
			throw new ServerException(0, ExceptionText.of(fex));
		}
	}

	/**
	 * Not used; the cursor statements are executed by the cursor methods above.
	 */
	@Override
	public void execute(TdsSession conn, SqlStatement stmt,
			Object[] parameters) throws ServerException {

	}

	/**
	 * @return the statementId
	 */
	public int getStatementId() {
		return statementId;
	}

	/**
	 * Preparation of the fetch command like "SELECT * FROM TABLE ORDER BY ... LIMIT number"
	 */
	private void fetchRange(SqlStatement stmt, int rownum, int
			numrows, boolean isRangeFetch)
			throws Exception
	{
		int start = rownum > 0? rownum - 1: rownum;

		// Get the cursor scroll statement
		SqlStatement cur_stmt = SqlStatement
				.parseDefault(rewriteWithRange(
						(SelectStatement) stmt.getStatement(), start, numrows));

		// The source should be built for select statement prior to send out the cursor.
		TableName name_parts = stmt.getSources().getFirst();

		DataSource source = connection.getDataSource(name_parts.getDatabase());
	    if (source == null)
	    {
	    	throw new ServerException(16, TextFormat.format(
	        		"The database '{0}' doesn't exist.", new Object[] { name_parts.getDatabase() }));
	    }

	    QueryResult fetch_result = executeQuery(connection, cur_stmt,
				0, source, null);

		TdsWriter tdswriter = new TdsWriter();
		int num = sendFetchedRows(connection, fetch_result, tdswriter,
				rownum, isRangeFetch);

		NullLengths.writeDoneInProc(tdswriter, protocolVersion,
				(short) 0x0011, (short) 0x00C1, num);

		NullLengths.writeReturnStatus(tdswriter, 0);

		NullLengths.writeDoneProc(tdswriter, protocolVersion,
				(short) 0x0000, (short) 0x00E0, 0);

		sendPacketFlag(connection, NullLengths.packetTypeTabularResult, tdswriter, true);
	}

	/**
	 * Same as the rows for the fetch of tables, add a special column for the row status.
	 *
	 * @param conn
	 * @param fetch_result
	 * @param tdswriter
	 * @throws IOException
	 * @throws ServerException
	 */
	private void sendRowStatus(ClientSession conn, QueryResult fetch_result,
			TdsWriter tdswriter) throws IOException, ServerException {

		// Table Result Column
		ColumnInfo[] new_cols = Arrays.copyOf(fetch_result
				.getColumns(), fetch_result.getColumns().length + 1);

		// The last column as the Row status
		ColumnInfo row_status = new ColumnInfo();
		row_status.name = "ROWSTAT";
		row_status.type = TdsType.INT.code;
		row_status.length = (int) TdsType.INT.length;

		row_status.keyColumn = false;
		row_status.scale = TdsType.INT.scale;
		row_status.precision = TdsType.INT.precision;
		new_cols[new_cols.length - 1] = row_status;

		// Write the column metadata
		writeColumnMetadata(conn, fetch_result.getTable(), new_cols, tdswriter);
	}

	/**
	 * Send rows to conn stream.
	 *
	 * @param conn
	 * @param fetch_result
	 * @param tdswriter
	 * @param rowIndex
	 * @throws IOException
	 * @throws ServerException
	 */
	private int sendFetchedRows(ClientSession conn,
			QueryResult fetch_result, TdsWriter tdswriter, int rowIndex, boolean isRangeFetch)
			throws IOException, ServerException {

		int numrows = 0;
		long version = conn.getVersion();
		Encoder encoder = conn.getEncoder();
		ColumnInfo[] colmetas = fetch_result.getColumns();
		int col_count = colmetas.length;
		boolean no_stream = false;

		if (isRangeFetch) {
			tdswriter.writeByte(NullLengths.tokenColMetaData);

			/*
			 * Encode <Command> and <Command Pos>: There is only one select
			 * statement
			 */
			tdswriter.writeShort(65535);

			try {

				while (fetch_result.next()) {

					tdswriter.writeByte(NullLengths.tokenRow);

					/*
					 * Encode ROW values
					 */
					setCurrentPosition(rowIndex + numrows);

				    // Build the cursor state for later processing
				    storeRowLocator(newRowLocator(fetch_result, colmetas));

					for (int col = 0; col < col_count; col++) {
						Object col_val = fetch_result.getValue(col);

						no_stream = false;

						if (columnTypes[col] == NullLengths.typeNText)
							no_stream = true;
						else if( columnTypes[col] == NullLengths.typeText)
							no_stream = true;
						else if( columnTypes[col] == NullLengths.typeImage)
							no_stream = true;

						if( no_stream)
							tdswriter.writeLength (65535); // UT_UNKNOWN_LEN
						else
							NullLengths.writeValue(tdswriter, version, columnTypes[col],
									encoder, columnLengths[col], columnScales[col],
									columnPrecisions[col], col_val);
					}

					// Row status column
					Object row_status = 1;
					NullLengths.writeValue( tdswriter, version, // Writer
				                    TdsType.INT.code, encoder, (int) TdsType.INT.length,
				                    TdsType.INT.scale, TdsType.INT.precision, row_status);

					numrows++;
					sendPacket(conn, NullLengths.packetTypeTabularResult, tdswriter, 0 );
				}
				// The cursor stands on the fetch buffer's first row; sp_cursor's rownum counts from it.
				setCurrentPosition(rowIndex);

			} catch (Exception e) {
				throw new ServerException(16, ExceptionText.of(e));
			}
		}
		else
			throw new ServerException(0, "Unsupported fetch command");

		return numrows;
	}

	/**
	 * Sends the database, schema and table name of the cursor's table.
	 *
	 * @param conn
	 * @param tableName
	 * @param tdswriter
	 * @throws ServerException
	 */
	private void sendNameParts(ClientSession conn,
			TableName tableName, TdsWriter tdswriter) throws ServerException {

		String[] table_name = new String[3];
		/*
		 * Encode table names
		 */
		table_name[0] = tableName.getDatabase();
		table_name[1] = tableName.getSchema();
		table_name[2] = tableName.getTable();

		NullLengths.writeTableNames(tdswriter, connection.getVersion(), table_name);

		sendPacketFlag(conn, NullLengths.packetTypeTabularResult, tdswriter, false);

	}

	/**
	 * Send Column info to client.
	 *
	 * @param conn
	 * @param result
	 * @param tdswriter
	 * @throws ServerException
	 */
	private void sendColumnInfo(ClientSession conn, QueryResult result,
			TdsWriter tdswriter) throws ServerException {

		try {

			/*
			 * Encode COLINFO
			 */
			ColumnInfo[] fetch_cols = result.getColumns();
			int numcols = fetch_cols.length;

			// COLINFO token
			tdswriter.writeByte(NullLengths.tokenColInfo);

			TdsWriter colinfo_buffer = new TdsWriter();
			for (int i = 0; i < numcols; i++) {

				/*
				 * Send NO NAME in COLINFO
				 */
				byte status = 0;
				if( fetch_cols[i].keyColumn)
				    status = (byte)(fetch_cols[i].keyColumn?0x08:0x00);

			    NullLengths.writeThreeBytes(colinfo_buffer,
						(byte) (i + 1), (byte) 0x01, status);
			}

			NullLengths.writeThreeBytes(colinfo_buffer, (byte) (numcols + 1),
					(byte) 0x00, (byte) 0x14);

			byte[] bytes = colinfo_buffer.toByteArray();
			tdswriter.writeShort(bytes.length);
			tdswriter.write(bytes);

			sendPacketFlag(conn, NullLengths.packetTypeTabularResult, tdswriter, false);
		} catch (Exception e) {
			throw new ServerException(0, ExceptionText.of(e));
		}
	}

	/**
	 * Rewrite the SQL statement with start and number
	 *
	 * @return the rewritten SQL text
	 * @throws ServerException
	 */
	private String rewriteWithRange(SelectStatement stmt, int offset,
			int count) throws ServerException {

		try {
			NodeList columns = stmt.getColumns();
			TableSource from = stmt.getFrom();
			TableSource fetch = stmt.getFetch();
			NodeList joins = stmt.getJoins();
			NodeList where = stmt.getWhere();
			NodeList groupby = stmt.getGroupBy();
			NodeList orderby = stmt.getOrderBy();
			boolean distinct = stmt.isDistinct();

			Expression start = new Expression(
			        new Literal(LiteralType.NUMBER, offset + ""));
			Expression length = new Expression(
	                        new Literal(LiteralType.NUMBER, count + ""));

			SelectStatement new_stmt = new SelectStatement(columns, from,
					fetch, joins, where, stmt.getConsolidate(), groupby, orderby, distinct,
					start, length, stmt.getOptions(), SqlStatement.newContext());

			return SqlWriter.forDialect(Configuration.current.get(SettingKey.Dialect)).write(new_stmt);
		} catch (Exception ex) {
			throw new ServerException(0, ExceptionText.of(ex));
		}
	}

	/**
	 * Fetches rows of the cursor statement again and caches their state
	 * for later update commands.
	 *
	 * @param conn
	 * @param firstRow
	 * @param rowCount
	 * @throws ServerException
	 */
	private void fetchRangeRows(ClientSession conn, int firstRow,
			int rowCount) throws ServerException {

		SqlStatement sqlstmt = SqlStatement.parse(sql, SqlDialect.CLIENT);

		if(sqlstmt.getStatement() instanceof SelectStatement)
		{
			try {

				SqlStatement new_sql = SqlStatement
						.parse(rewriteWithRange(
								(SelectStatement) sqlstmt.getStatement(), firstRow - 1, rowCount), SqlDialect.CLIENT);

				// Cursor execution
				TableName name_parts = sqlstmt.getSources().getFirst();

				DataSource source = conn.getDataSource(name_parts.getDatabase());
			    if (source == null)
			    {
			    	throw new ServerException( 0, TextFormat.format(
			        		"The database '{0}' doesn't exist.", new Object[] { name_parts.getDatabase() }));
			    }

				QueryResult fetch_result = executeQuery(connection, new_sql,
						0, source, null);

				// row count
				int i = 0;

				/*
				 * Cache the row states
				 */
				ColumnInfo[] colmetas = fetch_result.getColumns();
				while (fetch_result.next()) {
					setCurrentPosition(firstRow + i);

					// Build the cursor state for later processing
					storeRowLocator(newRowLocator(
							fetch_result, colmetas));

					i++;
				}

			} catch (Exception ex) {
				throw new ServerException(0, ExceptionText.of(ex));
			}
		}
		else
			throw new ServerException(0, "Not support TDS Exception");
	}

	/**
	 * Returns the next statement id, wrapping to 0 at 16777215.
	 */
	private static int nextStatementId() {
		statementCounter++;
		if (statementCounter == 16777215)
			statementCounter = 0;
		return statementCounter;
	}

	/**
	 * Executes the statement and stores the update count in the first element of countBuffer.
	 */
	private void executeAndCount(SqlStatement stmt, DataSource source, List<NamedParameter> params, int[] countBuffer)
			throws ServerException {
		try {
			PreparedQuery commandHelper = createStatement(source, 1, stmt.getSql());
			commandHelper.setTimeout(0);
			ExecutionResult qi = commandHelper.execute(params);
			if (countBuffer != null && countBuffer.length > 0) {
				countBuffer[0] = qi.getUpdateCount();
			}
		} catch (Exception ex) {
			throw new ServerException(15, ExceptionText.of(ex));
		}
	}

	/**
	 * Stores the row state for the current position.
	 */
	private void storeRowLocator(RowLocator st) {
		if (rowLocators.containsKey(currentPosition))
			rowLocators.remove(Integer.valueOf(currentPosition));

		rowLocators.put(currentPosition, st);
	}

	/**
	 * Returns the row state for the current position, or null.
	 */
	private RowLocator findRowLocator() {
		if (rowLocators.containsKey(currentPosition)) {
			return rowLocators.get(currentPosition);
		}
		return null;
	}

	private int getCurrentPosition() {
		return currentPosition;
	}

	private void setCurrentPosition(int pos) {
		this.currentPosition = pos;
	}

    private RowLocator newRowLocator(QueryResult fetch_result, ColumnInfo[] fetch_cols)
            throws ServerException
    {
        return new ResultRowLocator( fetch_result, fetch_cols);
    }
}
