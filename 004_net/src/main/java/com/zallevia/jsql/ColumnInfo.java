/*
 * Describes one column from a metadata record. readMetadata decodes, from paramstart, a
 * little-endian 16-bit flag word, a 16-bit type and a 32-bit length, and the accessors test bits
 * of that flag word. A type override is kept apart, and hasTypeOverride reports true only after
 * setTypeOverride has been called.
 */
package com.zallevia.jsql;

public final class ColumnInfo
   implements Result
{
   private int length;
   private short flags;
   private int typeOverride;
   private boolean overrideSet;
   private int type;
   public int protocolVersion;

   public ColumnInfo(byte driverType)
   {
      this.protocolVersion = driverType;
   }

   public void readMetadata(byte resultType,byte[] out,int paramstart)
   {
	   this.protocolVersion = resultType;
   	int pos = paramstart;
   	flags = DataTypes.readShortLE(out, pos);
   	pos += 2; // Bitflags
   	type = DataTypes.readShortLE(out, pos);
   	pos += 2;

   	length = DataTypes.readIntLE(out, pos);
   }

   public final int getLength() {
		return length;
	}

	/**
	 * Bit 0 set means not nullable, so isNotNullable is always the exact inverse.
	 */
	public final boolean isNullable() {
		return (flags & 1) == 0;
	}

	public final boolean isWritable() {
		// Type 193 is never writable, whatever bit 0x10 holds.
		if (type == 193) {
			return false;
		} else {
			return (flags & 0x10) != 0;
		}
	}

	public final boolean isNotNullable() {
		return (flags & 1) != 0;
	}

	public final boolean isIdentity() {
		return (flags & 32) != 0;
	}

	public final boolean hasTypeOverride() {
		return overrideSet;
	}

	public final void setTypeOverride(int i) {
		typeOverride = i;
		overrideSet = true;
	}

	public final int getTypeOverride() {
		return typeOverride;
	}

}
