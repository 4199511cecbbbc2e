/*
 * Second alarm group of seven longs: green, yellow and red lamps, unprotected incompatibilities,
 * synchronism, synchronized and correlation.
 */
package art.library.model.devices.colors.controller.RTZ32.alarms;

public class RTZ32_Alarms_Normal {

	public long alarm_lamp_green;
	public long alarm_lamp_yellow;
	public long alarm_lamp_red;
	public long alarm_incompatibilities_unprotected;
	public long alarm_synchronism;
	public long alarm_synchronized;
	public long alarm_correlation;
}
