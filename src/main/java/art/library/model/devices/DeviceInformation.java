/*
 * Fixed description of a device: identity, type, location, polling interval and its network
 * endpoint with a read timeout.
 */
package art.library.model.devices;

public class DeviceInformation {

	public String identifier;
	public String name;
	public int number;
	public String type;
	public String location;
	// segundos entre consultas
	public int polling;
	public Connection connection;

	public static class Connection {
		public String address;
		public int port;
		// milisegundos
		public int readTimeout;
	}
}
