/*
 * Checked server error built from a message or wrapping another exception.
 */
package art.servers;

public class ServerException extends Exception {

	public ServerException(String message) {
		super(message);
	}

	public ServerException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
