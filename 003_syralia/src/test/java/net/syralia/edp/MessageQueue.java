package net.syralia.edp;

import java.util.LinkedList;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.util.lang.ByteUtil;

/**
 * Test end of a protocol layer: keeps the messages the layer passes on, in order.
 */
public class MessageQueue implements IncomingMessageReceiver, OutgoingMessageReceiver {
    /**
     * Public so tests can check size and emptiness. Both directions land in this one list, in
     * arrival order.
     */
    public final LinkedList messages = new LinkedList();

    public void receiveIncomingMessage(Message msg) { messages.add(msg); }

    public void receiveOutgoingMessage(Message msg) { messages.add(msg); }

    /**
     * Takes the oldest message and throws NoSuchElementException when none is left.
     */
    public Message next() { return (Message) messages.removeFirst(); }

    public void start() { }

    public void stop() { }

    public void apply(ReceiverVisitor v) { }

    /** Bytes from hex text; spaces are ignored. */
    public static byte[] hex(String s) {
        // "00 0c" is parsed as "000c".
        return ByteUtil.parseHexBytes(s.replace(" ", ""));
    }
}
