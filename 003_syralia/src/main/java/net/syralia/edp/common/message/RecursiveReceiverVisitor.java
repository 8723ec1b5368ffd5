package net.syralia.edp.common.message;

import java.util.HashSet;
import java.util.Set;

import net.syralia.util.log.Log;

/**
 * A ReceiverVisitor that recursively applies itself to all of the nodes in a
 * tree and sends all the nodes it visits to another ReceiverVisitor.
 */
public class RecursiveReceiverVisitor implements ReceiverVisitor {

    /**
     * Holds nodes already seen, so cycles in the chain end the walk.
     */
    Set set = new HashSet();
    ReceiverVisitor v;

    /** Creates a RecursiveVisitor that logs all of its visits
     */
    public RecursiveReceiverVisitor() {
        // The default delegate logs each node and prints "null" for unset links.
        this(new ReceiverVisitor() {
                public void visit(IncomingMessageReceiver imr) { print(imr); }
                public void visit(OutgoingMessageReceiver omr) { print(omr); }

                private void print(MessageComponent m) {
                    Log.log(this,"Visiting "+(m!=null?m.toString():"null"));
                }
            });
    }

    /** Creates a RecursiveVisitor that forwards all of its visits to a
     * visitor
     * @param v the desired ReceiverVisitor
     */
    public RecursiveReceiverVisitor(ReceiverVisitor v) {
        this.v = v;
    }

    /**
     * Each non-null node is delegated once, then asked to visit its own receivers.
     */
    public void visit(IncomingMessageReceiver imr) {
        if (!visited(imr)) {
            v.visit(imr);

            // Null is delegated but not recursed into; visited() never records it.
            if (imr != null) imr.apply(this);
        }
    }

    public void visit(OutgoingMessageReceiver omr) {
        if (!visited(omr)) {
            v.visit(omr);

            if (omr != null) omr.apply(this);
        }
    }

    /**
     * Returns true for a repeat visit; otherwise it records the node and returns false.
     */
    private boolean visited(MessageComponent comp) {
        if (comp != null) {
            if (set.contains(comp)) {
                return true;
            }
            set.add(comp);
        }

        return false;
    }
}
