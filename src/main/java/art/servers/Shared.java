/*
 * Process-wide static state for the server: the device model, the running controllers, settings
 * that startup overwrites from a properties file, and messages loaded per language on first use.
 * Controllers are found by scanning the list for a device with a matching identifier. The logging
 * methods prefix each line with a millisecond timestamp and a name and write it to standard
 * output.
 */
package art.servers;

import art.servers.controller.ControllerDevice;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Estado compartido del servidor: modelo, controladores, ajustes y mensajes
 */
public class Shared {

	// modelo de dispositivos y controladores en marcha
	public static Model model = new Model();
	/**
	 * Synchronized list; iterating it must also hold its lock, as getDeviceController does.
	 */
	public static List<ControllerDevice> lcontroller = Collections.synchronizedList(new ArrayList<>());

	// ajustes del servidor (rtzserver.properties)
	public static String language = "es";
	public static boolean serverEnabled = true;
	public static String database = "jdbc:h2:./data/rtzserver/database";

	// mensajes traducidos por idioma
	private static HashMap<String, Properties> messages = new HashMap<>();

	public static String getApplicationName() {
		return "rtzserver";
	}

	public static boolean isServerEnabled() {
		return serverEnabled;
	}

	public static ControllerDevice getDeviceController(String identifier) {
		synchronized (lcontroller) {
			for (ControllerDevice controller : lcontroller) {
				if (controller.getDevice().getIdentifier().equals(identifier)) return controller;
			}
		}
		return null;
	}

	public static String getMessage(String key) {
		return getMessage(language, key);
	}

	/**
	 * Loads a language's messages on first request and caches them even when the resource is
	 * missing or unreadable, so later calls never retry. An unknown key returns the key itself:
	 * with no file, getMessage("en", "x") gives "x".
	 */
	public static synchronized String getMessage(String language, String key) {
		Properties properties = messages.get(language);
		if (properties == null) {
			properties = new Properties();
			try (InputStream is = Shared.class.getResourceAsStream("/messages_" + language + ".properties")) {
				if (is != null) properties.load(new InputStreamReader(is, StandardCharsets.UTF_8));
			} catch (Exception ex) {
			}
			messages.put(language, properties);
		}
		return properties.getProperty(key, key);
	}

	public static void println(String name, String message) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe and
		// logging comes from many threads.
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + name + "] " + message);
	}

	public static void traceInformation(String name, String message) {
		println(name, message);
	}

	public static void printstack(String name, Throwable exception) {
		println(name, exception.toString());
		exception.printStackTrace(System.out);
	}
}
