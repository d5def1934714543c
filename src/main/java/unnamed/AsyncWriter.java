/*
 * Sends byte chunks over a DataOutputStream from its own thread, which the constructor starts, so
 * callers of enqueue do not block on the network. enqueue appends to a shared Vector and wakes the
 * thread. run writes and flushes the chunks in FIFO order and adds their lengths to a static
 * counter shared by every writer. A write failure calls the session's closeStreams and ends the
 * thread, stop also ends it, and the stream is then closed.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class AsyncWriter implements Runnable {
	private static int bytesWritten = 0;
	private DataOutputStream output;
	private Vector queue;
	private boolean running;
	private SocketSession listener;

	public AsyncWriter(DataOutputStream output, SocketSession listener) {
		this.output = null;
		this.queue = new Vector();
		this.running = true;
		this.listener = null;
		this.output = output;
		this.listener = listener;
		new Thread(this).start();
	}

	public final boolean isRunning() {
		return running;
	}

	public final void stop() {
		running = false;
		synchronized (this) {
			notifyAll();
		}
	}

	public final void enqueue(byte[] data) {
		queue.addElement(data);
		synchronized (this) {
			notifyAll();
		}
	}

	public final void run() {
		while (running) {
			if (queue.size() > 0) {
				byte[] chunk = (byte[]) queue.elementAt(0);
				queue.removeElementAt(0);
				try {
					output.write(chunk);
					output.flush();
					bytesWritten += chunk.length;
				} catch (Exception ex) {
					listener.closeStreams();
					break;
				}
			} else {
				synchronized (this) {
					if (!running) {
						break;
					}
					try {
						if (queue.size() == 0) {
							wait();
						}
					} catch (InterruptedException ex) {
						continue;
					}
				}
			}
		}

		try {
			output.close();
		} catch (IOException ex2) {
		}
	}
}
