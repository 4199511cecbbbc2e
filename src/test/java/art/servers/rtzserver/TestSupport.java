package art.servers.rtzserver;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.servers.rtzserver.controller.Controller_RTZ32;
import art.servers.rtzserver.controller.FactoryController;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Lo que comparten las pruebas: el simulador en otro proceso, dispositivos y esperas
 */
public class TestSupport {

	/**
	 * Base de datos en una carpeta temporal
	 */
	public static void database(Path folder) {
		Shared.database = "jdbc:h2:" + folder.resolve("database").toAbsolutePath();
	}

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Arranca el simulador con una copia de stubs/rtz32.properties en esa carpeta
	 */
	public static Process simulator(int port, Path folder) throws Exception {
		Path state = folder.resolve("rtz32.properties");
		if (!Files.exists(state)) Files.copy(Path.of("stubs/rtz32.properties"), state);
		Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "rtz32.RTZ32_Simulator", "" + port, state.toString())
			.redirectErrorStream(true).redirectOutput(folder.resolve("simulator.log").toFile()).start();
		waitFor(() -> {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception ex) {
				return false;
			}
		}, 20000);
		return process;
	}

	/**
	 * Cambia una clave del estado del simulador
	 */
	public static void state(Path folder, String key, String value) throws Exception {
		Path state = folder.resolve("rtz32.properties");
		Files.writeString(state, Files.readString(state).replaceAll("(?m)^" + key.replace(".", "\\.") + " *=.*$", key + " = " + value));
	}

	public static RTZ32_Controller device(String identifier, String type, int port) throws Exception {
		return Serialization.deserialize("{\"information\": {\"identifier\": \"" + identifier + "\", \"name\": \"" + identifier + "\", \"number\": 1, \"type\": \"" + type
			+ "\", \"location\": \"Test\", \"polling\": 1, \"connection\": {\"address\": \"127.0.0.1\", \"port\": " + port + ", \"readTimeout\": 2000}}}", RTZ32_Controller.class);
	}

	/**
	 * Añade el dispositivo al modelo y lo pasa a la factoría, como el arranque
	 */
	public static Controller_RTZ32 start(RTZ32_Controller device) {
		Shared.model.addDevice(device);
		return (Controller_RTZ32) new FactoryController().addController(device);
	}

	/**
	 * @return el dispositivo publicado en el modelo
	 */
	public static RTZ32_Controller model(String identifier) {
		return (RTZ32_Controller) Shared.model.getDevice(identifier);
	}

	public static void waitFor(BooleanSupplier condition, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("Timeout waiting");
			Thread.sleep(100);
		}
	}
}
