/*
 * One history entry for a configuration change; Controller_RTZ32_Database inserts it as a row with
 * the configuration serialized to text.
 */
package art.library.model.devices.colors.controller.RTZ32.types;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;

import java.util.Date;

/**
 * Registro del histórico de configuraciones
 */
public class RTZ32_Persistent_Configuration {

	public String device;
	public Date datetime;
	public String username;
	public String action;
	public String operation;
	public String distribution;
	public String description;
	public RTZ32_ControllerConfiguration configuration;
}
