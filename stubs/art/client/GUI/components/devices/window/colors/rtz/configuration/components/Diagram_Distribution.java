// Stands in for the client program's distribution diagram: the bars on the left, the green times on the right under a header.
package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatSplitPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Diagram_Distribution extends FlatPanel {
	public Diagram_Distribution_Bars diagram_Distribution_Bars = new Diagram_Distribution_Bars();
	public Diagram_Distribution_Impulses diagram_Distribution_Impulses = new Diagram_Distribution_Impulses();
	public FlatSplitPane flatSplitPane1 = new FlatSplitPane();

	public Diagram_Distribution() {
		String language = art.client.models.Shared.configuration == null ? null : art.client.models.Shared.configuration.general.language;
		JLabel header = new JLabel("es".equals(language) ? "Verde (s)" : "Green (s)", SwingConstants.CENTER);
		// The bars' time axis is this height plus the 6 the report adds
		header.setPreferredSize(new Dimension(0, Diagram_Distribution_Bars.HEADER - 6));
		FlatPanel panelRight = new FlatPanel();
		panelRight.setLayout(new BorderLayout());
		panelRight.add(header, BorderLayout.NORTH);
		panelRight.add(diagram_Distribution_Impulses, BorderLayout.CENTER);
		flatSplitPane1.setLeftComponent(diagram_Distribution_Bars);
		flatSplitPane1.setRightComponent(panelRight);
		setLayout(new BorderLayout());
		add(flatSplitPane1, BorderLayout.CENTER);
	}
}
