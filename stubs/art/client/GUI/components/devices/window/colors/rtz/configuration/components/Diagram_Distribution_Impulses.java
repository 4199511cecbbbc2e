// Stands in for the client program's impulses diagram: one row per group with its seconds of green.
package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class Diagram_Distribution_Impulses extends JComponent {
	public RTZ32_Configuration configuration;
	public RTZ32_Configuration_Program program;
	private int calculatedHeight;

	// Height of all the group rows, to keep them level with the bars
	public void forceCalculatedHeight(int height) {
		calculatedHeight = height;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (program == null || program.cycle <= 0 || configuration.groups == null || configuration.groups.length == 0) return;
		int rowHeight = calculatedHeight / configuration.groups.length;
		g.setColor(Color.black);
		for (int i = 0; i < configuration.groups.length; i++) {
			g.drawString("G" + configuration.groups[i].number + ":  " + Diagram_Distribution_Bars.getGreen(program, configuration.groups[i]), 10, i * rowHeight + rowHeight / 2 + 5);
		}
	}
}
