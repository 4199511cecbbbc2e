package art.library.model.devices.colors.controller.RTZ32.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * Lectura de las tablas de configuración
 */
public class RTZ32_Commands_Configuration_Read {

	public String description;
	// guardar como configuración del dispositivo
	public boolean update;
	public List<String> programsDescriptions = new ArrayList<>();
}
