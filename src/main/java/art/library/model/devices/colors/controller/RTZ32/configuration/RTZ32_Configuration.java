/*
 * In-memory controller configuration, holding the groups and programs decoded from tables and the
 * raw bytes of tables that are not decoded. The table classes fill it in: the group tables and
 * program tables write into groups and programs, and the remaining tables keep their bytes in
 * tables under their number.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;

import java.util.HashMap;

/**
 * Configuración del controlador RTZ32, leída de sus tablas
 */
public class RTZ32_Configuration {

	public boolean valid;
	public String description;
	public long recordingTimestamp;
	public int firmwareVersion;
	public RTZ32_Configuration_Group[] groups = new RTZ32_Configuration_Group[0];
	/**
	 * Fixed at MAXIMUM_NUMBER_PROGRAMS slots, with program n at index n - 1. Each slot stays null
	 * until getProgram or a program table fills it.
	 */
	public RTZ32_Configuration_Program[] programs = new RTZ32_Configuration_Program[RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS];
	// contenido de cada tabla por número
	public HashMap<Integer, byte[]> tables = new HashMap<>();

	public boolean isValid() {
		return valid;
	}

	public RTZ32_Configuration_Group getGroup(int number) {
		// The search goes by each group's number field, not by its position, and returns null when
		// no group matches.
		for (RTZ32_Configuration_Group group : groups) {
			if (group.number == number) return group;
		}
		return null;
	}

	/**
	 * @return el programa de ese número, creándolo si falta
	 */
	public RTZ32_Configuration_Program getProgram(int number) {
		// The field is public and can be set to null, for example by JSON, so the fixed-size array
		// is recreated here.
		if (programs == null) {
			programs = new RTZ32_Configuration_Program[RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS];
		}
		// Numbers start at 1, so getProgram(3) uses index 2. A number of 0, or one above the array
		// length, throws ArrayIndexOutOfBoundsException. A missing program is created with its
		// number set, so this method never returns null.
		if (programs[number - 1] == null) {
			programs[number - 1] = new RTZ32_Configuration_Program();
			programs[number - 1].number = number;
		}
		return programs[number - 1];
	}
}
