/*
 * Tests the controller factory and the HTTP interop together with the shared registry of
 * controllers. The first test starts devices of three types on a port where nothing listens. Only
 * RTZ and rmz get a running controller, lookups by identifier return the registered one, and
 * starting the same identifier again replaces the earlier controller. The second test runs the
 * simulator and the interop server, waits for the automatic table read, then checks the device
 * list, a configuration read posted as a command, the traffic endpoint and the answer for an
 * unknown device.
 */
package art.servers.rtzserver;

import static art.servers.rtzserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import art.servers.controller.ControllerDevice;
import art.servers.rtzserver.controller.Controller_RTZ32;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * El arranque de los controladores por la factoría y el interop HTTP
 */
public class ServerTest {

	@TempDir
	Path folder;

	@Test
	void factoryStartsRtzAndRmzOnly() throws Exception {
		int port = freePort();
		ControllerDevice rtz = start(device("f1", "RTZ", port));
		ControllerDevice rmz = start(device("f2", "rmz", port));
		// An ETD device gets no controller from the factory and is not registered.
		assertNull(start(device("f3", "ETD", port)));
		assertTrue(rtz instanceof Controller_RTZ32 && rtz.isAlive() && rmz.isAlive());
		assertSame(rtz, Shared.getDeviceController("f1"));
		assertNull(Shared.getDeviceController("f3"));

		// añadirlo otra vez sustituye al controlador anterior
		ControllerDevice again = start(device("f1", "RTZ", port));
		assertNotSame(rtz, again);
		assertSame(again, Shared.getDeviceController("f1"));
		// The replaced controller leaves the registry, but its thread keeps running until its exit
		// flag is set below.
		assertFalse(Shared.lcontroller.contains(rtz));
		for (ControllerDevice controller : new ControllerDevice[] {rtz, rmz, again}) controller.exit = true;
	}

	@Test
	void interop() throws Exception {
		database(folder);
		int port = freePort();
		Process simulator = simulator(port, folder);
		HttpServer server = RTZServer.startInterop(freePort());
		Controller_RTZ32 controller = start(device("i1", "RTZ", port));
		try {
			waitFor(() -> model("i1").configuration.rtz32 != null && model("i1").realtime.rtz32.reading.status == 2, 10000);
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/devices";
			assertTrue(call("GET", base, null).body().contains("\"identifier\":\"i1\""));

			// The username goes in the query string and must come back in the response body.
			HttpResponse<String> read = call("POST", base + "/i1/commands?username=ana", "{\"configurationRead\": {\"description\": \"Lectura\", \"update\": false}}");
			assertEquals(200, read.statusCode());
			assertTrue(read.body().contains("\"username\":\"ana\""));
			assertEquals(4, model("i1").realtime.rtz32.reading.configuration.groups.length);

			waitFor(() -> !controller.getTrafficData(0).isEmpty(), 5000);
			assertTrue(call("GET", base + "/i1/traffic?timestamp=0", null).body().contains("\"llane\":[{"));

			HttpResponse<String> unknown = call("GET", base + "/nobody/traffic", null);
			// An unknown identifier gives status 500 with the identifier in the body.
			assertEquals(500, unknown.statusCode());
			assertTrue(unknown.body().contains("nobody"));
		} finally {
			controller.exit = true;
			server.stop(0);
			simulator.destroy();
		}
	}

	HttpResponse<String> call(String method, String uri, String body) throws Exception {
		// A null body becomes an empty publisher, so GET requests carry no body.
		HttpRequest request = HttpRequest.newBuilder(URI.create(uri)).method(method, (body == null) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}
}
