/*
 * Checked wrapper for JSON failures that reuses the cause's message as its own.
 */
package art.library.interop.serialization;

public class SerializationException extends Exception {

	public SerializationException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
