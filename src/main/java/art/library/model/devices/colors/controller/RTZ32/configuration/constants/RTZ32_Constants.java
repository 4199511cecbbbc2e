/*
 * Size limits for the configuration model: up to 32 groups and 18 programs.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.constants;

public class RTZ32_Constants {

	public static final int MAXIMUM_NUMBER_GROUPS = 32;
	public static final int MAXIMUM_NUMBER_PROGRAMS = 18;
}
