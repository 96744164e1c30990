/*
 * Serves INFORMATION_SCHEMA queries without a live link: connect, disconnect and refresh do
 * nothing. The catalog lookups return empty arrays, executeUpdate returns 0 and executeStatement
 * returns null. executeQuery checks and normalizes the statement, then hands it to a
 * CatalogQueryHandler wrapped in a DelegatingQueryHandler. Both handlers read the CatalogStore
 * that register fills with databases and their connections.
 */
package SelroTo;

import java.util.List;

class InfoSchemaConnection extends DataConnection
{
    private QueryHandler handler;
    private CatalogStore catalogStore = new CatalogStore();

    public InfoSchemaConnection() {
        super("mysql", "database=INFORMATION_SCHEMA");

        this.handler = new CatalogQueryHandler(catalogStore);

        // The wrapper replaces the field, so queries and the data source setting go to the
        // delegating handler, not directly to the catalog handler.
        handler = new DelegatingQueryHandler(handler);
        handler.setDataSource(new InfoSchemaConnectionType());
    }

    public void register(DatabaseInfo db, DataConnection conn)
    {
        catalogStore.register(db, conn);
    }

    @Override
    public void connect() throws Exception {
    }

    @Override
    public void disconnect() throws Exception {
    }

    @Override
    public void refresh() throws Exception {
    }

    @Override
    public CatalogEntry[] getTables( String catalog, String pattern) throws Exception {
        return new CatalogEntry[0];
    }

    @Override
    public CatalogEntry[] getViews( String catalog, String pattern) throws Exception {
        return new CatalogEntry[0];
    }

    @Override
    public ColumnDescriptor[] getColumns( String catalog, String table, String pattern) throws Exception {
        return new ColumnDescriptor[0];
    }

    @Override
    public ExecutionResult executeQuery( SqlStatement sql, List <NamedParameter> params, int flags) throws Exception {
        this.normalizeStatement(sql, params, flags);

        return this.handler.execute(new QueryRequest(sql, 0), params, flags);
    }

    @Override
    public int executeUpdate( SqlStatement sql, List <NamedParameter> params) throws Exception {
        return 0;
    }

    @Override
    public ExecutionResult executeStatement( SqlStatement sql, List <NamedParameter> params) throws Exception {
        return null;
    }

    private void normalizeStatement(SqlStatement sqlstmt, List<NamedParameter> params, int queryFlags) throws Exception
    {
        // Columns are checked only when the parsed statement is present.
        if(sqlstmt.getStatement() != null)
        {
            StatementChecker.check(sqlstmt.getStatement().getColumns());
        }

        // With no normalization setting, an empty option array is passed; rules are applied only
        // when fromSetting returns non-null.
        NormalizationRules rules = NormalizationRules.fromSetting(Configuration.current.getValue(SettingKey.NormalizationOptions, new String[0]));
        if(rules != null)
        {
            try
            {
                sqlstmt.normalize(rules);
            }
            catch (Exception ne)
            {
            }
        }

    }

    /**
     * The data source attached to the handler; its only behavior is to report MySQL dialect
     * support.
     */
    public class InfoSchemaConnectionType extends DataSource
    {
        public InfoSchemaConnectionType() {
            super("MySQL INFORMATION_SCHEMA Connection");
        }

        @Override
        public DialectSupport getDialectSupport()
        {
            return new MySqlDialectSupport();
        }
    }
}
