/*
 * Pairs a table number with a timestamp; one constructor sets both, the other neither.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Momento de recepción de una tabla
 */
public class RTZ32_Status_Table {

	public int number;
	public long timestamp;

	public RTZ32_Status_Table() {
	}

	public RTZ32_Status_Table(int number, long timestamp) {
		this.number = number;
		this.timestamp = timestamp;
	}
}
