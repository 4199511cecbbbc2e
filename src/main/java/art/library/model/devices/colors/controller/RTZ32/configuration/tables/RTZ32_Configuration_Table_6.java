/*
 * Stored verbatim, so serializing before any read gives an empty array.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

public class RTZ32_Configuration_Table_6 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_6(int number) {
		super(number);
	}
}
