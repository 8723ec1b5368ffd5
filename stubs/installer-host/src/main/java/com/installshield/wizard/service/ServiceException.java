// Stand-in for the installer wizard service API (com.installshield.wizard.service), which no registry
// serves: the failure of a host service.
package com.installshield.wizard.service;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
