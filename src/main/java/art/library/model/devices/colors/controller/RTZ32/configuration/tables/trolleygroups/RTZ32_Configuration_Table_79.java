/*
 * Uses base handling only, which makes no length or value checks on its bytes.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

public class RTZ32_Configuration_Table_79 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_79(int number) {
		super(number);
	}
}
