/*
 * Builds a cached thread pool with no thread limit; a custom factory gives its threads readable
 * names, non-daemon status and normal priority.
 */
package app.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

	public static ExecutorService newThreadPool() {
		// The cached pool itself sets no limit on thread count.
		int priority = Thread.NORM_PRIORITY;
		ThreadFactory threadFactory = NamedThreadFactory.create(priority, "doil-pool-d-");
		ExecutorService pool = Executors.newCachedThreadPool(threadFactory);
		return pool;
	}

	private static class NamedThreadFactory implements ThreadFactory {

		/**
		 * Static and shared by all factories, so each new factory takes the next pool number for
		 * its names.
		 */
		private static final AtomicInteger poolNumber = new AtomicInteger(1);

		private final AtomicInteger threadNumber = new AtomicInteger(1);

		private final ThreadGroup group;

		private final String namePrefix;

		private final int priority;

		NamedThreadFactory(int pri, String prefix) {
			priority = pri;
			group = Thread.currentThread().getThreadGroup();
			// Example: the first factory names its threads doil-pool-d-1-thread-1,
			// doil-pool-d-1-thread-2 and so on, while a second factory uses doil-pool-d-2-thread-.
			namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
		}

		public static ThreadFactory create(int pri, String prefix) {
			return new NamedThreadFactory(pri, prefix);
		}

		@Override
		public Thread newThread(Runnable r) {
			// Stack size 0 leaves the choice to the VM. A new thread inherits daemon status and
			// priority from the creating thread, so both are reset here.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon())
				t.setDaemon(false);
			t.setPriority(priority);
			return t;
		}
	}

}
