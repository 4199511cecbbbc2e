/*
 * Group of twelve alarms, each a long, covering inputs, incompatibilities, outputs, the red lamp,
 * the table checksum, the I2C bus, the program, the cycle and the watchdog.
 */
package art.library.model.devices.colors.controller.RTZ32.alarms;

/**
 * Alarmas que llevan al intermitente
 */
public class RTZ32_Alarms_Flashing {

	public long alarm_inputs_key;
	public long alarm_inputs_computer;
	public long alarm_inputs_timetable;
	public long alarm_incompatibility;
	public long alarm_outputs;
	public long alarm_lamp_red;
	public long alarm_table_checksum;
	public long alarm_bus_I2C;
	public long alarm_program;
	public long alarm_cycle_error;
	public long alarm_incompatibilities_unprotected;
	public long alarm_watchdog;
}
