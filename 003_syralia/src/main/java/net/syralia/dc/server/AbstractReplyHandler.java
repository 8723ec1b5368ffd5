/*
 * Base for reply handlers that only stores a name. Subclasses decide in handle whether a message
 * was processed.
 */
package net.syralia.dc.server;

public abstract class AbstractReplyHandler implements ReplyHandler {
    protected String name;

    public AbstractReplyHandler(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean handle(byte[] msg) throws Exception ;


}
