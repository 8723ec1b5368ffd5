/*
 * Asks a console user for the JVM's minimum and maximum memory in megabytes and stores both
 * answers as installer variables. The answers are kept as the strings the user typed. setup must
 * run before executeConsoleAction, because only setup copies consoleProxy into _proxy, and every
 * prompt and variable write goes through it. Each prompt repeats until its answer parses as an
 * int, and the maximum prompt also repeats until the maximum is at least the minimum.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * This console custom code asks the user for the minimum and maximum JVM memory of the Server.
 */
public class PerformanceCustomConsole extends CustomCodeConsoleAction
{
	private static final boolean DEBUG = false;
	private boolean _hasInitialized = false;
	private String _installDir = null;
	private CustomCodeConsoleProxy _proxy = null;

	public PerformanceCustomConsole()
	{
	}

	public boolean setup()
	{
		// Without this copy _proxy stays null, and the getService call in executeConsoleAction
		// would throw a NullPointerException.
		_proxy = this.consoleProxy;

		if (_hasInitialized == false)
		{
			_hasInitialized = true;
		}

		return true;
	}

	public void executeConsoleAction()
		throws PreviousRequestException
	{
		ConsoleUtils consoleUtils = (ConsoleUtils)_proxy.getService(ConsoleUtils.class);

		consoleUtils.wprintln("Performance settings for the Server? \n");

		String helpText = "This screen lets you specify the minimum and maximum ";
		helpText += "memory allocated to the Java Virtual machine (JVM) for the ";
		helpText += "Server.\n";
		helpText += "The default value for minimum memory is 128 MB. The default value ";
		helpText += "for maximum memory is 256 MB.\n";
		helpText += "\n";
		helpText += "The default value is sufficient for development and small test ";
		helpText += "configurations. Production servers should allocate 256 MB or more, ";
		helpText += "depending on the available hardware, the type of applications and ";
		helpText += "the number of device connections supported.\n";
		helpText += "\n";
		helpText += "NOTE: For optimal peformance the server needs to keep the memory ";
		helpText += "allocated to the JVM in core. Performance will degrade substantially ";
		helpText += "as soon as portions of this memory block are swapped to disk.\n";
		helpText += "\n";
		helpText += "As little as 32 MB can be allocated for a demonstration installation.\n";
		helpText += "The maximum value cannot be less than the minimum value.";

		boolean tryAgain = true;
		int minMemorySize = 0;
		int maxMemorySize = 0;
		String minMemory = null;
		String maxMemory = null;

//Ask user for Performance info
		consoleUtils.wprintln(helpText);
		consoleUtils.wprintln("\n");

		//Get MinMemory
		String defaultMinMem = "128";
		// Any answer that Integer.parseInt rejects, such as "abc" or "12.5", lands in the catch
		// and leaves tryAgain true, so the same prompt is shown again.
		while (tryAgain)
		{
			// Get min
			minMemory = consoleUtils.promptAndGetValueWithDefaultValue("Minimum memory for JVM(Megabytes)", defaultMinMem);
			try
			{
				minMemorySize = Integer.parseInt(minMemory);
				tryAgain = false;
			}
			catch (Exception nfe)
			{
				tryAgain = true;
			}
		}

		consoleUtils.wprintln("\n");

		//Get MaxMemory
		String defaultMaxMem = "256";
		// The flag is reset here because the first loop only exits once it is false.
		tryAgain = true;
		while (tryAgain)
		{
			// Get max
			maxMemory = consoleUtils.promptAndGetValueWithDefaultValue("Maximum memory for JVM(Megabytes)", defaultMaxMem);
			try
			{
				maxMemorySize = Integer.parseInt(maxMemory);
				tryAgain = false;
			}
			catch (Exception nfe)
			{
				tryAgain = true;
			}
			// The bound is checked even after a successful parse; with a minimum of 128, an answer
			// of 64 prints the error and forces another prompt.
			if (maxMemorySize < minMemorySize)
			{
				consoleUtils.wprintln("Error. Maximum value cannot be less than minimum value.");
				tryAgain = true;
			}
		}

		// Set the variables in IA.
		_proxy.setVariable("E_PERF_JVM_MIN_MEMORY", minMemory);
		// The raw strings are stored rather than the parsed ints, so an answer of "0128" is saved
		// as typed, while 128 was used for the comparison.
		_proxy.setVariable("E_PERF_JVM_MAX_MEMORY", maxMemory);
	} // end of executeConsoleAction method

	public String getTitle()
	{
		return "Product Customization";
	}


// end of the class
}
