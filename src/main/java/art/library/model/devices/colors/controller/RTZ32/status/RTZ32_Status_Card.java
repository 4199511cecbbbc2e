package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Alarmas de las 7 entradas/salidas de una tarjeta
 */
public class RTZ32_Status_Card {

	public int number;
	public long[] alarm_inouts = new long[7];

	public RTZ32_Status_Card() {
	}

	public RTZ32_Status_Card(int number) {
		this.number = number;
	}
}
