/*
 * Deletes a tree depth first: recursion empties each subdirectory before its own delete, because a
 * directory can only be removed once it is empty.
 */
package net.syralia.ia;

import java.io.File;

/**
 * Deletes a directory with everything under it.
 */
public class DeleteDirectory
{
	public static void deleteDirectory(File dir)
	{
		File[] children = dir.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory())
					deleteDirectory(children[i]);
				else
					children[i].delete();
			}
		}
		dir.delete();
	}
}
