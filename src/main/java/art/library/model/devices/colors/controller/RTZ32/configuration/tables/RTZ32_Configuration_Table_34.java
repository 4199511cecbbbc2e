/*
 * Stores its bytes in the configuration's table map, under its table number.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

public class RTZ32_Configuration_Table_34 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_34(int number) {
		super(number);
	}
}
