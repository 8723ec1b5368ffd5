// Stand-in for the installer wizard service API (com.installshield.wizard.service.security), which no
// registry serves: tells whether the user running the installer is an administrator.
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceException;

public interface SecurityService {
    boolean isCurrentUserAdmin() throws ServiceException;
}
