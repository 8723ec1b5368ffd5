package com.zallevia.jsql;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Base class for a row of column values.
 */
abstract class ValueRow implements Serializable, Cloneable {
   /**
    * The values held by this row.
    */
   protected Object[] values;
   /**
    * Returns the row's own values array, not a copy.
    * @return Object[] array containing objects for this row.
    */
   protected Object[] getValues() {
      // The caller gets the live array; writes to it change this row.
      return values;
   }

   /**
    * Subclasses decide how a key maps to a slot in values.
    */
   protected abstract void setValue(int key, Object obj)
      throws SQLException;
   protected abstract Object getValue(int key) throws SQLException;
}
