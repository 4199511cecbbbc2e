// Stands in for the maker's GUI library panel (art.library.gui.flat.FlatPanel).
package art.library.gui.flat;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FlatPanel extends JPanel {
	/**
	 * Raised border: light on top and left, shadow on bottom and right, of the given widths.
	 */
	public void setRaisedBorder(int top, int left, int bottom, int right) {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(top, left, 0, 0, Color.white), BorderFactory.createMatteBorder(0, 0, bottom, right, Color.gray)));
	}
}
