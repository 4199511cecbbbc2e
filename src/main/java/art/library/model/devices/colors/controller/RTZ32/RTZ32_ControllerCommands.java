/*
 * Commands the RTZ32 controller takes, with one slot for reading its configuration tables and one
 * for writing them. Each slot carries its own options.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Read;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;

/**
 * Comandos admitidos por el controlador RTZ32
 */
public class RTZ32_ControllerCommands {

	public RTZ32_Commands_Configuration_Read configurationRead;
	public RTZ32_Commands_Configuration_Write configurationWrite;
}
