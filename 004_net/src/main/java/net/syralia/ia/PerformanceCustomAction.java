package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.syralia.util.io.FileUtil;

public class PerformanceCustomAction extends CustomCodeAction
{
	public static final boolean DEBUG = true;

	//Property settings
	private static final String PROP_LINE_SEPARATOR = "line.separator";
	private static final String PROP_MIN_HEAP = "lax.nl.java.option.java.heap.size.initial";
	private static final String PROP_MAX_HEAP = "lax.nl.java.option.java.heap.size.max";
	private static final String PROP_ADDITIONAL_ARGS = "lax.nl.java.option.additional";

	private InstallerProxy _proxy = null;
	private String _serverDir = null;

	public PerformanceCustomAction()
	{
	}

	public void install(InstallerProxy ip)
		throws InstallException
	{
		_proxy = ip;
		// The server directory is the base for the bin/<product>.lax path.
		_serverDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		String productName = _proxy.substitute("$E_PRODUCT_NAME_NOSPACES$");
		// Get JVM settings for min and max heap size
		int minMemory = 32;
		// 32 and 64 MB stay in force if a value fails to parse; if only max fails, the parsed min
		// is kept with 64.
		int maxMemory = 64;
		try
		{
			// Get min
			minMemory = Integer.parseInt((String)_proxy.getVariable("$E_PERF_JVM_MIN_MEMORY$"));
			// Get max
			maxMemory = Integer.parseInt((String)_proxy.getVariable("$E_PERF_JVM_MAX_MEMORY$"));
		}
		catch (NumberFormatException nfe)
		{
		}

		//Checking if the productName has been entered and is not null.
		if (productName != null && productName.length() > 0)
		{
			// For product "Srv" this gives <serverDir>/bin/Srv.lax.
			String srcFilePath = _serverDir + File.separatorChar + "bin" + File.separatorChar + productName + ".lax";

			// Set in the product's bin/<productName>.lax file:
			//      lax.nl.java.option.java.heap.size.initial = min memory
			//      lax.nl.java.option.java.heap.size.max = max memory
			//      lax.nl.java.option.additional = -XX:NewSize and -XX:MaxNewSize of min memory / 3,
			//      and -XX:SurvivorRatio=10
			String minHeapSetting = PROP_MIN_HEAP + "=";
			String maxHeapSetting = PROP_MAX_HEAP + "=";
			String gcSetting = PROP_ADDITIONAL_ARGS + "=";
			// Young generation sizes are a third of the minimum heap using integer division, so
			// 128 gives 42M.
			String gcSettingVal = "-XX:NewSize=" + Integer.toString(minMemory / 3) + "M " + "-XX:MaxNewSize=" + Integer.toString(minMemory / 3) + "M " + "-XX:SurvivorRatio=10";
			String eol = System.getProperty(PROP_LINE_SEPARATOR);

			try
			{
				// Using FileUtil method to change values in properties file
				if (FileUtil.changePropertyValue(srcFilePath, PROP_MIN_HEAP, Integer.toString(minMemory) + "M"))
				{
					// Property already exists
					// So we update them
					if (DEBUG)
					{
						System.out.println("************* JVM Property already exists");
					}
					FileUtil.changePropertyValue(srcFilePath, PROP_MAX_HEAP, Integer.toString(maxMemory) + "M");
					FileUtil.changePropertyValue(srcFilePath, PROP_ADDITIONAL_ARGS, gcSettingVal);
				}
				else
				{
					// Opened in append mode so the existing file contents are preserved and the
					// new block goes at the end.
					FileWriter fw = new FileWriter(srcFilePath, true);
					fw.write("#   JVM Settings");
					fw.write(eol);
					fw.write("#   ------------");
					fw.write(eol);
					fw.write(minHeapSetting);
					fw.write(Integer.toString(minMemory) + "M");
					fw.write(eol);
					fw.write(maxHeapSetting);
					fw.write(Integer.toString(maxMemory) + "M");
					fw.write(eol);
					fw.write(gcSetting + gcSettingVal);
					fw.write(eol);
					fw.flush();
					fw.close();
				}
			}
			catch (IOException ex)
			{
				// The flag is set and the error is logged instead of thrown, so the install goes
				// on.
				_proxy.setVariable("E_PERF_ERROR", new Boolean(true));
				ex.printStackTrace();
				CustomError errorLog = (CustomError)_proxy.getService(CustomError.class);
				errorLog.appendError(ex.toString(), 97);
				errorLog.setLogDescription("PerformanceCustomAction Error: ");
				errorLog.setRemedialText("failed to setup Performance data");
				errorLog.log();
			} //end of the catch
		} //end of the if
	} // end of the install method

	public void uninstall(UninstallerProxy up)
		throws InstallException
	{
		//Nothing to do
	}

	/**
	* Return the status message for installing this action.
	*/
	public String getInstallStatusMessage()
	{
		return "Setting Server Performance entries....";
	}

	/**
	* Return the status message for uninstalling this action.
	*/
	public String getUninstallStatusMessage()
	{
		return "UnSetting Server Performance entries....";
	}
} // end of the class
