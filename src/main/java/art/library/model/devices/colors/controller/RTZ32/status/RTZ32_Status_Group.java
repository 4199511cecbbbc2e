/*
 * Start times of one group's alarms, each 0 while inactive. RTZ32_Status finds groups by number,
 * so a group built without one keeps number 0.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Alarmas de un grupo (momento de inicio, 0 si no está activa)
 */
public class RTZ32_Status_Group {

	public int number;
	public long alarm_incompatibility_green;
	public long alarm_incompatibility_no_red;
	public long alarm_damage_green;
	public long alarm_damage_yellow;
	public long alarm_damage_red;
	public long alarm_flashing_red_lamp;
	public long alarm_blown_green;
	public long alarm_blown_yellow;
	public long alarm_blown_red;

	public RTZ32_Status_Group() {
	}

	public RTZ32_Status_Group(int number) {
		this.number = number;
	}
}
