/*
 * Evaluates an installer rule that holds only when the current user is not an administrator,
 * asking the security service from the rule proxy and logging to standard error.
 */
package net.syralia.ia;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.SecurityService;
import com.zerog.ia.api.pub.CustomCodeRule;

/**
 * This rule is evaluated as true if the user is not an administrator.
 */
public class IsNotAdminRule extends CustomCodeRule
{
    public boolean evaluateRule()
    {
        System.err.println("Checking for Admin Privieges");

        SecurityService service = (SecurityService)ruleProxy.getService(SecurityService.class);
        // Stays false if the service throws, so a failed check fails the rule.
        boolean isAdmin = false;

        try
        {
            // Holds the negation: true means the user is not an administrator.
            isAdmin = !service.isCurrentUserAdmin();
        }
        catch(ServiceException e)
        {
            System.err.println("Something went wrong in the Admin Privileges check. Returning false.");
            e.printStackTrace();
        }

        return isAdmin;
    }


    /**
     * Allows testing from the command line.
     */
    public static void main (String[] args)
    {
        IsNotAdminRule rule = new IsNotAdminRule();
        rule.evaluateRule();
    }
}
