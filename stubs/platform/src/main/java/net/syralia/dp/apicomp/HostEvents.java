// Stand-in for the host server platform (net.syralia.dp.apicomp), which is not part of this
// project: the host's own thread for connection events.
package net.syralia.dp.apicomp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The host handles the device protocol's connection events (its records, then the applications'
 * strategies) on one thread of its own, in the order they come, so the protocol's threads are
 * never held up by them.
 */
public class HostEvents {
	private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Host events");
			t.setDaemon(true);
			return t;
		}
	});

	public static void run(Runnable event) {
		events.execute(event);
	}
}
