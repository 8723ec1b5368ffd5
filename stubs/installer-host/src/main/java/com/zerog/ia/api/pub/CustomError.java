// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// an error entry written to the install log by log().
package com.zerog.ia.api.pub;

public interface CustomError {
    void appendError(String message, int type);

    void setLogDescription(String description);

    void setRemedialText(String text);

    void log();
}
