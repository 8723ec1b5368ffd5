package com.pelviza.config.util;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceRegistry;
import com.pelviza.config.core.DeviceRegistryFactory;

/**
 * Utility class for evaluating if a resource expression is valid.
 *
 * The syntax is:
 *
 *      <expression> = <term1> [<relationship> <term2>] ...
 *      <relationship> = "&" | "|"
 *      <term> = [-D|-C|-S] [!] [System Property|ConfigSetting CAT,SEC|ProductType] [('=' | '>' | '<' | '>=' | '<=') integer value]
 *
 * An expression uses either "&" or "|" between its terms, not both.
 *
 * For example, this will return true if device of product type TypeA exists and the number of devices of that type is greater than 3
 *
 *      ResourceExpresion.evaluate("TypeA > 3");
 *
 * These are valid expressions as well
 *
 *      ResourceExpression.evaluate("-C GeneralSettings,AutoRefreshState | DealersChoice");
 *      ResourceExpression.evaluate("-S connected & !DealersChoice");
 *
 */
public class ResourceExpression
{
	private static final int RELATIONSHIP_NONE = 0;
	private static final int RELATIONSHIP_AND = 1;
	private static final int RELATIONSHIP_OR = 2;

	private static final int EXPRESSION_NONE = 0;
	private static final int EXPRESSION_GREATER_THAN = 1;
	private static final int EXPRESSION_GREATER_EQUAL_THAN = 2;
	private static final int EXPRESSION_LESS_THAN = 3;
	private static final int EXPRESSION_LESS_EQUAL_THAN = 4;
	private static final int EXPRESSION_EQUALS = 5;
	private static final int EXPRESSION_BOOLEAN = 6;


	/**
	 * Evaluates the expression against the registry from the DeviceRegistryFactory.
	 *
	 * @param expression The expression to evaluate
	 *
	 * @return true if the expression is satisfied or empty
	 */
	public static boolean evaluate(String expression)
	{
		// If the factory gives no registry, product-type terms are evaluated against a null
		// registry: counts become -1 and enabled checks become false.
		DeviceRegistry deviceRegistry = DeviceRegistryFactory.createRegistry();
		if (deviceRegistry != null)
		{
			return evaluate((ActionCommandImpl) null, deviceRegistry, expression);
		}

		return evaluate((ActionCommandImpl) null, (DeviceRegistry) null, expression);
	}


	/**
	 * Evaluates the expression against the registry of the command.
	 *
	 * @param command The command that has the device registry to work off
	 * @param expression The expression to evaluate
	 *
	 * @return true if the expression is satisfied or empty
	 */
	public static boolean evaluate(ActionCommandImpl command, String expression)
	{
		// The command must not be null, because its registry is read here.
		return evaluate(command, command.getDeviceRegistry(), expression);
	}


	/**
	 * Evaluates the expression against the given registry.
	 *
	 * @param deviceRegistry The registry to evaluate the expression against
	 * @param expression The expression to evaluate
	 *
	 * @return true if the expression is satisfied or empty
	 */
	public static boolean evaluate(DeviceRegistry deviceRegistry, String expression)
	{
		return evaluate(null, deviceRegistry, expression);
	}


	/**
	 * Evaluates the expression against the given command and registry.
	 *
	 * @param command The command that has the device registry to work off
	 * @param deviceRegistry The registry to evaluate the expression against
	 * @param expression The expression to evaluate
	 *
	 * @return true if the expression is satisfied or empty
	 */
	public static boolean evaluate(ActionCommandImpl command, DeviceRegistry deviceRegistry, String expression)
	{
		// An empty expression evaluates to true
		if ((expression == null) || ((expression != null) && (expression.length() == 0)))
		{
			return true;
		}

		boolean result = true;
		int relationship = RELATIONSHIP_NONE;
		String[] terms;
		boolean useSystem = false;
		boolean useConfigSetting = false;
		boolean useDevice = false;
		boolean useNot = false;
		boolean done = false;
		int compare = EXPRESSION_NONE;
		boolean rightBoolean = false;
		String[] sides = null;
		String operand = null;
		String rightValue = null;


		// A "&" anywhere makes this an AND expression, and any "|" is then left inside a term.
		int start = expression.indexOf("&");
		if (start >= 0)
		{
			relationship = RELATIONSHIP_AND;
			terms = expression.split("\\&");
		}
		else if ((start = expression.indexOf("|")) >= 0)
		{
			relationship = RELATIONSHIP_OR;
			terms = expression.split("\\|");
		}
		else
		{
			// A single term is treated as AND, so the result is just that term's value.
			relationship = RELATIONSHIP_AND;
			terms = new String[1];
			terms[0] = expression;
		}

		for (int loop = 0; (!done) && (loop < terms.length); loop++)
		{
			useSystem = false;
			useConfigSetting = false;
			useDevice = false;
			useNot = false;
			boolean expressionResult = false;
			// All per-term flags are reset here so that a prefix or "!" from one term does not
			// carry into the next.
			String term = terms[loop].trim();

			if (term.startsWith("-D") || term.startsWith("-d"))
			{
				useSystem = true;
				term = term.substring(2).trim();

			}
			else if ((term.startsWith("-C")) || (term.startsWith("-c")))
			{
				useConfigSetting = true;
				term = term.substring(2).trim();

			}
			else if ((term.startsWith("-S")) || (term.startsWith("-s")))
			{
				useDevice = true;
				term = term.substring(2).trim();
			}


			// A leading "!" negates the term, so grab the rest of the term to be analyzed.
			if (term.startsWith("!") == true)
			{
				useNot = true;
				term = term.substring(1).trim();
			}

			// The two-character operators are tested before ">" and "<", because ">" also matches
			// inside ">=".
			if (term.indexOf(">=") >= 0)
			{
				compare = EXPRESSION_GREATER_EQUAL_THAN;
			}
			else if (term.indexOf(">") >= 0)
			{
				compare = EXPRESSION_GREATER_THAN;
			}
			else if (term.indexOf("<=") >= 0)
			{
				compare = EXPRESSION_LESS_EQUAL_THAN;
			}
			else if (term.indexOf("<") >= 0)
			{
				compare = EXPRESSION_LESS_THAN;
			}
			else if (term.indexOf("=") >= 0)
			{
				compare = EXPRESSION_EQUALS;
			}
			else
			{
				compare = EXPRESSION_BOOLEAN;
			}

			switch (compare)
			{
				case EXPRESSION_GREATER_EQUAL_THAN:
				case EXPRESSION_GREATER_THAN:
				case EXPRESSION_LESS_EQUAL_THAN:
				case EXPRESSION_LESS_THAN:
				case EXPRESSION_EQUALS:
				{
					Integer sysValueInteger = null;
					rightValue = null;

					if (compare == EXPRESSION_GREATER_THAN)
					{
						rightValue = ">";
					}
					else if (compare == EXPRESSION_GREATER_EQUAL_THAN)
					{
						rightValue = ">=";
					}
					else if (compare == EXPRESSION_LESS_THAN)
					{
						rightValue = "<";
					}
					else if (compare == EXPRESSION_LESS_EQUAL_THAN)
					{
						rightValue = "<=";
					}
					else if (compare == EXPRESSION_EQUALS)
					{
						rightValue = "=";
					}
					else
					{
						return false;
					}

					// The operator is used as a split regex. For "TypeA > 3" this gives "TypeA "
					// and " 3", so the operand is TypeA and the value is 3.
					sides = term.split(rightValue);
					// More than one operator in a term, or a missing side, makes the whole
					// expression false, not just this term.
					if (sides.length != 2)
					{
						return false;
					}

					operand = null;
					int value = 0;
					int expressionValue = 0;
					try
					{
						operand = sides[0].trim();
						// An operand containing a space makes the whole expression false.
						if (operand.indexOf(" ") >= 0)
						{
							return false;
						}
						// A right side that is not an integer makes the whole expression false.
						value = new Integer(sides[1].trim());

					}
					catch (Exception ex)
					{
						return false;
					}

					expressionValue = 0;
					if (useSystem)
					{
						// Integer.getInteger returns null when the property is missing or not a
						// number, and this fails the whole expression.
						sysValueInteger = Integer.getInteger(operand);
						if (sysValueInteger == null)
						{
							return false;

						}
						else
						{
							expressionValue = sysValueInteger.intValue();

						}
					}
					else if (useConfigSetting)
					{
						// Numeric comparisons are not supported for ConfigSettings
						return false;

					}
					else if (useDevice)
					{
						// Numeric comparisons are not supported for device status
						return false;

					}
					else
					{
						// A null registry gives -1, so "TypeA < 1" is true and "TypeA >= 0" is
						// false.
						expressionValue = (deviceRegistry != null ? deviceRegistry.getCount(operand) : -1);
					}

					if (compare == EXPRESSION_GREATER_THAN)
					{
						expressionResult = (expressionValue > value);
					}
					else if (compare == EXPRESSION_GREATER_EQUAL_THAN)
					{
						expressionResult = (expressionValue >= value);
					}
					else if (compare == EXPRESSION_LESS_THAN)
					{
						expressionResult = (expressionValue < value);
					}
					else if (compare == EXPRESSION_LESS_EQUAL_THAN)
					{
						expressionResult = (expressionValue <= value);
					}
					else if (compare == EXPRESSION_EQUALS)
					{
						expressionResult = (expressionValue == value);
					}
					break;
				}

				case EXPRESSION_BOOLEAN:
				{
					operand = term.trim();
					if (operand.indexOf(" ") >= 0)
					{
						return false;
					}

					rightBoolean = false;
					if (useSystem)
					{
						rightBoolean = Boolean.getBoolean(operand);

					}
					else if (useConfigSetting)
					{
						// The operand must be exactly "CAT,SEC". For example,
						// "GeneralSettings,AutoRefreshState" reads that setting as a boolean.
						String[] configEntry = operand.split(",");
						if (configEntry.length != 2)
						{
							return false;

						}
						else
						{
							rightBoolean = ConfigSettings.getBoolean(configEntry[0], configEntry[1]);

						}
					}
					else if (useDevice && command instanceof Device)
					{
						// Only "connected" is recognised. Any other status name, or a command that
						// is not a Device, leaves the term false.
						if (operand.equalsIgnoreCase("connected"))
						{
							rightBoolean = ((Device) command).getDeviceInfo().getConnectionStatusValue();
						}
					}
					else
					{
						rightBoolean = (deviceRegistry != null ? deviceRegistry.isEnabled(operand) : false);
					}

					expressionResult = rightBoolean;
					break;
				}

				default:
				{
					return false;
				}
			}

			if (useNot)
			{
				expressionResult = !expressionResult;
			}

			// Evaluation stops early: AND stops at the first false term and OR stops at the first
			// true term.
			if (relationship == RELATIONSHIP_AND)
			{
				if (expressionResult == false)
				{
					done = true;
					result = false;
				}
			}
			else if (relationship == RELATIONSHIP_OR)
			{
				if (expressionResult == true)
				{
					done = true;
					result = true;
				}
			}
		}

		// A term decided the outcome before all terms were evaluated
		if (done)
		{
			return result;
		}

		// If no term stopped the loop, every AND term was true, or every OR term was false.
		if (relationship == RELATIONSHIP_AND)
		{
			result = true;
		}
		else if (relationship == RELATIONSHIP_OR)
		{
			result = false;
		}
		else
		{
			result = false;
		}

		return result;
	}
}
