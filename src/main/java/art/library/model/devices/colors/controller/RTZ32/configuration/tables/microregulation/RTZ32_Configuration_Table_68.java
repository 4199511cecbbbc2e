/*
 * Kept undecoded: the configuration holds its bytes, and serialize returns an empty array if none
 * were read.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation;

import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

public class RTZ32_Configuration_Table_68 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_68(int number) {
		super(number);
	}
}
