/*
 * Static helpers for moving between raw bytes and other forms: hex text, unsigned decimal text,
 * big- and little-endian integers of up to four bytes, zero-terminated strings, bit-packed
 * booleans, fixed-size chunks, printable dumps and CRC-32 checksums. The class holds no state, so
 * calls need no order. The array forms of toHexString all funnel into the four-argument version,
 * which calls appendHexByte once per byte. dump builds each line from that hex form plus
 * toReadableString. parseHexBytes calls the two-character parseHexByte for each pair. The stream
 * writers fill a temporary array through setMultiByte or setMultiByteL. writeString emits the
 * zero-terminated layout that getString reads back.
 */
package net.syralia.util.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

public class ByteUtil {
    /**
     * Lower bound checked by parseUnsignedByte; together with the upper bound it covers every
     * value an unsigned byte can hold.
     */
    public static final int MIN_UNSIGNED_BYTE_AS_INT = 0;

    /**
     * Upper bound checked by parseUnsignedByte; 255 is the largest value that still fits in eight
     * bits once cast to byte.
     */
    public static final int MAX_UNSIGNED_BYTE_AS_INT = 255;

    /**
     * Private and empty, so the class cannot be instantiated from outside; every member is static.
     */
    private ByteUtil() {
    }

    /**
     * Appends the byte as exactly two uppercase hex digits, high nibble first, with no prefix or
     * separator.
     */
    public static void appendHexByte(final StringBuilder stringBuilder, final byte b) {
        // The mask matters because b >> 4 sign-extends negative bytes: for (byte) 0xA7, which is
        // -89, b >> 4 is -6, and & 0x0F turns that into 10, giving 'A'. Without the mask no case
        // would match and the digit would be silently dropped.
        switch (b >> 4 & 0x0F) {
            case 0:
                stringBuilder.append('0');
                break;
            case 1:
                stringBuilder.append('1');
                break;
            case 2:
                stringBuilder.append('2');
                break;
            case 3:
                stringBuilder.append('3');
                break;
            case 4:
                stringBuilder.append('4');
                break;
            case 5:
                stringBuilder.append('5');
                break;
            case 6:
                stringBuilder.append('6');
                break;
            case 7:
                stringBuilder.append('7');
                break;
            case 8:
                stringBuilder.append('8');
                break;
            case 9:
                stringBuilder.append('9');
                break;
            case 10:
                stringBuilder.append('A');
                break;
            case 11:
                stringBuilder.append('B');
                break;
            case 12:
                stringBuilder.append('C');
                break;
            case 13:
                stringBuilder.append('D');
                break;
            case 14:
                stringBuilder.append('E');
                break;
            case 15:
                stringBuilder.append('F');
                break;
        }

        // The low nibble needs only the mask; for 0xA7 it yields 7, so the output is "A7".
        switch (b & 0x0F) {
            case 0:
                stringBuilder.append('0');
                break;
            case 1:
                stringBuilder.append('1');
                break;
            case 2:
                stringBuilder.append('2');
                break;
            case 3:
                stringBuilder.append('3');
                break;
            case 4:
                stringBuilder.append('4');
                break;
            case 5:
                stringBuilder.append('5');
                break;
            case 6:
                stringBuilder.append('6');
                break;
            case 7:
                stringBuilder.append('7');
                break;
            case 8:
                stringBuilder.append('8');
                break;
            case 9:
                stringBuilder.append('9');
                break;
            case 10:
                stringBuilder.append('A');
                break;
            case 11:
                stringBuilder.append('B');
                break;
            case 12:
                stringBuilder.append('C');
                break;
            case 13:
                stringBuilder.append('D');
                break;
            case 14:
                stringBuilder.append('E');
                break;
            case 15:
                stringBuilder.append('F');
                break;
        }
    }

    /**
     * Builds the same two uppercase digits as appendHexByte, but into a fresh two-character
     * String. The masking follows the same logic, so negative bytes such as -1 give "FF".
     */
    public static String toHexString(final byte b) {
        final char[] charArray = new char[2];

        switch (b >> 4 & 0x0F) {
            case 0:
                charArray[0] = '0';
                break;
            case 1:
                charArray[0] = '1';
                break;
            case 2:
                charArray[0] = '2';
                break;
            case 3:
                charArray[0] = '3';
                break;
            case 4:
                charArray[0] = '4';
                break;
            case 5:
                charArray[0] = '5';
                break;
            case 6:
                charArray[0] = '6';
                break;
            case 7:
                charArray[0] = '7';
                break;
            case 8:
                charArray[0] = '8';
                break;
            case 9:
                charArray[0] = '9';
                break;
            case 10:
                charArray[0] = 'A';
                break;
            case 11:
                charArray[0] = 'B';
                break;
            case 12:
                charArray[0] = 'C';
                break;
            case 13:
                charArray[0] = 'D';
                break;
            case 14:
                charArray[0] = 'E';
                break;
            case 15:
                charArray[0] = 'F';
                break;
        }

        switch (b & 0x0F) {
            case 0:
                charArray[1] = '0';
                break;
            case 1:
                charArray[1] = '1';
                break;
            case 2:
                charArray[1] = '2';
                break;
            case 3:
                charArray[1] = '3';
                break;
            case 4:
                charArray[1] = '4';
                break;
            case 5:
                charArray[1] = '5';
                break;
            case 6:
                charArray[1] = '6';
                break;
            case 7:
                charArray[1] = '7';
                break;
            case 8:
                charArray[1] = '8';
                break;
            case 9:
                charArray[1] = '9';
                break;
            case 10:
                charArray[1] = 'A';
                break;
            case 11:
                charArray[1] = 'B';
                break;
            case 12:
                charArray[1] = 'C';
                break;
            case 13:
                charArray[1] = 'D';
                break;
            case 14:
                charArray[1] = 'E';
                break;
            case 15:
                charArray[1] = 'F';
                break;
        }
        return new String(charArray);
    }

    /**
     * Accepts upper- or lowercase digits and rejects any string whose length is not exactly 2.
     */
    public static byte parseHexByte(final String hexByteString) {
        if (hexByteString.length() != 2) {
            throw new IllegalArgumentException(
                    "A hex byte String must be 2 characters long; String '" + hexByteString + "' is "
                            + hexByteString.length() + " characters long.");
        }

        final char c1 = hexByteString.charAt(0);
        final char c2 = hexByteString.charAt(1);

        // Compound assignment on a byte narrows implicitly, so values above 127 wrap. For "FF",
        // the high nibble 15 shifted left by 4 is 240, which narrows to -16; adding 15 gives -1,
        // the byte 0xFF. For "7F" the result is 7 * 16 + 15 = 127.
        byte b = 0;
        switch (c1) {
            case '0':
                b += 0;
                break;
            case '1':
                b += 1;
                break;
            case '2':
                b += 2;
                break;
            case '3':
                b += 3;
                break;
            case '4':
                b += 4;
                break;
            case '5':
                b += 5;
                break;
            case '6':
                b += 6;
                break;
            case '7':
                b += 7;
                break;
            case '8':
                b += 8;
                break;
            case '9':
                b += 9;
                break;
            case 'A':
            case 'a':
                b += 10;
                break;
            case 'B':
            case 'b':
                b += 11;
                break;
            case 'C':
            case 'c':
                b += 12;
                break;
            case 'D':
            case 'd':
                b += 13;
                break;
            case 'E':
            case 'e':
                b += 14;
                break;
            case 'F':
            case 'f':
                b += 15;
                break;
            default:
                throw new IllegalArgumentException(
                        "A hex byte String must only contain the characters 0 through 9 and a/A through f/F; The character \""
                                + c1 + "\" in the hex byte String\"" + c1 + c2 + "\" is illegal.");
        }
        // Shifting the first digit into the high nibble before the second switch makes the first
        // character the more significant one.
        b <<= 4;
        switch (c2) {
            case '0':
                b += 0;
                break;
            case '1':
                b += 1;
                break;
            case '2':
                b += 2;
                break;
            case '3':
                b += 3;
                break;
            case '4':
                b += 4;
                break;
            case '5':
                b += 5;
                break;
            case '6':
                b += 6;
                break;
            case '7':
                b += 7;
                break;
            case '8':
                b += 8;
                break;
            case '9':
                b += 9;
                break;
            case 'A':
            case 'a':
                b += 10;
                break;
            case 'B':
            case 'b':
                b += 11;
                break;
            case 'C':
            case 'c':
                b += 12;
                break;
            case 'D':
            case 'd':
                b += 13;
                break;
            case 'E':
            case 'e':
                b += 14;
                break;
            case 'F':
            case 'f':
                b += 15;
                break;
            default:
                throw new IllegalArgumentException(
                        "A hex byte String must only contain the characters 0 through 9 and a/A through f/F; The character \""
                                + c2 + "\" in the hex byte String \"" + c1 + c2 + "\" is illegal.");
        }
        return b;

    }

    /**
     * Same decoding as the String overload, minus the length check, because the caller supplies
     * the two characters directly. parseHexBytes uses this version so it can avoid building a
     * substring for every pair.
     */
    public static byte parseHexByte(final char c1, final char c2) {
        byte b = 0;
        switch (c1) {
            case '0':
                b += 0;
                break;
            case '1':
                b += 1;
                break;
            case '2':
                b += 2;
                break;
            case '3':
                b += 3;
                break;
            case '4':
                b += 4;
                break;
            case '5':
                b += 5;
                break;
            case '6':
                b += 6;
                break;
            case '7':
                b += 7;
                break;
            case '8':
                b += 8;
                break;
            case '9':
                b += 9;
                break;
            case 'A':
            case 'a':
                b += 10;
                break;
            case 'B':
            case 'b':
                b += 11;
                break;
            case 'C':
            case 'c':
                b += 12;
                break;
            case 'D':
            case 'd':
                b += 13;
                break;
            case 'E':
            case 'e':
                b += 14;
                break;
            case 'F':
            case 'f':
                b += 15;
                break;
            default:
                throw new IllegalArgumentException(
                        "A hex byte String must only contain the characters 0 through 9 and a/A through f/F; The character \""
                                + c1 + "\" in the hex byte String\"" + c1 + c2 + "\" is illegal.");
        }
        b <<= 4;
        switch (c2) {
            case '0':
                b += 0;
                break;
            case '1':
                b += 1;
                break;
            case '2':
                b += 2;
                break;
            case '3':
                b += 3;
                break;
            case '4':
                b += 4;
                break;
            case '5':
                b += 5;
                break;
            case '6':
                b += 6;
                break;
            case '7':
                b += 7;
                break;
            case '8':
                b += 8;
                break;
            case '9':
                b += 9;
                break;
            case 'A':
            case 'a':
                b += 10;
                break;
            case 'B':
            case 'b':
                b += 11;
                break;
            case 'C':
            case 'c':
                b += 12;
                break;
            case 'D':
            case 'd':
                b += 13;
                break;
            case 'E':
            case 'e':
                b += 14;
                break;
            case 'F':
            case 'f':
                b += 15;
                break;
            default:
                throw new IllegalArgumentException(
                        "A hex byte String must only contain the characters 0 through 9 and a/A through f/F; The character \""
                                + c2 + "\" in the hex byte String \"" + c1 + c2 + "\" is illegal.");
        }
        return b;

    }

    /**
     * Parses a byte array from a String of hexadecimal bytes. The String must be an even length.
     *
     * @return Byte array, each group of two characters in the String parsed into one byte.
     */
    public static byte[] parseHexBytes(final String hexBytesString) {
        // An odd length would leave a trailing half byte, so such input is rejected before any
        // parsing. An empty string passes and yields an empty array.
        if (hexBytesString.length() % 2 != 0) {
            throw new IllegalArgumentException(
                    "String length (" + hexBytesString.length() + ") must be a multiple of 2.");
        }

        final byte[] result = new byte[hexBytesString.length() / 2];
        final char[] hexBytesChars = hexBytesString.toCharArray();

        // Character pair i fills result[i]; for "0aFF" the pairs "0a" and "FF" give {10, -1}.
        for (int i = 0; i < hexBytesChars.length / 2; i++) {
            try {
                result[i] = parseHexByte(hexBytesChars[i * 2], hexBytesChars[i * 2 + 1]);
            } catch (IllegalArgumentException e) {
                // Rethrown to add the zero-based byte index and the offending pair to the message;
                // the original exception is not kept as the cause.
                throw new IllegalArgumentException("Problem with byte number " + i + " - '" + hexBytesChars[i * 2]
                        + hexBytesChars[i * 2 + 1] + "': " + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Parses a decimal value in the range 0 to 255 and returns its two's-complement byte, so "200"
     * becomes (byte) 200, which is -56. Negative input such as "-1" fails the range check.
     */
    public static byte parseUnsignedByte(final String byteString) throws NumberFormatException {
        int i;
        try {
            i = Integer.parseInt(byteString);
        } catch (NumberFormatException e) {
            // Rethrown with the input string added to the message.
            throw new NumberFormatException("Couldn't parse '" + byteString + "' as Integer: " + e.getMessage());
        }

        if (i < MIN_UNSIGNED_BYTE_AS_INT || i > MAX_UNSIGNED_BYTE_AS_INT) {
            throw new NumberFormatException("Unsigned bytes must be between " + MIN_UNSIGNED_BYTE_AS_INT + " and "
                    + MAX_UNSIGNED_BYTE_AS_INT + "; " + i + " is not.");
        }

        // The cast keeps the low eight bits, which is exact for the range just checked.
        return (byte) i;
    }

    /**
     * Gets len bytes (up to 4) starting at offset in a in big endian order and converts them into an int.
     *
     * @param a
     *            the array of bytes.
     * @param offset
     *            the offset into the array to start.
     * @param len
     *            the number of bytes. len must be less than or equal to 4.
     * @return an int representation of the len bytes in the array starting at offset.
     */
    public static int getMultiByte(final byte[] a, final int offset, final int len) {
        // Four bytes fill an int, so a larger len is refused. A len of 0 leaves r at 0.
        if (len > 4)
            throw new IllegalArgumentException("len (" + len + ") must be <= 4");
        // Bounds check done up front, so a short array throws IllegalArgumentException instead of
        // failing part-way through the loop.
        if (a.length - offset < len)
            throw new IllegalArgumentException(
                    "a.length (" + a.length + ") - offset (" + offset + ") must be >= len (" + len + ")");

        int r = 0;
        for (int i = offset; i < offset + len; i++) {
            // The & 0xff stops sign extension; without it the byte 0xFF would become -1 and set
            // all the upper bits. For {0x01, 0xFF} with len 2, r goes 1, then (1 << 8) | 255 =
            // 511. With len 4 and a leading byte of 0x80 or more, the result is a negative int.
            r = r << 8 | a[i] & 0xff;
        }
        return r;
    }

    /**
     * Sets len bytes (up to 4) starting at offset in array a with big endian ordering.
     */
    public static void setMultiByte(final byte[] a, final int offset, final int len, final int i) {
        if (len > 4)
            throw new IllegalArgumentException("len (" + len + ") must be <= 4");

        for (int j = 0; j < len; j++) {
            // Additive operators bind tighter than shift, so the shift is (len - j - 1) * 8 and
            // the first byte written gets the most significant of the len low bytes. For i = 511
            // and len 2, a[offset] = 511 >> 8 = 1, and a[offset + 1] = (byte) 511 = 0xFF. Any bits
            // of i above len bytes are dropped.
            a[offset + j] = (byte) (i >> (len - j - 1 << 3));
        }
    }

    /**
     * Encodes the value into a temporary array through setMultiByte, then hands it to the stream
     * in a single write call.
     */
    public static void writeMultiByte(final OutputStream stream, final int len, final int i) throws IOException {
        if (len > 4)
            throw new IllegalArgumentException("len (" + len + ") must be <= 4");

        // Checking len first also means new byte[len] is never asked for more than four bytes
        // here.
        final byte[] bytes = new byte[len];
        setMultiByte(bytes, 0, len, i);
        stream.write(bytes);
    }

    /**
     * Overload for in-memory streams, letting callers skip the checked exception.
     */
    public static void writeMultiByte(final ByteArrayOutputStream stream, final int len, final int i) {
        try {
            // The cast selects the OutputStream overload; without it this call would resolve to
            // this same method and recurse.
            writeMultiByte((OutputStream) stream, len, i);
        } catch (IOException e) {
            // Wraps any IOException in an unchecked RuntimeException that keeps only the message.
            throw new RuntimeException(
                    "Unexpected result: ByteArrayOutputStream had exception!: " + e.getMessage());
        }
    }

    /**
     * Gets len bytes (up to 4) starting at offset in a in little endian order and converts them into an int.
     *
     * @param a
     *            the array of bytes.
     * @param offset
     *            the offset into the array to start.
     * @param len
     *            the number of bytes. len must be less than or equal to 4.
     * @return an int representation of the len bytes in the array starting at offset.
     */
    public static int getMultiByteL(final byte[] a, final int offset, final int len) {
        // Little-endian counterpart of getMultiByte. Unlike that method it makes no bounds check
        // of its own, so an array that is too short surfaces as the array index exception.
        if (len > 4)
            throw new IllegalArgumentException("len (" + len + ") must be <= 4");

        int r = 0;
        // Walking from the last byte back to the first makes the byte at offset the least
        // significant one: {0xFF, 0x01} with len 2 gives (1 << 8) | 255 = 511.
        for (int j = offset + len - 1; j >= offset; j--)
            r = r << 8 | a[j] & 0xff;

        return r;
    }

    /**
     * Sets len bytes (up to 4) starting at offset in array a with little endian ordering.
     */
    public static void setMultiByteL(final byte[] a, final int offset, final int len, final int val) {
        if (len > 4)
            throw new IllegalArgumentException("len (" + len + ") must be <= 4");

        // Byte j takes bits 8*j through 8*j+7, so 511 with len 2 is stored as {0xFF, 0x01}. The
        // mask and the unsigned shift keep only those eight bits for the cast.
        for (int j = 0; j < len; j++)
            a[offset + j] = (byte) (val >>> (j << 3) & 0xff);
    }

    /**
     * Little-endian stream writer; it builds the bytes through setMultiByteL and writes them in
     * one call.
     */
    public static void writeMultiByteL(final OutputStream stream, final int len, final int val) throws IOException {
        if (len > 4)
            throw new IllegalArgumentException("len (" + len + ") must be <= 4");

        final byte[] bytes = new byte[len];
        setMultiByteL(bytes, 0, len, val);
        stream.write(bytes);
    }

    /**
     * Same unchecked wrapper as the big-endian version; the cast picks the OutputStream overload
     * so this method does not call itself.
     */
    public static void writeMultiByteL(final ByteArrayOutputStream stream, final int len, final int val) {
        try {
            writeMultiByteL((OutputStream) stream, len, val);
        } catch (IOException e) {
            throw new RuntimeException(
                    "Unexpected result: ByteArrayOutputStream had exception!: " + e.getMessage());
        }
    }

    /**
     * Writes the string in the platform default charset followed by one zero byte, the layout that
     * getString expects.
     */
    public static void writeString(final ByteArrayOutputStream stream, final String s) {
        final byte[] bytes = s.getBytes();
        stream.write(bytes, 0, bytes.length);
        stream.write(0);
    }

    /**
     * Reads bytes from offset up to, but not including, the first zero byte and decodes them with
     * the platform default charset. A zero at offset itself yields "".
     */
    public static String getString(final byte[] data, final int offset) throws IllegalArgumentException {
        int length = -1;
        // Only the first zero after offset counts; anything past it is left for the caller.
        for (int i = offset; i < data.length; i++) {
            if (data[i] == 0) {
                length = i - offset;
                break;
            }
        }
        // Length stays -1 when no zero byte is found, including when offset is at or past the end
        // of the array. The message then includes the whole array decoded as text.
        if (length == -1)
            throw new IllegalArgumentException("Couldn't find null terminated C string.\n"
                    + "Looking for a C string at offset " + offset + " into an array of " + data.length
                    + " bytes:\n" + new String(data));

        return new String(data, offset, length);
    }

    /**
     * Splits count consecutive chunks of size bytes, starting at offset, into separate arrays. For
     * example, with data of length 10, offset 2, size 4 and count 2, it copies bytes 2..5 and
     * 6..9.
     */
    public static byte[][] getArray(final byte[] data, final int offset, final int size, final int count) {
        // The size check runs before allocation, so too little data throws
        // IndexOutOfBoundsException and leaves no partial result behind.
        if (data.length - offset < size * count)
            throw new IndexOutOfBoundsException("data.length (" + data.length + ") - offset (" + offset
                    + ") must be >= size (" + size + ") * count (" + count + ").");
        final byte[][] ret = new byte[count][size];
        for (int i = 0; i < count; i++)
            System.arraycopy(data, offset + i * size, ret[i], 0, size);

        return ret;
    }

    /**
     * Splits the whole array into equal chunks. A size of 0 makes the % throw ArithmeticException.
     */
    public static byte[][] getArray(final byte[] data, final int size) {
        if (data.length % size != 0)
            throw new IllegalArgumentException(
                    "data.length (" + data.length + ") must be a multiple of size (" + size + ").");

        return getArray(data, 0, size, data.length / size);
    }

    public static int getBooleanArrayBytesNeeded(final boolean[] booleans) {
        // Computes ceil(n / 8) with integer shifts: 9 booleans give ((9 - 1) >> 3) + 1 = 2 bytes,
        // 8 give 1, and 0 gives 0 without underflowing.
        return booleans.length == 0 ? 0 : (booleans.length - 1 >> 3) + 1;
    }

    /**
     * Packs the booleans most significant bit first, starting at dest[offset], eight per byte.
     * Bits of the last byte that no boolean covers are left as they were.
     */
    public static void setBooleanArray(final byte[] dest, final int offset, final boolean[] booleans) {
        int byteNum = offset;
        int bitNum = 7;
        for (int i = 0; i < booleans.length; i++) {
            // Clearing the bit before optionally setting it overwrites the old value in both
            // directions. For {true, false, true}, bits 7 and 5 end up set and bit 6 clear, so the
            // top three bits read 101.
            dest[byteNum] &= ~(1 << bitNum);
            if (booleans[i])
                dest[byteNum] |= 1 << bitNum;

            // After bit 0 the write moves on to bit 7 of the next byte.
            if (bitNum == 0) {
                bitNum = 7;
                byteNum++;
            } else
                bitNum--;
        }
    }

    /**
     * Reverse of setBooleanArray, always returning bytes * 8 entries. Padding bits in the last
     * byte come back as well, so the caller must know how many entries are meaningful.
     */
    public static boolean[] getBooleanArray(final byte[] source, final int offset, final int bytes) {
        final boolean[] r = new boolean[bytes << 3];
        // Precedence makes the mask 1 << (7 - i % 8), so entry 0 reads bit 7 of the first byte,
        // entry 8 reads bit 7 of the second, and so on.
        for (int i = 0; i < r.length; i++)
            r[i] = (source[offset + (i >> 3)] & 1 << 7 - i % 8) != 0;

        return r;
    }

    /**
     * Whole array, with no separator between digit pairs.
     */
    public static String toHexString(final byte[] bytes) {
        return toHexString(bytes, 0, bytes.length, null);
    }

    /**
     * Whole array, with the given separator between digit pairs.
     */
    public static String toHexString(final byte[] bytes, final String deliminator) {
        return toHexString(bytes, 0, bytes.length, deliminator);
    }

    /**
     * A slice of the array, with no separator.
     */
    public static String toHexString(final byte[] bytes, final int offset, final int length) {
        return toHexString(bytes, offset, length, null);
    }

    public static String toHexString(final byte[] bytes, final int offset, final int length,
            final String deliminator) {
        // Rejects slices that run past the end; for example, offset 3 and length 2 on a 4-byte
        // array throws.
        if (offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        // Two digits per byte is the exact final size when there is no separator.
        final StringBuilder returnString = new StringBuilder(length * 2);

        // A null separator simply concatenates the digit pairs, e.g. {0x01, 0xAB} gives "01AB".
        if (deliminator == null) {
            for (int i = 0; i < length; i++) {
                appendHexByte(returnString, bytes[offset + i]);
            }
        } else if (length > 0) {
            int i;
            for (i = 0; i < length - 1; i++) {
                appendHexByte(returnString, bytes[offset + i]);
                returnString.append(deliminator);
            }
            appendHexByte(returnString, bytes[offset + i]);
        }

        return returnString.toString();
    }

    public static String toReadableString(final byte[] bytes) {
        return toReadableString(bytes, 0, bytes.length);
    }

    /**
     * Makes a copy of the slice, so the caller's bytes are never changed.
     */
    public static String toReadableString(final byte[] bytes, final int offset, final int length) {
        if (offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        final byte[] visible = new byte[length];
        System.arraycopy(bytes, offset, visible, 0, length);

        for (int i = 0; i < length; i++) {
            final byte b = visible[i];
            // Bytes are signed, so 0x80 through 0xFF appear as negative values and are caught by
            // the b < 32 test along with control characters. Only 32..126 survive, meaning every
            // byte of the result is printable ASCII.
            if (b < 32 || b > 126) {
                visible[i] = '.';
            }
        }

        return new String(visible);
    }

    public static String dump(final byte[] bytes) {
        return dump(bytes, 0, bytes.length);
    }

    /**
     * Builds a hex dump with up to 16 bytes per line: the space-separated hex digits, two spaces,
     * then the printable form. Lines are joined by newlines, with no trailing newline.
     */
    public static String dump(final byte[] bytes, final int offset, final int length) {
        if (offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        final StringBuilder sb = new StringBuilder(length * 5);

        final int bytesPerLine = 16;

        for (int i = 0; i < length; i += bytesPerLine) {
            final int lineLength;
            // The last line may be short. For 20 bytes, the second line starts at i = 16 and holds
            // 4 bytes.
            if (length - i < bytesPerLine) {
                lineLength = length - i;
            } else {
                lineLength = bytesPerLine;
            }
            sb.append(toHexString(bytes, offset + i, lineLength, " "));
            if (lineLength < bytesPerLine) {
                // A full line's hex text is 16 * 2 + 15 = 47 characters, and each missing byte
                // would have added three (two digits plus one space). For 4 bytes the hex text is
                // 11 characters, and the argument is (16 - 4) * 3 = 36; the two together make 47.
                sb.append(StringUtil.toSpecificLength(null, (bytesPerLine - lineLength) * 3));
            }

            sb.append("  ");

            sb.append(toReadableString(bytes, offset + i, lineLength));

            // A newline follows a line only when more bytes remain. For 20 bytes it follows the
            // first line (0 < 4) but not the second (16 < 4 is false). Zero bytes produce "".
            if (i < length - bytesPerLine) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Runs CRC-32 over the whole array. The long holds the 32-bit result in its low bits, so it is
     * never negative.
     */
    public static long calculateChecksum(final byte[] bytes) {
        final CRC32 checksum = new CRC32();
        checksum.update(bytes);
        return checksum.getValue();
    }

    /**
     * Adds one to the value of the array, treated as a big endian number.
     */
    public static void incrementArray(final byte[] array) {
        // Works like carrying in addition, starting at the least significant, last byte. A byte
        // that wraps from 0xFF to 0 passes the carry leftward, so {0x00, 0xFF} becomes {0x01,
        // 0x00}.
        for (int i = array.length - 1; i >= 0; i--) {
            array[i]++;
            // A nonzero byte means no carry, so the increment is complete. If every byte wraps,
            // the array ends all zeros. An empty array is left unchanged.
            if (array[i] != 0)
                return;
        }
    }
}
