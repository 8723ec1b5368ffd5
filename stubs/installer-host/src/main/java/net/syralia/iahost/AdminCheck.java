// Part of the installer-host stand-in: whether the user running the installer is an administrator
// (root on Unix; a member of the Administrators group on Windows).
package net.syralia.iahost;

import java.lang.reflect.Method;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.SecurityService;

public class AdminCheck implements SecurityService {
    public boolean isCurrentUserAdmin() throws ServiceException {
        try {
            if (System.getProperty("os.name").startsWith("Windows")) {
                Object nt = Class.forName("com.sun.security.auth.module.NTSystem").newInstance();
                Method groups = nt.getClass().getMethod("getGroupIDs");
                for (String sid : (String[]) groups.invoke(nt)) {
                    if (sid.equals("S-1-5-32-544")) return true;
                }
                return false;
            }
            Object unix = Class.forName("com.sun.security.auth.module.UnixSystem").newInstance();
            return ((Long) unix.getClass().getMethod("getUid").invoke(unix)).longValue() == 0;
        } catch (Exception e) {
            throw new ServiceException("cannot tell the user's rights: " + e);
        }
    }
}
