/*
 * Tests that turn an RTZ32 controller configuration into the controller's numbered byte tables and
 * back. One fixture builds three groups, two programs and two raw tables, numbered 3 and 95. The
 * first test runs the whole configuration through the factory and then reads the tables back into
 * an empty configuration. The other two tests call single table classes directly: table 13 passes
 * raw bytes through, and table 1 rebuilds the group list.
 */
package art.servers.rtzserver.controller;

import static org.junit.jupiter.api.Assertions.*;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_1;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_11_28;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class ConfigurationTablesTest {

	/**
	 * Group n has type n and transitions {n+2, 2}, so each group differs and a mix-up between
	 * groups shows in the round trip. Tables 3 and 95 are handled by no table class in these
	 * tests, so they must come back byte for byte.
	 */
	private static RTZ32_Configuration configuration() {
		RTZ32_Configuration configuration = new RTZ32_Configuration();
		configuration.groups = new RTZ32_Configuration_Group[3];
		for (int i = 0; i < 3; i++) {
			configuration.groups[i] = new RTZ32_Configuration_Group();
			configuration.groups[i].number = i + 1;
			configuration.groups[i].type = i + 1;
			configuration.groups[i].transitions = new int[] {3 + i, 2};
		}
		// The test later reads programs[0] and programs[1] directly, and it expects programs[2] to
		// stay null, so it relies on getProgram filling only the slot asked for.
		RTZ32_Configuration_Program program = configuration.getProgram(1);
		program.cycle = 140;
		program.greenStart = new int[] {0, 130, 20};
		program.greenEnd = new int[] {60, 139, 300};
		program = configuration.getProgram(2);
		program.cycle = 90;
		program.greenStart = new int[] {5, 50, 10};
		program.greenEnd = new int[] {40, 85, 30};
		configuration.tables.put(3, new byte[] {1, 2, 3});
		configuration.tables.put(95, new byte[] {9});
		return configuration;
	}

	// The factory turns a configuration into 7-bit tables and back into the same configuration
	@Test
	public void factoryRoundTrip() throws Exception {
		RTZ32_Configuration configuration = configuration();
		Controller_RTZ32_Factory_Configuration factory = new Controller_RTZ32_Factory_Configuration(configuration);
		factory.serialize();
		// Every stored byte must fit in 0..127. On the line, the simulator's send sets bit 8 on
		// every byte between STX and ETX, so a table byte above 127 could not be told apart from
		// that marker.
		for (byte[] data : factory.tables.values()) {
			for (byte b : data) assertTrue(b >= 0 && b <= 127);
		}
		// Only the first 10 bytes of table 11 are checked, so a change in the encoding of these
		// fields shows up here.
		assertArrayEquals(new byte[] {1, 12, 0, 0, 0, 60, 1, 2, 1, 11}, Arrays.copyOf(factory.tables.get(11), 10));

		// The second factory starts from an empty configuration and gets only a copy of the table
		// map. The result therefore comes from the tables alone, not from the source object.
		Controller_RTZ32_Factory_Configuration factory2 = new Controller_RTZ32_Factory_Configuration(new RTZ32_Configuration());
		factory2.tables.putAll(factory.tables);
		RTZ32_Configuration result = factory2.deserialize();
		assertEquals(3, result.groups.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, result.groups[i].number);
			assertEquals(i + 1, result.groups[i].type);
			assertArrayEquals(configuration.groups[i].transitions, result.groups[i].transitions);
		}
		for (int i = 0; i < 2; i++) {
			assertEquals(configuration.programs[i].number, result.programs[i].number);
			assertEquals(configuration.programs[i].cycle, result.programs[i].cycle);
			assertArrayEquals(configuration.programs[i].greenStart, result.programs[i].greenStart);
			assertArrayEquals(configuration.programs[i].greenEnd, result.programs[i].greenEnd);
		}
		// Program 3 was never created, so the round trip must not make an empty one.
		assertNull(result.programs[2]);
		assertArrayEquals(new byte[] {1, 2, 3}, result.tables.get(3));
		assertArrayEquals(new byte[] {9}, result.tables.get(95));
	}

	// A program table with no bytes or for a program the configuration lacks stays raw
	@Test
	public void programTableKeptRaw() throws Exception {
		RTZ32_Configuration configuration = configuration();
		RTZ32_Configuration_Table_11_28 table = new RTZ32_Configuration_Table_11_28(13);
		// The configuration has no raw table 13 and nothing for table 13 to build, so the output
		// is empty. Once raw bytes are stored under 13, they come back unchanged.
		assertEquals(0, table.serialize(configuration).length);
		configuration.tables.put(13, new byte[] {7, 8});
		assertArrayEquals(new byte[] {7, 8}, table.serialize(configuration));
		// Reading empty bytes stores an empty raw table 13 and creates no program.
		table.deserialize(configuration, new byte[0]);
		assertEquals(0, configuration.tables.get(13).length);
		assertNull(configuration.programs[2]);
	}

	// Table 1 rebuilds the groups and a group that existed keeps its transitions
	@Test
	public void groupsKeepTransitions() throws Exception {
		RTZ32_Configuration configuration = configuration();
		// The assertions show the byte layout: the first byte is the group count (2) and then one
		// type per group (5, 6). Group 3 is dropped. Group 1 existed before, so it keeps its
		// fixture transitions {3, 2}.
		new RTZ32_Configuration_Table_1(1).deserialize(configuration, new byte[] {2, 5, 6});
		assertEquals(2, configuration.groups.length);
		assertEquals(5, configuration.groups[0].type);
		assertArrayEquals(new int[] {3, 2}, configuration.groups[0].transitions);
		assertEquals(2, configuration.groups[1].number);
		assertEquals(6, configuration.groups[1].type);
	}
}
