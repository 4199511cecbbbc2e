/*
 * Tests rules of the RTZ32 controller that need no simulator process. Each test either plays the
 * controller's side over a local ServerSocket or drives the controller object directly with its
 * thread told to exit. They check how received frames are acknowledged and parsed, and that the
 * status groups follow the configuration after an alarms frame. They also check how the traffic
 * cache trims old entries and filters by timestamp, and that a table read and a table write each
 * throw while the other is under way.
 */
package art.servers.rtzserver;

import static art.servers.rtzserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerStatus;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Reading;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Writing;
import art.library.model.devices.etd.EtdStatus;
import art.servers.ServerException;
import art.servers.rtzserver.controller.Controller_RTZ32;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Reglas del controlador sin simulador: las tramas, la caché de tráfico y las lecturas y escrituras a la vez
 */
public class ControllerRulesTest {

	// trama con el octavo bit puesto entre STX y ETX
	static byte[] frame(boolean goodChecksum, int... codeAndData) {
		// Three extra bytes hold STX, the checksum and ETX, so code 54 with data 3 and 9 gives six
		// bytes.
		byte[] frame = new byte[codeAndData.length + 3];
		frame[0] = 2;
		int checksum = 0;
		for (int i = 0; i < codeAndData.length; i++) {
			frame[i + 1] = (byte) (codeAndData[i] | 0x80);
			// The checksum is the exclusive or of the 7-bit values: 54 ^ 3 ^ 9 = 60, sent as 0xBC;
			// a bad one flips its lowest bit to 61.
			checksum ^= codeAndData[i];
		}
		frame[frame.length - 2] = (byte) ((goodChecksum ? checksum : checksum ^ 1) | 0x80);
		frame[frame.length - 1] = 3;
		return frame;
	}

	@Test
	void frames() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			RTZ32_Controller device = device("r1", "RTZ", server.getLocalPort());
			Shared.model.addDevice(device);
			Controller_RTZ32 controller = new Controller_RTZ32(device);
			// The new controller connects to the device's port, so accept returns its socket and
			// the test speaks as the RTZ32.
			try (Socket socket = server.accept()) {
				InputStream is = socket.getInputStream();
				OutputStream os = socket.getOutputStream();

				// suma de control errónea: NAK, y la conexión sigue
				os.write(frame(false, 54, 3, 9));
				assertEquals(0x15, is.read());
				// trama corta y código desconocido: la conexión sigue y se confirma lo que se entiende
				os.write(new byte[] {2, (byte) 0xB6, 3});
				os.write(frame(true, 99, 1));
				assertEquals(0x06, is.read());
				os.write(frame(true, 54, 3, 9));
				assertEquals(0x06, is.read());
				// Frames are parsed on the controller's thread, so the plan is waited for rather
				// than read at once.
				waitFor(() -> device.status.rtz32.plan != null, 2000);
				assertEquals(3, device.status.rtz32.plan.number);
				assertEquals(9, device.status.rtz32.plan.offset);
			} finally {
				// Set in finally so that a failed assertion still stops the controller's thread.
				controller.exit = true;
			}
		}
	}

	// alarmas tras cambiar el número de grupos configurados: un estado por grupo, sin repetir
	@Test
	void statusGroupsFollowConfiguration() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			RTZ32_Controller device = device("r4", "RTZ", server.getLocalPort());
			device.status = Serialization.deserialize("{\"rtz32\": {\"groups\": [{\"number\": 1}, {\"number\": 2}, {\"number\": 3}]}}", RTZ32_ControllerStatus.class);
			device.configuration = Serialization.deserialize("{\"rtz32\": {\"valid\": true, \"groups\": [{\"number\": 1}, {\"number\": 2}]}}", RTZ32_ControllerConfiguration.class);
			Shared.model.addDevice(device);
			Controller_RTZ32 controller = new Controller_RTZ32(device);
			try (Socket socket = server.accept()) {
				socket.getOutputStream().write(frame(true, 90, 15));
				assertEquals(0x06, socket.getInputStream().read());
				// The status starts with three groups against two configured; after the alarms
				// frame it must hold exactly one entry per configured group.
				waitFor(() -> device.status.rtz32.groups.size() != 3, 2000);
				assertEquals(2, device.status.rtz32.groups.size());
			} finally {
				controller.exit = true;
			}
		}
	}

	@Test
	void trafficCache() throws Exception {
		// Nothing listens on a free port and exit is set at once, so only the traffic cache is
		// exercised.
		Controller_RTZ32 controller = new Controller_RTZ32(device("r2", "RTZ", freePort()));
		controller.exit = true;
		for (int i = 1; i <= 1440; i++) {
			EtdStatus etdStatus = controller.createEtdStatus();
			etdStatus.measurementTimestamp = i;
			controller.addEtdStatus(etdStatus);
		}
		// After 1440 additions the cache holds 1439 entries, and the first one, timestamp 1, is
		// gone.
		assertEquals(1439, controller.getTrafficData(0).size());
		assertEquals(2, controller.getTrafficData(0).get(0).measurementTimestamp);
		// The filter is inclusive: of timestamps 2 to 1440, those from 1438 on are 1438, 1439 and
		// 1440.
		assertEquals(3, controller.getTrafficData(1438).size());
	}

	@Test
	void readAndWriteExcludeEachOther() throws Exception {
		RTZ32_Controller device = device("r3", "RTZ", freePort());
		Controller_RTZ32 controller = new Controller_RTZ32(device);
		controller.exit = true;
		device.realtime.rtz32.writing = new RTZ32_Realtime_Writing();
		// Writing status 1 marks tables being written, which makes both a read and another write
		// throw.
		device.realtime.rtz32.writing.status = 1;
		ServerException read = assertThrows(ServerException.class, () -> controller.configurationRead("ana", "x", false, new ArrayList<>()));
		assertEquals("El controlador está escribiendo tablas", read.getMessage());
		assertThrows(ServerException.class, () -> controller.configurationWrite("ana", new RTZ32_Commands_Configuration_Write()));

		// Status 2, the value a finished write leaves, no longer blocks; now a read under way
		// blocks both operations.
		device.realtime.rtz32.writing.status = 2;
		device.realtime.rtz32.reading = new RTZ32_Realtime_Reading();
		device.realtime.rtz32.reading.status = 1;
		assertThrows(ServerException.class, () -> controller.configurationWrite("ana", new RTZ32_Commands_Configuration_Write()));
		assertEquals("Ya se están leyendo tablas", assertThrows(ServerException.class, () -> controller.configurationRead("ana", "x", false, new ArrayList<>())).getMessage());
	}
}
