package net.syralia.ia;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.SecurityService;
import com.zerog.ia.api.pub.CustomCodeRule;

/**
 * This rule is evaluated as false if the user is not an administrator.
 */
public class IsAdminRule extends CustomCodeRule
{
    /**
     * Returns the SecurityService answer. If the check throws ServiceException, the rule evaluates
     * to true, so a failed check is treated as admin.
     */
    public boolean evaluateRule()
    {
        System.err.println("Checking for Admin Privieges");

        SecurityService service = (SecurityService)ruleProxy.getService(SecurityService.class);
        boolean isAdmin = true;

        try
        {
            isAdmin = service.isCurrentUserAdmin();
        }
        catch(ServiceException e)
        {
            System.err.println("Something went wrong in the Admin Privileges check. Returning true.");
            e.printStackTrace();
        }

        return isAdmin;
    }

    /**
     * Allows testing from the command line.
     */
    public static void main (String[] args)
    {
        IsAdminRule rule = new IsAdminRule();
        rule.evaluateRule();
    }
}
