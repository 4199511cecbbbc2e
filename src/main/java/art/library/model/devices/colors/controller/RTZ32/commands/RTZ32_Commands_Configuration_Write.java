package art.library.model.devices.colors.controller.RTZ32.commands;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Escritura de las tablas de configuración
 */
public class RTZ32_Commands_Configuration_Write {

	public RTZ32_Configuration configuration;
	public boolean operationTables;
	public boolean distributionTables;
	// números de programa a enviar
	public List<Integer> programs;
	public String description;

	/**
	 * @return las tablas de los programas (programa + 10) separadas por comas
	 */
	public String getProgramsTables() {
		return programs.stream().map(program -> String.valueOf(program + 10)).collect(Collectors.joining(","));
	}
}
