package com.zallevia.jsql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
* Get information about the types and properties of the columns of
* a <code>ResultSet</code>. The columns are numbered from 1.
*
*/

public final class ColumnMetaData
    implements ResultSetMetaData {
    private JSQLConnection connection;
    private QueryResultSet resultSet;
    /**
     * When positive, this replaces the computed column count. Index checks still use the full
     * column array.
     */
    public int columnCountOverride;

    public ColumnMetaData( JSQLConnection connection, QueryResultSet rs ) {
        this.connection = connection;
        this.resultSet = rs;
    }

    /**
     * What is the column's table's catalog name?
     *
     * @param column the first column is 1, the second is 2...
     * @return Always ""
     */
    public String getCatalogName( int column ) throws JSQLException {
        checkColumnIndex( column );
        return "";
    }

    /**
     * How many columns?
     *
     * @return number of columns
     */
    public int getColumnCount() throws JSQLException {
        // A hidden column, when present, is excluded from the count by subtracting one.
        if ( columnCountOverride > 0 ) return columnCountOverride;
        if ( resultSet == null || resultSet.resultInfo == null 
				|| resultSet.resultInfo.columnInfo == null )
				
            return 0;
		int columns = resultSet.resultInfo.columnInfo.columns.length;
		if (resultSet.resultInfo.hasHiddenColumn)
			columns = columns - 1;
        return columns;
    }

    /**
     * Check the column has a valid index
     *
     * @param column index to check
     * @exception JSQLException Throws exception if invalid index
     */
    private void checkColumnIndex( int column )
        throws JSQLException {
        if ( column <= 0 || column > resultSet.resultInfo.columnInfo.columns.length ) {
            throw new JSQLException(
                connection,
                null,
                "ResultSetMetaData::checkIndex Index out of range:" + column,
                false );
        }

    }

    /**
     * What's the suggested column width for display
     *
     * @param column the first column is 1, the second is 2, ...
     * @return normal maximum number of characters allowed as the width
     *   of the designated column
     */
    public int getColumnDisplaySize( int column ) throws JSQLException {
        checkColumnIndex( column );
        return resultSet.resultInfo.columnInfo.columns[ column - 1 ].displaySize;
    }

    /**
     * What's the suggested column title for use in
     * printouts and displays?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return the column label
     */
    public String getColumnLabel( int column ) throws JSQLException {
        checkColumnIndex( column );
        return resultSet.resultInfo.columnInfo.columns[ column - 1 ].name;
    }

    /**
     * What's a column's name?
     *
     * @param column the first column is 1, the second is 2...
     * @return column name
     */
    public String getColumnName( int column ) throws JSQLException {
        checkColumnIndex( column );
        return resultSet.resultInfo.columnInfo.columns[ column - 1 ].name;
    }

	/**
     * What's a column's SQL type 
     *
     * @param column column index (1..N)
     * @return SQL type
     */
    public int getColumnType( int column )
	    throws JSQLException
	{	      
	    checkColumnIndex( column );
	    // The stored column type is a server type code. TypeMap converts it to a java.sql.Types
	    // value.
	    return TypeMap.toJdbcType( connection, resultSet.resultInfo.columnInfo.columns[ column - 1 ].type );
	}
    /**
     * What's a column's data source specific type name?
     *
     * @param column the first column is 1, the second is 2...
     * @return type name used by the data source
     */
    public String getColumnTypeName( int column )
        throws JSQLException {
        checkColumnIndex( column );
        int type = resultSet.resultInfo.columnInfo.columns[ column - 1 ].type;
        // The type code is used directly as an index into TypeMap.types, so it must lie within
        // that table.
        return TypeMap.types[ type ].typeName;
    }

    /**
     * For numeric columns, what is the column's precision?
     *
     * @param column the first column is 1, the second is 2...
     * @return precision
     */
    public int getPrecision( int column )
        
		throws JSQLException
		
    {
        checkColumnIndex( column );
        return resultSet.resultInfo.columnInfo.columns[ column - 1 ].precision;
    }

    /**
     * For numeric columns, what is the column's scale?
     *
     * @param column the first column is 1, the second is 2...
     * @return scale
     */
    public int getScale( int column )
        throws JSQLException {
        checkColumnIndex( column );
        return resultSet.resultInfo.columnInfo.columns[ column - 1 ].scale;
    }

    /**
    * What's a column's table's schema name?
    * Always returns ""
    */
    public String getSchemaName( int column ) throws JSQLException {
        checkColumnIndex( column );
        return "";
    }


    /**
     * What's a column's table name?
     *
     * @param column the first column is 1, the second is 2...
     * @return Always ""
     */
    public String getTableName( int column ) throws JSQLException {
        checkColumnIndex( column );
        return "";
    }

    /**
     * Is the column an autoinc column?
     *
     * @param column the first column is 1, the second is 2...
     * @return true if a column is autoincrementing
     */
    public boolean isAutoIncrement( int column ) throws JSQLException {
        checkColumnIndex( column );
        return resultSet.resultInfo.columnInfo.columns[ column - 1 ].autoIncrement;
    }

    /**
     * Does a column's case matter?
     *
     * @param column the first column is 1, the second is 2...
     * @return Always false
     */
    public boolean isCaseSensitive( int column ) throws JSQLException {
        checkColumnIndex( column );
        return false;
    }


    /**
    * Is the column a cash or currency value?
    *
    * @param column the first column is 1, the second is 2, ...
    * @return true if its a cash column
    */
    public boolean isCurrency( int column ) throws JSQLException {
        checkColumnIndex( column );
        int type = resultSet.resultInfo.columnInfo.columns[ column - 1 ].type;
        boolean isCash;
        // Only type codes 14 and 110 report true. Every other type, including other numeric types,
        // reports false.
        switch ( type ) {
        case 14:
        case 110:
            isCash = true;
            break;
        default:
            isCash = false;
        }
        return isCash;
    }

    /**
     * Is it possible for a write on the column to
     * succeed?
     *
     * @param column the first column is 1, the second is 2...
     * @return Always true
     */
    public boolean isDefinitelyWritable( int column ) throws JSQLException {
        checkColumnIndex( column );
        return true;
    }

    /**
     * Can the column hold null values?
     *
     * @param column the first column is 1, the second is 2...
     * @return the nullability of the column
     */
    public int isNullable( int column ) throws JSQLException {
        checkColumnIndex( column );
        return resultSet.resultInfo.columnInfo.columns[ column - 1 ].nullable;
    }

    /**
     * Is the column definitely not writable
     *
     * @param column the first column is 1, the second is 2...
     * @return Always false
     */
    public boolean isReadOnly( int column ) throws JSQLException {
        checkColumnIndex( column );
        return false;
    }

    /**
     * Can you put a WHERE clause on the column?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if searchable
     */
    public boolean isSearchable( int column ) throws JSQLException {
        checkColumnIndex( column );
        int type = resultSet.resultInfo.columnInfo.columns[ column - 1 ].type;
        // Searchability comes from the type table entry, not from the column itself.
        return TypeMap.types[ type ].searchable;
    }

    /**
     * Is the column a signed number?
     *
     * @param column the first column is 1, the second is 2...
     * @return true if signed number
     */
    public boolean isSigned( int column ) throws JSQLException {
        checkColumnIndex( column );
        return TypeMap.isSigned( resultSet.resultInfo.columnInfo.columns[ column - 1 ].type );
    }

    /**
     * Is it possible for a write on the column to
     * succeed? This is assumed to be possible
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if column is writable
     */
    public boolean isWritable( int column ) throws JSQLException {
        checkColumnIndex( column );
        return true;
    }

    /**
     * What is the fully qualified Java class name for this column?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return the column class name
     */
    public String getColumnClassName( int column )
        throws JSQLException {
        checkColumnIndex( column );

        int type = resultSet.resultInfo.columnInfo.columns[ column - 1 ].type;
        return TypeMap.types[ type ].className;
    }

    /**
     * Return this object as the given interface, if it implements it.
     *
     * @param iface the interface to unwrap to
     * @return this object cast to the interface
     */
    public <T> T unwrap( Class<T> iface ) throws SQLException {
        if ( iface != null && iface.isInstance( this ) ) {
            return iface.cast( this );
        }
        throw new SQLException( "Cannot unwrap to " + iface );
    }

    /**
     * Does this object implement the given interface?
     *
     * @param iface the interface to check
     * @return true if this object implements the interface
     */
    public boolean isWrapperFor( Class<?> iface ) throws SQLException {
        return iface != null && iface.isInstance( this );
    }
}
