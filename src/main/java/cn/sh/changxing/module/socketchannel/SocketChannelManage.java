package cn.sh.changxing.module.socketchannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Keeps one adapter per socket channel and the threads their send, heartbeat, statistics and
 * timeout jobs run on. {@link #start()} comes before {@link #create}; {@link #stop()} closes every
 * adapter and ends the threads.
 */
public class SocketChannelManage {

	protected final Map<SocketChannel, SocketChannelAdapt> adapts = new HashMap<SocketChannel, SocketChannelAdapt>();
	/**
	 * Volatile so the pool set by start is seen by a thread that calls stop.
	 */
	protected volatile ScheduledExecutorService threads;

	public void start() {
		// Two threads are shared by the jobs of all adapters.
		threads = Executors.newScheduledThreadPool(2);
	}

	/**
	 * Opens an adapter for the channel, or gives the one already open for an equal channel.
	 */
	public ISocketChannelAdapt create(SocketChannel channel, SocketChannelArgument argument) {
		SocketChannelAdapt adapt;

		// Lookup, insert and open run under one lock, so two callers with equal channels get one
		// adapter; an existing adapter keeps its first argument.
		synchronized (adapts) {
			adapt = adapts.get(channel);
			if (adapt == null) {
				adapt = new SocketChannelAdapt(this, channel);
				adapts.put(channel, adapt);
				adapt.open(argument);
			}
		}
		return adapt;
	}

	/**
	 * Closes the channel's adapter, if one is open.
	 */
	public void dispose(SocketChannel channel) {
		SocketChannelAdapt adapt;

		// The adapter is closed outside the lock so a slow close does not block create.
		synchronized (adapts) {
			adapt = adapts.remove(channel);
		}
		if (adapt != null) {
			adapt.close();
		}
	}

	public void stop() {
		List<SocketChannelAdapt> closing;

		synchronized (adapts) {
			closing = new ArrayList<SocketChannelAdapt>(adapts.values());
			// The map is emptied before closing, so a create during stop opens a fresh adapter.
			adapts.clear();
		}
		for (SocketChannelAdapt adapt : closing) {
			adapt.close();
		}
		// shutdownNow interrupts running jobs and drops queued ones.
		threads.shutdownNow();
	}
}
