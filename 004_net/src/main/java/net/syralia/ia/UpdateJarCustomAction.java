/*
 * Replaces or adds one entry in a jar by copying every other entry into a sibling ".tmp" jar and
 * appending the new file under the target entry name. If the copy completes, it deletes the
 * original jar and renames the temp file over it. The installer entry point reads the jar path,
 * source file and entry name from installer variables and reports any exception through the
 * CustomError service rather than rethrowing. main runs the same update from the command line,
 * exiting with 2 on a wrong argument count and 3 on failure.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

public class UpdateJarCustomAction extends CustomCodeAction {

  /**
   * Kept so the catch block in install can reach the CustomError service.
   */
  private com.zerog.ia.api.pub.InstallerProxy _proxy = null;

  public void install(InstallerProxy ip) throws com.zerog.ia.api.pub.InstallException {
    _proxy = ip;
    // The three paths come from installer variables resolved at run time; update receives them
    // unchanged.
    String jarName = ip.substitute("$E_UPDATE_JAR_NAME$");
    String fileName = ip.substitute("$E_UPDATE_JAR_FILE$");
    String targetName = ip.substitute("$E_UPDATE_JAR_TARGET$");
    try {
      update(jarName, fileName, targetName);
    } catch (Exception ex) {
      ex.printStackTrace();
      CustomError err = (CustomError) _proxy.getService(CustomError.class);
      err.appendError(ex.toString(), 97);
      err.setLogDescription("UpdateJarCustomAction Error: ");
      err.setRemedialText("failed to update jar");
      err.log();
    }
  }
  
//***********************
// Updates the specified jar file entry with the update.
    
  public void update(String jarName, String fileName, String targetName) throws JarUpdateException {
		JarFile jar = null;
		boolean jarUpdated = false;
		File jarFile = null;
		File tempJarFile = null;
    
    // With no target, the update path itself becomes the entry name, e.g. update file "conf/a.xml"
    // is stored as entry "conf/a.xml".
    if (targetName == null)
      targetName = fileName;

		try {
      jarFile = new File(jarName);
      tempJarFile = new File(jarName + ".tmp");
			jar = new JarFile(jarFile);
			jar.getManifest();
			JarOutputStream tempJar = new JarOutputStream(new FileOutputStream(tempJarFile));
			int bytesRead;
			// One buffer serves both copy loops, moving at most 10240 bytes per read.
			byte[] buffer = new byte[10240];

			try { // outer finally 
				try {

					// Write the rest of the jar, its manifest first
					Enumeration jarEntries = jar.entries();
					while (jarEntries.hasMoreElements()) {
						JarEntry entry = (JarEntry) jarEntries.nextElement();

						// Skipping the matching entry keeps the jar from holding two entries of
						// that name; if nothing matches, the file is simply added as a new entry.
						if (!entry.getName().equals(targetName)) {
							InputStream entryStream = jar.getInputStream(entry);
							// The original JarEntry is reused with its compressed size cleared,
							// so the stream records the size it actually writes.
							entry.setCompressedSize(-1);
							tempJar.putNextEntry(entry);
							while((bytesRead = entryStream.read(buffer)) != -1)
								tempJar.write(buffer, 0, bytesRead);
						}
					}
					// Write the new update
					FileInputStream file = new FileInputStream(fileName);
					try {
						JarEntry entry = new JarEntry(targetName);
						tempJar.putNextEntry(entry);
						while((bytesRead = file.read(buffer)) != -1)
							tempJar.write(buffer, 0, bytesRead);
						System.out.println(entry.getName() + " added.");							
					} finally {
						file.close();
					}
					// Set only after every old entry and the new file are written; it decides both
					// the temp-file cleanup and the final swap.
					jarUpdated = true;
				} catch (Exception ex) {
					System.out.println(ex);
					tempJar.putNextEntry(new JarEntry("stub"));
					throw new JarUpdateException(ex.toString());
				}
			} finally {
				// Closing the output stream writes the jar's central directory, so this must run
				// before the temp file is renamed into place.
				tempJar.close();
			}
		} catch (IOException ex) {
			// I/O failures while opening the jar or the temp stream surface as JarUpdateException
			// carrying only the message.
			throw new JarUpdateException(ex.getMessage());
		} finally {
			try {
				if (jar != null)
					jar.close();
				// The temp jar is removed whenever the copy did not complete, after the source jar
				// has been closed.
				if (!jarUpdated && tempJarFile != null) {
					tempJarFile.delete();
				}
			} catch (IOException ex) {}
		}
		// The swap runs only after the source JarFile is closed, so the original file is no longer
		// held open when deleted.
		if (jarUpdated) {
			jarFile.delete();
			tempJarFile.renameTo(jarFile);
			System.out.println(jarName + " updated.");
		}
	}

  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  public String getInstallStatusMessage() {
    return "setting DMA truststore....";  
  }

  public String getUninstallStatusMessage() {
    return "removing DMA truststore.....";  
  }

  /**
   * Expects two or three arguments: jar path, update file and an optional entry name.
   */
  static public void main(String[] args) throws IOException {

    if (args.length < 2 || args.length > 3) {
      UpdateJarCustomAction.usage();
      System.exit(2);
    }

    String jarName = args[0];
    String updateFile = args[1];
    String targetName = null;
    if (args.length == 3)
      targetName = args[2];

    UpdateJarCustomAction updateJar = new UpdateJarCustomAction();
    try {
      updateJar.update(jarName, updateFile, targetName);
    } catch (UpdateJarCustomAction.JarUpdateException ex) {
      System.out.println(ex.getMessage());
      System.exit(3);
    }
	}
  private static void usage() {
		System.out.println(
			"Usage: updateJar jarFile updateFile [targetName]\n"
				+ "\n"
				+ "   jarName    - location of the jar file to be updated\n"
				+ "   updateFile - location of the file to be updated in jar\n"
				+ "   targetName - optional jar target name if different than update file name\n"
		);
	}

  /**
   * An inner, non-static class, so each instance is tied to an enclosing UpdateJarCustomAction, as
   * it is when thrown from update.
   */
  public class JarUpdateException extends Exception {
    public JarUpdateException(String msg) {
      super(msg);
    }
  }


}
