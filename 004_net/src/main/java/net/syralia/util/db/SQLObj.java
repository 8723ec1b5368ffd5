package net.syralia.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
  * A SQl statement represented as an object.
  */
public
interface SQLObj {
	public boolean isWhereClause();

	public boolean isPreparedStatement();

	public void order( boolean desc);

	public void ignoreCase();

	public String toString();

	/**
	  * method used to set the values of PreparedStatement from the
	  * values known by the SQLObj.
	  */
	public void setPsValues( PreparedStatement ps)
		throws SQLException;

	/**
	  * used for debugging comparaisons of queries.
	  */
	public String showValues();
}
