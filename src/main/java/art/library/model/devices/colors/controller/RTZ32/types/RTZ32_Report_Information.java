package art.library.model.devices.colors.controller.RTZ32.types;

import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;

import java.util.List;

/**
 * Datos de un informe: el programa y los mensajes del cliente
 */
public class RTZ32_Report_Information {

	public RTZ32_Information_Program program;
	public List<String> messages;
}
