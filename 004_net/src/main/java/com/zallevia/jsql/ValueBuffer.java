/*
 * Keeps a row of values in two layers: the values array from RowBuffer and an override layer whose
 * filled slots are tracked in a BitSet. getValue returns the override when one is set, else the
 * base value. commit folds overrides into values and clears them, while reset discards them.
 * getValue, setInitial and setOverride take 1-based indexes; isSet takes a 0-based one.
 */
package com.zallevia.jsql;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.BitSet;

class ValueBuffer extends RowBuffer implements Serializable, Cloneable {

	private boolean complete;

	private boolean readFlag;

	private boolean statusPending;

	private int size;

	private Object[] overrides;

	private BitSet assigned;

	/**
	 * initialValues must hold at least size entries; only the first size are copied.
	 */
	ValueBuffer(int size, Object[] initialValues) {

		values = new Object[size];
		for (int i = 0; i < size; i++) {
			values[i] = initialValues[i];
		}

		overrides = new Object[size];
		assigned = new BitSet(size);
		this.size = size;

	}

	ValueBuffer(int size) {
		values = new Object[size];
		overrides = new Object[size];
		assigned = new BitSet(size);
		this.size = size;
	}

	protected boolean isSet(int i) {
		return assigned.get(i);
	}

	protected Object getValue(int i) throws SQLException {
		if (isSet(i - 1)) {
			return overrides[i - 1];
		} else {
			return values[i - 1];
		}
	}

	protected void reset() {
		statusPending = false;
		for (int i = 0; i < size; i++) {
			overrides[i] = null;
			assigned.clear(i);
		}
	}

	protected void clearReadFlag() {
		readFlag = false;
	}

	protected void clearComplete() {
		complete = false;
	}

	protected boolean isComplete() {
		return complete;
	}

	protected boolean isReadFlagSet() {
		return readFlag;
	}

	protected boolean isStatusPending() {
		return statusPending;
	}

	protected void setInitial(int i, Object obj) {
		values[i - 1] = obj;
	}

	/**
	 * Only set slots are copied, so a committed null override replaces the base value with null.
	 */
	protected void commit() {
		for (int i = 0; i < size; i++) {
			if (isSet(i)) {
				values[i] = overrides[i];
				overrides[i] = null;
				assigned.clear(i);
			}
		}
		statusPending = false;
	}

	protected void setOverride(int i, Object obj) {
		overrides[i - 1] = obj;
		markSet(i - 1);
	}

	private void markSet(int i) {
		assigned.set(i);
	}

	protected void markComplete() {
		complete = true;
	}

	protected void markReadFlag() {
		readFlag = true;
	}

	/**
	 * Sets statusPending when any override exists; only commit and reset clear it.
	 */
	protected void checkPending() {
		for (int i = 0; i < size; i++) {
			if (isSet(i)) {
				statusPending = true;
				return;
			}
		}
	}

}
