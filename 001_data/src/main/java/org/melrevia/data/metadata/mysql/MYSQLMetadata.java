/*
 * Reads table, view and column descriptions through the JDBC DatabaseMetaData of a caller-supplied
 * connection and converts them into TableMetadata and ColumnMetadata. The DatabaseMetaData is
 * fetched on first use and cached, and every lookup goes through it. Each table read also triggers
 * a column read, which marks primary-key columns. Table and column names are lowercased, and
 * SQLExceptions are rethrown as RuntimeException. The connection is never closed here, so its
 * owner must close it.
 */
package org.melrevia.data.metadata.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.melrevia.data.metadata.ColumnMetadata;
import org.melrevia.data.metadata.Metadata;
import org.melrevia.data.metadata.TableMetadata;

public final class MYSQLMetadata implements Metadata {

    private Connection connection;

    private DatabaseMetaData databaseMetaData;

    public MYSQLMetadata(Connection connection) {
        this.connection = connection;
    }

    @Override
    public DatabaseMetaData getDatabaseMetaData() {
        try {
            // Fetched lazily on first call and reused afterwards, so a failed fetch is retried on
            // the next call.
            if (Objects.isNull(databaseMetaData)) {
                databaseMetaData = connection.getMetaData();
            }
            return databaseMetaData;
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getDatabase() {
        try {
            // For example, a product name of "MySQL" comes back as "mysql".
            return getDatabaseMetaData().getDatabaseProductName().toLowerCase();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public TableMetadata getTableMetadata(String tableName) {
        // JDBC treats the name as a pattern, so '%' and '_' act as wildcards, and only the first
        // matching row is used.
        try (ResultSet resultSet = getDatabaseMetaData().getTables(null, null, tableName, new String[]{"TABLE", "VIEW"})) {
            if (resultSet.next()) {
                return getTableMetadata(resultSet);
            }
            // No match raises NoSuchElementException, which is not wrapped.
            throw new NoSuchElementException();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private final TableMetadata getTableMetadata(ResultSet tableResultSet) throws SQLException {
        TableMetadata tableMetadata = new TableMetadata();
        tableMetadata.setName(tableResultSet.getString("TABLE_NAME").toLowerCase());
        tableMetadata.setComments(tableResultSet.getString("REMARKS"));
        // Any table type other than exactly "VIEW" counts as a table.
        tableMetadata.setView("VIEW".equals(tableResultSet.getString("TABLE_TYPE")));
        // Columns are looked up by the table name as the server gives it, not the lowercased one.
        tableMetadata.setColumnMetadatas(getColumnMetadatas(tableResultSet.getString("TABLE_NAME")));
        return tableMetadata;
    }

    @Override
    public List<TableMetadata> getTableMetadatas(String... tableNames) {
        List<TableMetadata> tableMetadatas = Lists.newArrayList();
        for (String tableName : tableNames) {
            tableMetadatas.add(getTableMetadata(tableName));
        }
        return tableMetadatas;
    }

    @Override
    public List<TableMetadata> getTableMetadatas() {
        // A null name pattern with null catalog and schema lists every table and view the
        // connection can see.
        try (ResultSet resultSet = getDatabaseMetaData().getTables(null, null, null, new String[]{"TABLE", "VIEW"})) {
            List<TableMetadata> tableMetadatas = Lists.newArrayList();
            while (resultSet.next()) {
                tableMetadatas.add(getTableMetadata(resultSet));
            }
            return tableMetadatas;
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ColumnMetadata> getColumnMetadatas(String tableName) {
        try (
            ResultSet columnResultSet = getDatabaseMetaData().getColumns(null, null, tableName, null);
            ResultSet pkResultSet = getDatabaseMetaData().getPrimaryKeys(null, null, tableName)) {
            // The primary key result set can only be read once, so collect its column names first
            List<String> primaryKeyNames = Lists.newArrayList();
            while (pkResultSet.next()) {
                primaryKeyNames.add(pkResultSet.getString("COLUMN_NAME"));
            }
            List<ColumnMetadata> columnMetadatas = Lists.newArrayList();
            while (columnResultSet.next()) {
                ColumnMetadata columnMetadata = new ColumnMetadata();
                columnMetadata.setName(columnResultSet.getString("COLUMN_NAME").toLowerCase());
                // Holds the java.sql.Types code of the column.
                columnMetadata.setDataType(columnResultSet.getInt("DATA_TYPE"));
                columnMetadata.setTypeName(columnResultSet.getString("TYPE_NAME"));
                columnMetadata.setComments(columnResultSet.getString("REMARKS"));
                // getInt returns 0 when the driver reports no size.
                columnMetadata.setSize(columnResultSet.getInt("COLUMN_SIZE"));
                // Drivers report "YES", "NO" or an empty string; anything but "YES" in any case,
                // including null, counts as not auto-increment.
                columnMetadata.setAutoIncrement("YES".equalsIgnoreCase(columnResultSet.getString("IS_AUTOINCREMENT")));
                setPrimaryKey(columnMetadata, primaryKeyNames);
                columnMetadatas.add(columnMetadata);
            }
            return columnMetadatas;
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Names are compared ignoring case, so the lowercased column name still matches the key name
     * as the server reports it, e.g. "userid" against "UserId". Every column of a composite key is
     * marked, and an empty key list leaves all columns unmarked.
     */
    private final void setPrimaryKey(ColumnMetadata columnMetadata, List<String> primaryKeyNames) {
        boolean primaryKey = false;
        for (String primaryKeyName : primaryKeyNames) {
            if (columnMetadata.getName().equalsIgnoreCase(primaryKeyName)) {
                primaryKey = true;
            }
        }
        columnMetadata.setPrimaryKey(primaryKey);
    }
}
