package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.io.File;

/** Utility methods that might be helpful when working with Install Anywhere
*/
public class IAUtil
{

    // Builds the path of the docs directory relative to the installer location.
    // On platforms other than Windows XP the separators become '/', and on
    // Windows the path is prefixed with "file:///".
	  public static String getBaseInstallerHelpURL(CustomCodePanelProxy customCodePanelProxy)
	  {
		  // An empty $EXTRACTOR_DIR$ means the installer was not run from a self-extractor, so the
		  // docs folder is looked up one level above the working directory instead of three levels
		  // above the extractor folder.
		  String baseDir = customCodePanelProxy.substitute("$EXTRACTOR_DIR$");
		  System.out.println("***** Extractor dir "+baseDir);

		  if ((baseDir==null) || (baseDir.equals("")))
		  {
			  baseDir = customCodePanelProxy.substitute("$prop.user.dir$");
			  System.out.println("***** Prop dir "+baseDir);

			  // Only one separator is added between the base and "..", whether or not baseDir
			  // already ends with one.
			  if (baseDir.endsWith(File.separator))
			  {
				  baseDir=baseDir+".."+File.separatorChar+"docs"+File.separatorChar;
			  }
			  else
			  {
				  baseDir=baseDir+File.separatorChar+".."+File.separatorChar+"docs"+File.separatorChar;
			  }
		  }
		  else
		  {
			  if (baseDir.endsWith(File.separator))
			  {
				  baseDir=baseDir+".."+File.separatorChar+".."+File.separatorChar+".."+File.separatorChar+"docs"+File.separatorChar;
			  }
			  else
			  {
				  baseDir=baseDir+File.separatorChar+".."+File.separatorChar+".."+File.separatorChar+".."+File.separatorChar+"docs"+File.separatorChar;
			  }
		  }

		  String os = System.getProperty("os.name");
		  if(!isXP(os))
		  {
			if (os.indexOf("Window") != -1)
			{
			  // The result of replace is discarded, so the drive colon stays in the URL.
			  baseDir.replace(':', '|');
			  baseDir = "file:///"+baseDir;
			}

			// On Windows XP none of this runs, so the plain native path is returned without a file
			// prefix.
			baseDir = baseDir.replace('\\','/');
		  }

		System.out.println("****** MOD base dir "+baseDir);
		return baseDir;
	  }


	  private static boolean isXP(String os)
	  {
		  if (os.indexOf("Window") >= 0 && os.indexOf("XP")>=0)
		  {
			  return true;
		  }
		  return false;
	  }
}
