/*
 * Tests for how Controller_RTZ32 stores program 0 and work copies in an H2 database under a
 * temporary folder, and for its xlsx reports. setUp points Shared.database at that folder, then
 * builds one controller for device "w1". tearDown sets the controller's exit flag. All tests share
 * that database, so rows one test stores (programs 0, 1 and 3) stay there for the tests that run
 * after it.
 */
package art.servers.rtzserver.controller;

import static org.junit.jupiter.api.Assertions.*;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.servers.ServerException;
import art.servers.Shared;
import art.servers.rtzserver.TestSupport;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WorkCopiesAndReportsTest {

	@TempDir
	static Path folder;
	static Controller_RTZ32 controller;

	@BeforeAll
	public static void setUp() throws Exception {
		// This is assigned before the controller is built, so both the controller and the static
		// Controller_RTZ32_Database calls below use the H2 file in the temporary folder.
		Shared.database = "jdbc:h2:" + folder.toAbsolutePath() + "/database";
		controller = new Controller_RTZ32(TestSupport.device("w1", "RTZ", TestSupport.freePort()));
	}

	@AfterAll
	public static void tearDown() {
		controller.exit = true;
	}

	// A work copy of program 1 with 4 groups of that first transition
	private static RTZ32_Information_Program program(String number, int transition) {
		// The device is "w1", the same as the controller's. Only program 1's distribution is
		// filled: a 90-second cycle with four green windows of 15 to 25 seconds. The description
		// "Plan N" and the creation time are read back in the report test.
		RTZ32_Information_Program program = new RTZ32_Information_Program();
		program.device = "w1";
		program.program = number;
		program.description = "Plan " + number;
		program.creation = new Date();
		program.configuration = new RTZ32_ControllerConfiguration();
		RTZ32_Configuration configuration = program.configuration.rtz32 = new RTZ32_Configuration();
		configuration.groups = new RTZ32_Configuration_Group[4];
		for (int i = 0; i < 4; i++) {
			configuration.groups[i] = new RTZ32_Configuration_Group();
			configuration.groups[i].number = i + 1;
			configuration.groups[i].type = 1;
			configuration.groups[i].transitions = new int[] {transition, 2};
		}
		RTZ32_Configuration_Program distribution = configuration.getProgram(1);
		distribution.cycle = 90;
		distribution.greenStart = new int[] {0, 30, 50, 70};
		distribution.greenEnd = new int[] {25, 45, 65, 85};
		return program;
	}

	/**
	 * Opens the returned xlsx bytes and gives the first sheet. Every report check reads only that
	 * sheet.
	 */
	private static XSSFSheet sheet(byte[] data) throws Exception {
		return new XSSFWorkbook(new ByteArrayInputStream(data)).getSheetAt(0);
	}

	// Program 0 is stored with the group types of the program
	@Test
	public void adjustConfiguration() throws Exception {
		RTZ32_Information_Program program = program("1", 3);
		// Types become 5..8, so they differ from type 1 in the program "0" argument. A stored type
		// of 5..8 then proves it came from the first argument.
		for (RTZ32_Configuration_Group group : program.configuration.rtz32.groups) group.type = group.number + 4;
		controller.adjustConfiguration(program, program("0", 3));
		RTZ32_Configuration_Group[] groups = Controller_RTZ32_Database.getProgram("w1", "0").configuration.rtz32.groups;
		for (int i = 0; i < 4; i++) assertEquals(i + 5, groups[i].type);
	}

	// Stored work copies get program 0's transitions; a program with none is skipped
	@Test
	public void adjustConfigurationPrograms() throws Exception {
		// Both copies are stored with first transition 0. Program 0 is passed with 4, so after the
		// call every group must read {4, 2}: the first transition is replaced and the second is
		// left as it was.
		Controller_RTZ32_Database.addProgram(program("1", 0));
		Controller_RTZ32_Database.addProgram(program("3", 0));
		controller.adjustConfigurationPrograms(program("0", 4));
		for (String number : new String[] {"1", "3"}) {
			for (RTZ32_Configuration_Group group : Controller_RTZ32_Database.getProgram("w1", number).configuration.rtz32.groups) {
				assertArrayEquals(new int[] {4, 2}, group.transitions);
			}
		}
		// Program 2 was never stored here, so the lookup gives null.
		assertNull(Controller_RTZ32_Database.getProgram("w1", "2"));
		// The first delete removes a row and gives true. The second finds nothing and gives false.
		assertTrue(Controller_RTZ32_Database.deleteProgram("w1", "3"));
		assertFalse(Controller_RTZ32_Database.deleteProgram("w1", "3"));
	}

	// CCT and Juzgados fill their templates and carry the distribution's picture; the configuration has a row per group
	@Test
	public void reports() throws Exception {
		RTZ32_Report_Information information = new RTZ32_Report_Information();
		information.program = program("1", 3);
		XSSFSheet sheet = sheet(controller.printCCT(information, "xlsx", "es"));
		// The expected values are the cells in column 1 of rows 2 to 6: device, "Test", program
		// number, description and creation time. The time is formatted to the second, so it
		// matches the Date set when the program was built.
		String[] values = {"w1", "Test", "1", "Plan 1", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(information.program.creation)};
		for (int i = 0; i < 5; i++) assertEquals(values[i], sheet.getRow(i + 2).getCell(1).getStringCellValue());
		assertTrue(sheet.getDrawingPatriarch().getShapes().get(0) instanceof XSSFPicture);

		sheet = sheet(controller.printJuzgados(information, "xlsx", "es"));
		// Juzgados shares the first three rows with CCT and has no row 5.
		for (int i = 0; i < 3; i++) assertEquals(values[i], sheet.getRow(i + 2).getCell(1).getStringCellValue());
		assertNull(sheet.getRow(5));
		assertTrue(sheet.getDrawingPatriarch().getShapes().get(0) instanceof XSSFPicture);

		sheet = sheet(controller.printConfiguration(information, "xlsx", "es"));
		// The configuration sheet has one row per group, from row 8, numbered 1 to 4. Row 12 is
		// absent because there are four groups.
		for (int i = 0; i < 4; i++) assertEquals(i + 1, sheet.getRow(8 + i).getCell(0).getNumericCellValue());
		assertNull(sheet.getRow(12));
	}

	// A language with no template or a format other than xlsx gives a ServerException
	@Test
	public void reportErrors() {
		RTZ32_Report_Information information = new RTZ32_Report_Information();
		information.program = program("1", 3);
		// "fr" has no template for either report, and both give the same message.
		assertEquals("Template not found", assertThrows(ServerException.class, () -> controller.printCCT(information, "xlsx", "fr")).getMessage());
		assertEquals("Template not found", assertThrows(ServerException.class, () -> controller.printJuzgados(information, "xlsx", "fr")).getMessage());
		// "pdf" is refused by CCT and by the configuration report. The message is not checked.
		assertThrows(ServerException.class, () -> controller.printCCT(information, "pdf", "es"));
		assertThrows(ServerException.class, () -> controller.printConfiguration(information, "pdf", "es"));
	}
}
