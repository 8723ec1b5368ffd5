package net.syralia.edp.server;

import static net.syralia.edp.MessageQueue.hex;
import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;

import org.junit.Test;

/**
 * PIO transactions with a device that answers each request: read pins 00, answered 01 with the
 * pin states; write pins 02, answered 03; the device's pin change alert is 04.
 */
public class PIOTest {

    private static final boolean[] ALL = {true, true, true, true, true, true, true, true};
    private static final boolean[] A5 = {true, false, true, false, false, true, false, true};

    /** The requests the facility sends to the device. */
    private final BlockingQueue requests = new LinkedBlockingQueue();

    private final PIO pio = new PIO(new OutgoingMessageReceiver() {
        public void receiveOutgoingMessage(Message msg) { requests.add(msg); }
        public void start() { }
        public void stop() { }
        public void apply(ReceiverVisitor v) { }
    });

    /** The device's answer to a request: the pins read are a5, a write is done. */
    private static Message answer(Message request) {
        return new MessageImpl(hex(request.getData()[0] == 0 ? "01a5" : "03"));
    }

    /** Runs a call on a thread of its own, as a user of the facility does. */
    private static Thread start(FutureTask call) {
        Thread t = new Thread(call);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Returns once the thread waits on the facility (or has ended). */
    private static void awaitWaiting(Thread t) throws InterruptedException {
        while (t.isInterrupted()
               || (t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TERMINATED))
            Thread.sleep(5);
    }

    @Test(timeout = 10000)
    public void readPinsAfterAnAlertFromTheListener() throws Exception {
        final BlockingQueue read = new LinkedBlockingQueue();
        pio.setPIOPinChangeAlertListener(new PIOPinChangeAlertListener() {
            public void pinChanged(PIO p) { read.add(p.readPins(ALL)); }
        });
        // the connection's receiving thread: the alert, then the answer to the request it brings
        start(new FutureTask<Object>(() -> {
            pio.receiveIncomingMessage(new MessageImpl(hex("04")));
            pio.receiveIncomingMessage(answer((Message) requests.take()));
            return null;
        }));
        assertArrayEquals(A5, (boolean[]) read.poll(5, TimeUnit.SECONDS));
    }

    @Test(timeout = 10000)
    public void concurrentReadAndWriteEachGetTheirOwnResponse() throws Exception {
        FutureTask<boolean[]> read = new FutureTask<>(() -> pio.readPins(ALL));
        FutureTask<Object> write = new FutureTask<>(() -> { pio.writePins(ALL, A5); return null; });
        awaitWaiting(start(read));
        awaitWaiting(start(write));
        List sent = new ArrayList();
        while (!read.isDone() || !write.isDone()) {
            // the device answers every request it has, before either caller runs again
            synchronized (pio) {
                requests.drainTo(sent);
                while (!sent.isEmpty())
                    pio.receiveIncomingMessage(answer((Message) sent.remove(0)));
            }
            Thread.sleep(5);
        }
        assertArrayEquals(A5, read.get());
        write.get();
    }

    @Test(timeout = 10000)
    public void readPinsWaitsOnThroughAnInterrupt() throws Exception {
        FutureTask<boolean[]> read = new FutureTask<>(() -> pio.readPins(ALL));
        Thread caller = start(read);
        Message request = (Message) requests.take();
        assertArrayEquals(hex("00ff"), request.getData());
        awaitWaiting(caller);
        caller.interrupt();
        awaitWaiting(caller);
        pio.receiveIncomingMessage(answer(request));
        assertArrayEquals(A5, read.get());
    }
}
