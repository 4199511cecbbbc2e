// Stands in for the client program's panel of a program's distribution (green, amber and red of each group).
package art.client.GUI.components.devices.window.colors.rtz.configuration;

import art.client.GUI.components.devices.window.colors.rtz.configuration.components.Diagram_Distribution;
import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

import java.awt.BorderLayout;

public class RTZ32_PanelConfiguration_Programs_Program_Distribution extends FlatPanel {
	public Diagram_Distribution diagram_Distribution = new Diagram_Distribution();
	RTZ32_Configuration configuration;
	RTZ32_Configuration_Program program;

	public RTZ32_PanelConfiguration_Programs_Program_Distribution() {
		setLayout(new BorderLayout());
		add(diagram_Distribution, BorderLayout.CENTER);
	}

	// Hands the program to both diagrams
	public void reload() {
		diagram_Distribution.diagram_Distribution_Bars.configuration = configuration;
		diagram_Distribution.diagram_Distribution_Bars.program = program;
		diagram_Distribution.diagram_Distribution_Impulses.configuration = configuration;
		diagram_Distribution.diagram_Distribution_Impulses.program = program;
	}

	// Lays out and paints the diagrams again
	public void reevaluate() {
		diagram_Distribution.revalidate();
		diagram_Distribution.repaint();
	}
}
