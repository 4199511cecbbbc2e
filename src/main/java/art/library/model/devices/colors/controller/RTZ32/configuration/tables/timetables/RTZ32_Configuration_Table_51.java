/*
 * Its bytes are held whole in the configuration, and serialize returns them as stored, or returns
 * none.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables;

import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

public class RTZ32_Configuration_Table_51 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_51(int number) {
		super(number);
	}
}
