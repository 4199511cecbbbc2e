/*
 * Drives the controller against the simulator, a separate JVM started through TestSupport. Each
 * test steers the simulator by rewriting keys in its properties file in the temporary folder. One
 * simulator serves most tests; trafficDataAndOfflineAlarm starts its own on another port and
 * folder so it can kill and restart it, and offlineHeardOnceWhileRetrying points at a port where
 * nothing listens. connect waits for the automatic table read that follows a connection. readBack,
 * lastHistory and write give the read-back configuration, the newest history row in the H2
 * database, and a write command cloned from the current configuration. Each test uses its own
 * device identifier.
 */
package art.servers.rtzserver;

import static art.servers.rtzserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;
import art.library.model.devices.etd.EtdStatus;
import art.servers.rtzserver.controller.Controller_RTZ32;
import art.servers.rtzserver.controller.Controller_RTZ32_Database;
import art.servers.rtzserver.controller.RTZ32.RTZ32_Talker;
import art.servers.rtzserver.controller.RTZ32.RTZ32_Talker_Listener;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * El enlace con el controlador a través del simulador: sondeo, alarmas, realtime, tráfico y tablas
 */
public class LinkTest {

	/**
	 * Static, so the database, the simulator's state file and its log share one folder for the
	 * whole class.
	 */
	@TempDir
	static Path folder;
	static int port;
	static Process simulator;
	/**
	 * Set by connect or start, and stopped after every test by stopController.
	 */
	Controller_RTZ32 controller;

	@BeforeAll
	static void startSimulator() throws Exception {
		database(folder);
		port = freePort();
		// The first start only copies the stub state into the folder and is destroyed at once, so
		// that state can edit that copy before the simulator the tests use is started.
		simulator(port, folder).destroy();
		// ciclo corto para ver cambios de fase
		state(folder, "ciclo", "4");
		state(folder, "fases", "0, 2");
		simulator = simulator(port, folder);
	}

	@AfterAll
	static void stopSimulator() {
		simulator.destroy();
	}

	@AfterEach
	void stopController() {
		// Every test leaves a controller here, so each one is told to exit before the next test
		// starts another.
		controller.exit = true;
	}

	// arranca un controlador y espera a la lectura automática de las tablas
	RTZ32_Controller connect(String identifier, int port) throws Exception {
		controller = start(device(identifier, "RTZ", port));
		RTZ32_Controller device = model(identifier);
		// The read is taken as finished when its status reaches 2, and the plan shows that status
		// polling has begun; both must happen within 10 s.
		waitFor(() -> device.realtime.rtz32.reading != null && device.realtime.rtz32.reading.status == 2 && device.status.rtz32.plan != null, 10000);
		return device;
	}

	RTZ32_Configuration readBack(RTZ32_Controller device) throws Exception {
		controller.configurationRead("test", "check", false, new ArrayList<>());
		// The result is taken right after configurationRead returns, so this relies on the call
		// returning only once the tables are read.
		return device.realtime.rtz32.reading.configuration;
	}

	String[] lastHistory(String identifier) throws Exception {
		try (Connection connection = DriverManager.getConnection(Shared.database)) {
			// Ordering by id descending makes the first row the newest history entry for that
			// device.
			ResultSet result = connection.createStatement().executeQuery("SELECT action, operation, distribution, username FROM configurations WHERE device = '" + identifier + "' ORDER BY id DESC");
			assertTrue(result.next());
			return new String[] {result.getString(1), result.getString(2), result.getString(3), result.getString(4)};
		}
	}

	RTZ32_Commands_Configuration_Write write(RTZ32_Controller device) {
		RTZ32_Commands_Configuration_Write command = new RTZ32_Commands_Configuration_Write();
		// Cloned so that the test's edits to the command leave the device's current configuration
		// untouched until the write.
		command.configuration = (RTZ32_Configuration) Serialization.clone(device.configuration.rtz32);
		command.description = "Nuevo";
		return command;
	}

	@Test
	void automaticReadAndStatusPolling() throws Exception {
		RTZ32_Controller device = connect("l1", port);
		RTZ32_Configuration configuration = device.configuration.rtz32;
		// The expected values come from the stub state file: groups[3] is the fourth group and
		// programs[2] the third program.
		assertEquals("Inicialización del sistema", configuration.description);
		assertEquals(2, device.realtime.rtz32.reading.status);
		assertTrue(device.realtime.rtz32.reading.progress > 100);
		assertEquals(4, configuration.groups.length);
		assertEquals(2, configuration.groups[3].type);
		assertArrayEquals(new int[] {4, 2, 1}, configuration.groups[2].transitions);
		assertEquals(90, configuration.programs[0].cycle);
		assertArrayEquals(new int[] {40, 80, 72, 30}, configuration.programs[0].greenEnd);
		assertEquals(80, configuration.programs[2].cycle);
		// The columns are action, operation, distribution and username; the automatic read is
		// recorded under rtzserver.
		assertArrayEquals(new String[] {"Descarga de tablas", "Todas", "Todas", "rtzserver"}, lastHistory("l1"));
		assertEquals(0, device.alarms.alarm_offline);
		assertEquals(1, device.status.rtz32.general.state);
		assertEquals(5, configuration.firmwareVersion);
	}

	@Test
	void alarmFamilies() throws Exception {
		RTZ32_Controller device = connect("l2", port);
		// These keys are shared with the other tests, so the finally block restores them whatever
		// happens.
		state(folder, "estado", "4, 1, 16, 0, 1, 0");
		state(folder, "alarmas.1", "1,0,0,0,0,0,0,0,0,0,0,0,0,0");
		state(folder, "alarmas.7", "2,0,0,0");
		state(folder, "alarmas.10", "1,8,0,0");
		state(folder, "plan", "3");
		try {
			// Waiting for both the plan change and a blown lamp alarm ensures that a status poll
			// and an alarms poll have both seen the new state.
			waitFor(() -> device.status.rtz32.plan.number == 3 && device.alarms.rtz32.alarm_blown_TW_lamp > 0, 5000);
			RTZ32_Status status = device.status.rtz32;
			assertEquals(4, status.general.flashing);
			assertTrue(device.alarms.rtz32.flashing.alarm_lamp_red > 0);
			assertTrue(device.alarms.rtz32.normal.alarm_lamp_green > 0);
			assertTrue(device.alarms.rtz32.alarm_checksum_table > 0);
			assertTrue(device.alarms.rtz32.alarm_blown_green_lamp > 0);
			assertEquals(0, status.groups.get(0).alarm_blown_green);
			assertTrue(status.groups.get(1).alarm_blown_green > 0);
			assertTrue(status.trolleys.get(0).alarm_blown[0] > 0);
			assertTrue(status.trolleys.get(1).alarm_blown_opposite[0] > 0);
			// The group alarm value must stay the same over later polls while the alarm lasts,
			// instead of being rewritten each time.
			long start = status.groups.get(1).alarm_blown_green;
			Thread.sleep(1500);
			assertEquals(start, device.status.rtz32.groups.get(1).alarm_blown_green);
		} finally {
			state(folder, "estado", "4, 1, 0, 0, 0, 0");
			state(folder, "alarmas.1", "0,0,0,0,0,0,0,0,0,0,0,0,0,0");
			state(folder, "alarmas.7", "0,0,0,0");
			state(folder, "alarmas.10", "0,0,0,0");
			state(folder, "plan", "1");
		}
		// Plan 1 shows that the restored state has been polled, so the alarms and flashing checked
		// below must be back to 0.
		waitFor(() -> device.status.rtz32.plan.number == 1, 5000);
		assertEquals(0, device.alarms.rtz32.alarm_blown_green_lamp);
		assertEquals(0, device.status.rtz32.groups.get(1).alarm_blown_green);
		assertEquals(0, device.status.rtz32.general.flashing);
	}

	@Test
	void realtimeGroupsCountersAndPhase() throws Exception {
		RTZ32_Controller device = connect("l3", port);
		RTZ32_Realtime realtime = device.realtime.rtz32;
		// With the short cycle the phase moves from 1 to 2 well within each 6 s wait.
		waitFor(() -> realtime.phase != null && realtime.phase.phaseNumber == 1, 6000);
		waitFor(() -> realtime.phase.phaseNumber == 2, 6000);
		assertEquals(4, realtime.groups.colors[2]);
		assertTrue(realtime.counters.cycle < 4);
		assertFalse(realtime.impulsesGroups.isEmpty());
		assertTrue(realtime.impulsesPhase.size() >= 2);
		assertTrue(System.currentTimeMillis() - device.realtime.lastTimestampUpdate < 3000);
	}

	@Test
	void trafficDataAndOfflineAlarm() throws Exception {
		// A separate folder and simulator, so that killing it does not disturb the shared
		// simulator.
		Path own = folder.resolve("own");
		own.toFile().mkdir();
		int ownPort = freePort();
		Process ownSimulator = simulator(ownPort, own);
		RTZ32_Controller device = connect("l4", ownPort);
		waitFor(() -> !controller.getTrafficData(0).isEmpty(), 5000);
		EtdStatus measured = controller.getTrafficData(0).get(0);
		assertEquals(4, measured.llane.size());
		assertEquals(30, measured.llane.get(1).counting);

		// Killing the simulator must raise the offline alarm; traffic entries recorded afterwards
		// have status 7 and no lanes.
		ownSimulator.destroy();
		waitFor(() -> device.alarms.alarm_offline > 0, 5000);
		long offline = System.currentTimeMillis();
		// offline is taken after the alarm is seen, and only entries from that time on are
		// requested.
		waitFor(() -> controller.getTrafficData(offline).size() > 0, 5000);
		EtdStatus placeholder = controller.getTrafficData(offline).get(0);
		assertEquals(7, placeholder.status);
		assertTrue(placeholder.llane.isEmpty());

		// Restarting on the same port and folder lets the controller reconnect and clear the
		// alarm.
		ownSimulator = simulator(ownPort, own);
		try {
			waitFor(() -> device.alarms.alarm_offline == 0, 15000);
		} finally {
			ownSimulator.destroy();
		}

		// parado el controlador, su tarea periódica no añade más datos
		controller.exit = true;
		// join waits for the controller's thread to end; then the cache size must not change for
		// 2.5 s.
		controller.join();
		int size = controller.getTrafficData(0).size();
		Thread.sleep(2500);
		assertEquals(size, controller.getTrafficData(0).size());
	}

	// Un controlador ausente desde el arranque: una sola desconexión en varios reintentos (cada 5 s),
	// pues cada una adelanta un periodo el siguiente sondeo
	@Test
	void offlineHeardOnceWhileRetrying() throws Exception {
		RTZ32_Controller device = device("l8", "RTZ", freePort());
		controller = start(device);
		AtomicInteger disconnected = new AtomicInteger();
		// A separate talker with its own listener, so only this talker's disconnections are
		// counted.
		RTZ32_Talker talker = new RTZ32_Talker("l8", device, controller);
		talker.setListener(new RTZ32_Talker_Listener() {
			public void connected() {
			}
			public void disconnected() {
				disconnected.incrementAndGet();
			}
			public void realtimeUpdate() {
			}
			public void statusUpdate() {
			}
		});
		// Six seconds spans more than one 5 s retry period.
		Thread.sleep(6000);
		talker.interrupt();
		assertEquals(1, disconnected.get());
	}

	@Test
	void writeOperationTables() throws Exception {
		RTZ32_Controller device = connect("l5", port);
		RTZ32_Commands_Configuration_Write command = write(device);
		command.operationTables = true;
		command.configuration.groups[0].type = 3;
		// Table 3 is also given raw bytes, which must be read back unchanged from the simulator.
		command.configuration.tables.put(3, new byte[] {9, 9});
		controller.configurationWrite("ana", command);
		assertEquals(2, device.realtime.rtz32.writing.status);
		assertEquals("Nuevo", device.configuration.rtz32.description);
		assertArrayEquals(new String[] {"Enviadas tablas de funcionamiento", "All", "None", "ana"}, lastHistory("l5"));
		RTZ32_Configuration read = readBack(device);
		assertEquals(3, read.groups[0].type);
		assertArrayEquals(new byte[] {9, 9}, read.tables.get(3));
	}

	@Test
	void writeSomePrograms() throws Exception {
		RTZ32_Controller device = connect("l6", port);
		RTZ32_Information_Program copy = new RTZ32_Information_Program();
		copy.device = "l6";
		copy.program = "2";
		// A stored copy of program 2 exists before the write, and the write must remove it, as the
		// later assertNull checks.
		Controller_RTZ32_Database.addProgram(copy);
		RTZ32_Commands_Configuration_Write command = write(device);
		command.distributionTables = true;
		command.programs = List.of(2);
		// programs[1] is program 2, the only one listed; programs[0] must keep its cycle of 90.
		command.configuration.programs[1].cycle = 150;
		controller.configurationWrite("ana", command);
		assertEquals(2, device.realtime.rtz32.writing.status);
		assertEquals(150, device.configuration.rtz32.programs[1].cycle);
		assertTrue(device.configuration.rtz32.programs[1].recordingTimestamp > 0);
		assertEquals(90, device.configuration.rtz32.programs[0].cycle);
		assertArrayEquals(new String[] {"Enviadas tablas de repartos (2)", "None", "12", "ana"}, lastHistory("l6"));
		assertNull(Controller_RTZ32_Database.getProgram("l6", "2"));
		assertEquals(150, readBack(device).programs[1].cycle);
	}

	@Test
	void writeAllPrograms() throws Exception {
		RTZ32_Controller device = connect("l9", port);
		RTZ32_Commands_Configuration_Write command = write(device);
		command.distributionTables = true;
		// With distribution tables and no program list every program is written, and all 18 take
		// the configuration's recording timestamp.
		command.configuration.programs[17].cycle = 85;
		controller.configurationWrite("ana", command);
		assertEquals(2, device.realtime.rtz32.writing.status);
		RTZ32_Configuration configuration = device.configuration.rtz32;
		for (int i = 0; i < 18; i++) {
			assertEquals(configuration.recordingTimestamp, configuration.programs[i].recordingTimestamp);
		}
		assertArrayEquals(new String[] {"Enviadas tablas de todos los repartos", "None", "All", "ana"}, lastHistory("l9"));
		assertEquals(85, readBack(device).programs[17].cycle);
	}

	@Test
	void refusedTableEndsTheWrite() throws Exception {
		RTZ32_Controller device = connect("l7", port);
		// Makes the simulator refuse table 2, so the write must stop with status 3 at that table
		// and recording back at 0.
		state(folder, "rechazar", "2");
		try {
			RTZ32_Commands_Configuration_Write command = write(device);
			command.operationTables = true;
			controller.configurationWrite("ana", command);
			assertEquals(3, device.realtime.rtz32.writing.status);
			assertEquals(2, device.realtime.rtz32.writing.table);
			assertEquals(0, device.realtime.rtz32.recording);
		} finally {
			state(folder, "rechazar", "");
		}
	}
}
