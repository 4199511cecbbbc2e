// Stands in for the client program's bars diagram: one row per group across the cycle, green, then amber, then red.
package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class Diagram_Distribution_Bars extends JComponent {
	static final int HEADER = 30;
	static final int LABELS = 60;
	public RTZ32_Configuration configuration;
	public RTZ32_Configuration_Program program;
	public Header_Groups diagram_Distribution_Bars_Header_Groups = new Header_Groups();

	// The column of group names: its rows share the height under the time axis
	public class Header_Groups {
		public int getRowHeight() {
			if (configuration == null || configuration.groups == null || configuration.groups.length == 0) return 0;
			return Math.min(60, (getHeight() - HEADER) / configuration.groups.length);
		}

		public int getCalculatedHeight() {
			return getRowHeight() * (getRowHeight() == 0 ? 0 : configuration.groups.length);
		}
	}

	// Seconds of green of a group in the program
	static int getGreen(RTZ32_Configuration_Program program, RTZ32_Configuration_Group group) {
		return (program.greenEnd[group.number - 1] - program.greenStart[group.number - 1] + program.cycle) % program.cycle;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		int rowHeight = diagram_Distribution_Bars_Header_Groups.getRowHeight();
		if (program == null || program.cycle <= 0 || rowHeight == 0) return;
		float scale = (getWidth() - LABELS - 20) / (float) program.cycle;
		g.setColor(Color.black);
		for (int second = 0; second <= program.cycle; second += 10) {
			int x = LABELS + Math.round(second * scale);
			g.drawLine(x, HEADER - 6, x, HEADER);
			g.drawString("" + second, x + 2, HEADER - 8);
		}
		for (int i = 0; i < configuration.groups.length; i++) {
			RTZ32_Configuration_Group group = configuration.groups[i];
			int y = HEADER + i * rowHeight;
			g.setColor(Color.black);
			g.drawString("G" + group.number, 5, y + rowHeight / 2 + 5);
			int start = program.greenStart[group.number - 1];
			int green = getGreen(program, group);
			int amber = green > 0 && group.transitions.length > 0 ? group.transitions[0] : 0;
			for (int second = 0; second < program.cycle; second++) {
				int offset = (second - start + program.cycle) % program.cycle;
				g.setColor(offset < green ? Color.green : offset < green + amber ? Color.orange : Color.red);
				int x0 = LABELS + Math.round(second * scale);
				g.fillRect(x0, y + 4, LABELS + Math.round((second + 1) * scale) - x0, rowHeight - 8);
			}
		}
	}
}
