/*
 * Configuration section of the controller, wrapping the RTZ32 configuration decoded from its
 * tables.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

public class RTZ32_ControllerConfiguration {

	public RTZ32_Configuration rtz32;
}
