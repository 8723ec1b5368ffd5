// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// a console step the host runs in console mode.
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction {
    /** Set by the host when it makes the proxy for the console steps. */
    protected static CustomCodeConsoleProxy consoleProxy;

    public boolean setup() {
        return true;
    }

    public abstract void executeConsoleAction() throws PreviousRequestException;

    public abstract String getTitle();
}
