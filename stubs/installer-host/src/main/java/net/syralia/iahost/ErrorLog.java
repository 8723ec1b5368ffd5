// Part of the installer-host stand-in: the custom-code error entries, written to standard error and
// to the installation's log file when log() is called.
package net.syralia.iahost;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import com.zerog.ia.api.pub.CustomError;

public class ErrorLog implements CustomError {
    private final File file;
    private final StringBuilder errors = new StringBuilder();
    private String description = "";
    private String remedy = "";
    int logged;

    public ErrorLog(File file) {
        this.file = file;
    }

    public synchronized void appendError(String message, int type) {
        errors.append(message).append(" (").append(type).append(")\n");
    }

    public synchronized void setLogDescription(String description) {
        this.description = description;
    }

    public synchronized void setRemedialText(String text) {
        remedy = text;
    }

    public synchronized void log() {
        String entry = description + errors + "  remedy: " + remedy;
        System.err.println("*** installer error: " + entry);
        logged++;
        file.getParentFile().mkdirs();
        try (PrintWriter w = new PrintWriter(new FileWriter(file, true))) {
            w.println(entry);
        } catch (IOException e) {
            System.err.println("*** cannot write " + file + ": " + e);
        }
        errors.setLength(0);
        description = "";
        remedy = "";
    }
}
