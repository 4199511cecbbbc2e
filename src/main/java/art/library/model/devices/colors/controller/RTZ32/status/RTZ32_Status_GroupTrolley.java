package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Alarmas de lámparas fundidas de un grupo de tranvía y de su opuesto
 */
public class RTZ32_Status_GroupTrolley {

	public int number;
	public long[] alarm_blown = new long[3];
	public long[] alarm_blown_opposite = new long[3];

	public RTZ32_Status_GroupTrolley() {
	}

	public RTZ32_Status_GroupTrolley(int number) {
		this.number = number;
	}
}
