/*
 * Holds a fixed-size array of column descriptors, created with empty slots, with a debug dump to
 * standard output and copying of names from another array.
 */
package com.zallevia.jsql;

public final class ColumnArray {

	public ColumnDescriptor columns[];

	public ColumnArray(int length) {
		columns = new ColumnDescriptor[length];
	}

	public void dumpColumns() {
		System.out.print("Column dump.. ");
		for (int i = 0; i < columns.length; i++) {
			System.out.print("#" + i + " name=" + columns[i].name + " natType:" + columns[i].nativeType + ", ");
		}
		System.out.println("End Column dump");
	}

	public void copyNames(ColumnArray source) throws JSQLException {
		// Copying stops at this array's length or at the first null source slot, e.g. source slot
		// 1 null copies only slot 0.
		for (int i = 0; i < columns.length && source.columns[i] != null; i++) {
			columns[i].name = source.columns[i].name;
		}
	}


}
