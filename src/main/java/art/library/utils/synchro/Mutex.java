package art.library.utils.synchro;

/**
 * Cerrojo de escritura que un hilo toma y otro puede soltar
 */
public class Mutex {

	private boolean locked = false;

	public synchronized void lockWrite() {
		while (locked) {
			try {
				wait();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		locked = true;
	}

	/**
	 * Espera como mucho timeout ms; al vencer vuelve sin el cerrojo
	 */
	public synchronized void lockWrite(long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (locked) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) return;
			try {
				wait(left);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		locked = true;
	}

	public synchronized void releaseWrite() {
		locked = false;
		notifyAll();
	}

	public synchronized boolean isWriteLocked() {
		return locked;
	}
}
