package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

import java.io.ByteArrayOutputStream;

/**
 * Tabla de configuración del RTZ32: guarda sus bytes tal cual en la configuración.
 * Todos los bytes son de 7 bits; un valor mayor de 127 va en dos bytes (valor / 128, valor % 128).
 */
public class RTZ32_Configuration_Table {

	public int number;

	public RTZ32_Configuration_Table(int number) {
		this.number = number;
	}

	/**
	 * @return los bytes de la tabla, o ninguno si nunca se leyó
	 */
	public byte[] serialize(RTZ32_Configuration configuration) throws Exception {
		byte[] data = configuration.tables.get(number);
		return (data == null) ? new byte[0] : data;
	}

	public void deserialize(RTZ32_Configuration configuration, byte[] data) throws Exception {
		configuration.tables.put(number, data);
	}

	// valor de dos bytes de 7 bits
	protected static int getValue(byte[] data, int index) {
		return data[index] * 128 + data[index + 1];
	}

	protected static void putValue(ByteArrayOutputStream bos, int value) {
		bos.write(value / 128);
		bos.write(value % 128);
	}
}
