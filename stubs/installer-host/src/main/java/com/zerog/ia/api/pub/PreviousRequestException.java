// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves.
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception {
    public PreviousRequestException() {
    }

    public PreviousRequestException(String message) {
        super(message);
    }
}
