/*
 * Turns one Serializable object into a byte array with Java object serialization and reads one
 * object back from such bytes, all in memory.
 */
package net.syralia.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * All methods are static.
 */
public class Serializer
{
	public static byte[] serialize(Serializable obj) throws IOException
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(byteStream);
		
		os.writeObject(obj);
		// Flushing pushes data still buffered in the object stream into byteStream; without it
		// toByteArray could return incomplete bytes.
		os.flush();
		byteStream.close();
		return byteStream.toByteArray();		
	}
	
	public static Object deserialize(byte[] bytes) throws StreamCorruptedException,
		ClassNotFoundException, OptionalDataException, InvalidClassException,
		IOException
	{
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		ObjectInputStream objStream = new ObjectInputStream(byteStream);
		
		// Reads only the first object; callers must cast, and its class must be loadable.
		return objStream.readObject();
	}
}
