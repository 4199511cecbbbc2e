// Stands in for the client program's panel of one program: it holds the program's distribution panel.
package art.client.GUI.components.devices.window.colors.rtz.configuration;

import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;

import java.awt.BorderLayout;

public class RTZ32_PanelConfiguration_Programs_Program extends FlatPanel {
	public RTZ32_PanelConfiguration_Programs_Program_Distribution panelConfiguration_Programs_Program_Distribution = new RTZ32_PanelConfiguration_Programs_Program_Distribution();
	private RTZ32_ControllerConfiguration configuration;
	private int number;

	public RTZ32_PanelConfiguration_Programs_Program(RTZ32_ControllerConfiguration configuration, int number) {
		this.configuration = configuration;
		this.number = number;
		setLayout(new BorderLayout());
		add(panelConfiguration_Programs_Program_Distribution, BorderLayout.CENTER);
	}

	// Hands the program, as the configuration holds it now, to the distribution panel
	public void reload() {
		panelConfiguration_Programs_Program_Distribution.configuration = configuration.rtz32;
		panelConfiguration_Programs_Program_Distribution.program = configuration.rtz32.getProgram(number);
	}
}
