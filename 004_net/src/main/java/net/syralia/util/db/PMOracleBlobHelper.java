/*
 * Writes Blob parameters into Oracle rows in two steps: the insert or update first runs without
 * the Blob values, then the row is selected again FOR UPDATE and each Blob's bytes are streamed
 * into the selected locator. handleBlobAdd puts EMPTY_BLOB() in each Blob placeholder, and
 * handleBlobUpdate drops the Blob assignments from the SET list. Both get column names by slicing
 * the SQL text, so params must line up with those columns in order. outputBlobs then reuses the
 * non-Blob values as the WHERE keys of its select.
 */
package net.syralia.util.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;


public class PMOracleBlobHelper {
    /**
     * Only static methods are offered, so no instance is made.
     */
    private PMOracleBlobHelper() {

    }

    public static void handleBlobAdd(DB db, PCDescriptor descr, String sql, Object[] params, int[] types)
            throws SQLException {
        // Positions are 1-based to match the question-mark count in subQmarks.
        ArrayList blobNums = new ArrayList();
        ArrayList newParms = new ArrayList();
        ArrayList newTypes = new ArrayList();
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Blob) {
                blobNums.add(new Integer(i + 1));
            } else {
                newParms.add(params[i]);
                newTypes.add(new Integer(types[i]));
            }
        }
        // For "INSERT INTO T (A,B) VALUES (?,?)" with a Blob second, this gives "VALUES
        // (?,EMPTY_BLOB())".
        String newSql = subQmarks(sql, blobNums, "EMPTY_BLOB()");
        // Non-Blob values and types keep their relative order, so they still match the remaining
        // question marks.
        db.executeUpdate(newSql, newParms.toArray(), toIntArray(newTypes));
        try {
            // The untouched sql and full params are passed, so the non-Blob inserted columns
            // become the keys that find the new row.
            outputBlobs(db, descr, getColsFromInsertSql(sql), params);
        } catch (IOException ioe) {
            // Only the message of the IOException is kept, so callers see a single exception type.
            throw new SQLException(ioe.getMessage());
        }
    }

    public static void handleBlobUpdate(DB db, PCDescriptor descr, String sql, Object[] params, int[] types)
            throws SQLException {
        // The SET column names are index-aligned with the leading entries of params.
        Object[] cols = getColsFromUpdateSql(sql);
        ArrayList blobCols = new ArrayList();
        ArrayList newParms = new ArrayList();
        ArrayList newTypes = new ArrayList();
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Blob) {
                blobCols.add(cols[i]);
            } else {
                newParms.add(params[i]);
                newTypes.add(new Integer(types[i]));
            }
        }
        String newSql = rmBlobCols(sql, blobCols.toArray());
        // A zero row count stops here, before any Blob is written.
        if (db.executeUpdate(newSql, newParms.toArray(), toIntArray(newTypes)) == 0) {
            throw new SQLException("No Matching DB Records");
        }
        Object[] wcols = getWhereColsFromUpdateSql(sql);
        try {
            // SET columns followed by WHERE columns, so index i of the joined array pairs with
            // params[i].
            outputBlobs(db, descr, catCols(cols, wcols), params);
        } catch (IOException ioe) {
            throw new SQLException(ioe.getMessage());
        }
    }

    private static void outputBlobs(DB db, PCDescriptor descr, Object[] cols, Object[] params)
            throws SQLException, IOException {
        // Columns with a non-Blob value become WHERE keys, and those with a Blob value are
        // selected.
        Object[] wcols = getNonBlobCols(cols, params);
        cols = getBlobCols(cols, params);
        String selectSql = "SELECT ";
        for (int i = 0; i < cols.length; i++) {
            selectSql += (String) cols[i];
            if ( i != cols.length - 1) {
                selectSql += ",";
            }
        }
        // With Blob column DATA and keys ID, NAME, this builds "SELECT DATA FROM <table> WHERE ID
        // = ? AND NAME = ? FOR UPDATE".
        selectSql += " FROM " + descr.getTable() + " WHERE ";
        for (int i = 0; i < wcols.length; i++) {
            selectSql += wcols[i] + " = ?";
            if ( i != wcols.length - 1) {
                selectSql += " AND ";
            }
        }
        // FOR UPDATE locks the selected row so its Blob locators can be written.
        selectSql += " FOR UPDATE";
        ArrayList newParms = new ArrayList();
        for (int i = 0; i < params.length; i++) {
            if (!(params[i] instanceof Blob)) {
                newParms.add(params[i]);
            }
        }
        ResultSet rs = db.executeQuery(selectSql, newParms.toArray());
        try {
            // Only the first matching row is written; with no row, nothing is written and no error
            // is raised.
            if (rs.next()) {
                int j = 0;
                for (int i = 0; i < cols.length; i++) {
                    String sendData = ((String) cols[i]).replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]",
                            "");
                    // Result column i+1 is the i-th Blob column.
                    Blob writeBlob = rs.getBlob(i + 1);
                    // Position 1 writes from the start of the stored Blob.
                    OutputStream out = writeBlob.setBinaryStream(1);
                    // advance to the next Blob parameter
                    while (j < params.length && !(params[j] instanceof Blob)) {
                        j++;
                    }
                    // j carries over between columns, so the i-th selected column gets the i-th
                    // Blob in params order, the same order getBlobCols uses.
                    InputStream fis = ((Blob) params[j++]).getBinaryStream();
                    // Bytes are copied in 10 KB chunks until read returns -1.
                    byte[] buffer = new byte[10 * 1024];
                    int len = -1;
                    int cnt = 0;
                    while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, len);
                        cnt += len;
                    }
                    out.flush();
                    out.close();
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object[] catCols(Object[] col1, Object[] col2) {
        Object[] ret = new Object[col1.length + col2.length];
        int j = 0;
        for (int i = 0; i < col1.length; i++) {
            ret[j++] = col1[i];
        }
        for (int i = 0; i < col2.length; i++) {
            ret[j++] = col2[i];
        }
        return ret;
    }

    private static String rmBlobCols(String sql, Object[] blobCols) {
        String ret = sql;
        for (int i = 0; i < blobCols.length; i++) {
            // For "SET A = ?, B = ? WHERE ID = ?" with A a Blob, the first pattern removes "A =
            // ?," and leaves "SET  B = ? WHERE ID = ?". Column names are used as regex patterns.
            ret = ret.replaceAll(blobCols[i] + " = \\?,", "").replaceAll(blobCols[i] + " = \\?", "");
        }
        return ret;
    }

    private static Object[] getColsFromUpdateSql(String sql) {
        // For "UPDATE T SET A = ?, B = ? WHERE ID = ?", the text between SET and WHERE gives A and
        // B once spaces, '=' and '?' are stripped.
        StringTokenizer theTokens = new StringTokenizer(sql.substring(sql.indexOf("SET") + 3, sql.indexOf("WHERE")),
                ",");
        ArrayList cols = new ArrayList();
        while (theTokens.hasMoreTokens()) {
            cols.add(theTokens.nextToken().replaceAll(" ", "").replaceAll("=", "").replaceAll("\\?", ""));
        }
        return cols.toArray();
    }

    private static Object[] getWhereColsFromUpdateSql(String sql) {
        // Everything after WHERE is split on commas only.
        StringTokenizer theTokens = new StringTokenizer(sql.substring(sql.indexOf("WHERE") + 5), ",");
        ArrayList cols = new ArrayList();
        while (theTokens.hasMoreTokens()) {
            cols.add(theTokens.nextToken().replaceAll(" ", "").replaceAll("=", "").replaceAll("\\?", ""));
        }
        return cols.toArray();
    }

    private static Object[] getColsFromInsertSql(String sql) {
        // Names come from the first parenthesis pair and are not trimmed.
        StringTokenizer theTokens = new StringTokenizer(sql.substring(sql.indexOf("(") + 1, sql.indexOf(")")), ",");
        ArrayList cols = new ArrayList();
        while (theTokens.hasMoreTokens()) {
            cols.add(theTokens.nextToken());
        }
        return cols.toArray();
    }

    private static Object[] getBlobCols(Object[] cols, Object[] params) {
        ArrayList blobCols = new ArrayList();
        for (int i = 0; i < cols.length; i++) {
            if (params[i] instanceof Blob) {
                blobCols.add(cols[i]);
            }
        }
        return blobCols.toArray();
    }

    private static Object[] getNonBlobCols(Object[] cols, Object[] params) {
        ArrayList blobCols = new ArrayList();
        for (int i = 0; i < cols.length; i++) {
            if (!(params[i] instanceof Blob)) {
                blobCols.add(cols[i]);
            }
        }
        return blobCols.toArray();
    }

    private static String subQmarks(String sql, ArrayList numsAL, String with) {
        StringBuilder ret = new StringBuilder(sql);
        int qnum = 1;
        int matched = 0;
        int indx = ret.indexOf("?");
        // The loop ends once every listed position is replaced or no question mark is left.
        while (indx > 0 && matched < numsAL.size()) {
            if (numsAL.contains(new Integer(qnum))) {
                ret.replace(indx, indx + 1, with);
                matched++;
            }
            // The search resumes past the current spot, and the inserted text has no question mark
            // to recount.
            indx = ret.indexOf("?", indx + 1);
            qnum++;
        }
        return ret.toString();
    }

    private static int[] toIntArray(ArrayList list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = ((Integer) list.get(i)).intValue();
        }
        return ret;
    }
}
