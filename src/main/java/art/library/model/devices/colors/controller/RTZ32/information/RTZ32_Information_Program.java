/*
 * Named copy of a program for a device, holding device and program identifiers, a description, its
 * creation date and the controller configuration section it carries.
 */
package art.library.model.devices.colors.controller.RTZ32.information;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;

import java.util.Date;

/**
 * Copia de trabajo de un programa
 */
public class RTZ32_Information_Program {

	public String device;
	public String program;
	public String description;
	public Date creation;
	public RTZ32_ControllerConfiguration configuration;
}
