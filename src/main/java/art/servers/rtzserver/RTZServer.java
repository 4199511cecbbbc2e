/*
 * Starts the server. It reads settings from data/rtzserver/rtzserver.properties into Shared, loads
 * the devices from devices.json, adds each to the model, has a controller created for it, and then
 * opens an HTTP endpoint under /devices. handle calls answer and turns any exception into a 500
 * reply with the message as body. answer routes by path: /devices returns all devices as JSON, and
 * /devices/{id}/{call}[/{kind}] dispatches to that device's controller with the query parameters
 * and the request body.
 */
package art.servers.rtzserver;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.servers.ServerException;
import art.servers.rtzserver.controller.Controller_RTZ32;
import art.servers.rtzserver.controller.FactoryController;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Arranque del servidor RTZ: ajustes, dispositivos, controladores e interop HTTP
 */
public class RTZServer {

	public static void main(String[] args) throws Exception {
		
		// leer los ajustes
		String folder = "data/" + Shared.getApplicationName() + "/";
		Properties settings = new Properties();
		// A missing settings file throws and stops startup; missing keys keep the defaults in
		// Shared.
		try (FileReader reader = new FileReader(folder + Shared.getApplicationName() + ".properties", StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		Shared.language = settings.getProperty("language", Shared.language);
		// Only the text true, in any letter case, enables the server; any other value, such as
		// yes, disables it.
		Shared.serverEnabled = Boolean.parseBoolean(settings.getProperty("serverEnabled", "true"));
		Shared.database = settings.getProperty("database", Shared.database);
		
		// cargar los dispositivos y arrancar sus controladores
		FactoryController factory = new FactoryController();
		// Entries are deserialized as RTZ32_Controller, so every element of devices.json must have
		// that shape.
		for (RTZ32_Controller device : Serialization.deserialize(Files.readString(Path.of(folder + "devices.json")), RTZ32_Controller[].class)) {
			Shared.model.addDevice(device);
			factory.addController(device);
		}
		
		// The port defaults to 8080; main returns once the server has started.
		startInterop(Integer.parseInt(settings.getProperty("port", "8080")));
	}
	
	/**
	 * Arranca el interop HTTP en ese puerto
	 */
	public static HttpServer startInterop(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		// A cached pool runs each exchange on its own thread, so a slow report does not hold up
		// other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/devices", RTZServer::handle);
		server.start();
		Shared.traceInformation("Interop", "Listening on port " + port);
		return server;
	}
	
	private static void handle(HttpExchange exchange) {
		int code = 200;
		// answer is assigned on both paths, so headers are sent only once the whole body and its
		// length are known.
		byte[] answer;
		try {
			answer = answer(exchange);
		} catch (Exception ex) {
			code = 500;
			// String.valueOf turns a null exception message into the text null instead of
			// throwing.
			answer = String.valueOf(ex.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		try (OutputStream os = exchange.getResponseBody()) {
			// Headers must precede the body. For an empty answer, as after adjust, length 0 makes
			// the library use chunked encoding with an empty body.
			exchange.sendResponseHeaders(code, answer.length);
			os.write(answer);
		} catch (Exception ex) {
			Shared.printstack("Interop", ex);
		}
	}
	
	private static byte[] answer(HttpExchange exchange) throws Exception {
		
		// /devices[/{id}/{call}[/{kind}]]
		String[] path = exchange.getRequestURI().getPath().split("/");
		if (path.length == 2) {
			return Shared.model.serializeDevices().getBytes(StandardCharsets.UTF_8);
		}
		// Every registered controller must be a Controller_RTZ32, or the cast throws and the
		// request answers 500. A path with an identifier but no call is reported as not found even
		// when the device exists.
		Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(path[2]);
		if (controller == null || path.length < 4) {
			throw new ServerException("Device not found: " + path[2]);
		}
		Map<String, String> query = new HashMap<>();
		if (exchange.getRequestURI().getRawQuery() != null) {
			// Keys stay raw and only values are URL-decoded; a parameter without = maps to an
			// empty string, and a repeated key keeps its last value.
			for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] pair = parameter.split("=", 2);
				query.put(pair[0], (pair.length > 1) ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		// The body is read for every call, including those that ignore it.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String call = path[3] + ((path.length > 4) ? "/" + path[4] : "");
		
		switch (call) {
			case "commands":
				return json(controller.sendCommands(new InteropParameters(query, body)));
			case "traffic":
				// A missing timestamp defaults to 0; a non-numeric one throws and answers 500.
				return json(controller.getTrafficData(Long.parseLong(query.getOrDefault("timestamp", "0"))));
			case "reports/configuration":
				return controller.printConfiguration(Serialization.deserialize(body, RTZ32_Report_Information.class), query.get("format"), query.get("language"));
			case "reports/cct":
				return controller.printCCT(Serialization.deserialize(body, RTZ32_Report_Information.class), query.get("format"), query.get("language"));
			case "reports/juzgados":
				return controller.printJuzgados(Serialization.deserialize(body, RTZ32_Report_Information.class), query.get("format"), query.get("language"));
			case "adjust":
				// The body must be a JSON array of at least two programs; the first two are passed
				// in order and any others are ignored.
				RTZ32_Information_Program[] programs = Serialization.deserialize(body, RTZ32_Information_Program[].class);
				controller.adjustConfiguration(programs[0], programs[1]);
				return new byte[0];
			case "adjust-programs":
				controller.adjustConfigurationPrograms(Serialization.deserialize(body, RTZ32_Information_Program.class));
				return new byte[0];
			default:
				throw new ServerException("Unknown call: " + call);
		}
	}
	
	private static byte[] json(Object object) throws Exception {
		return Serialization.serialize(object).getBytes(StandardCharsets.UTF_8);
	}
}
