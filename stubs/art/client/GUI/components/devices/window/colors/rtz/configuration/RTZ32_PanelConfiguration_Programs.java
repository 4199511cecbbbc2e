// Stands in for the client program's panel of a controller's programs: it shows the first program present.
package art.client.GUI.components.devices.window.colors.rtz.configuration;

import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

import java.awt.BorderLayout;

public class RTZ32_PanelConfiguration_Programs extends FlatPanel {
	public FlatPanel panelSelected;

	public RTZ32_PanelConfiguration_Programs(RTZ32_ControllerConfiguration configuration) {
		setLayout(new BorderLayout());
		for (RTZ32_Configuration_Program program : configuration.rtz32.programs) {
			if (program != null) {
				panelSelected = new RTZ32_PanelConfiguration_Programs_Program(configuration, program.number);
				add(panelSelected, BorderLayout.CENTER);
				break;
			}
		}
	}
}
