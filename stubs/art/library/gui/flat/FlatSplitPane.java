// Stands in for the maker's GUI library split pane (art.library.gui.flat.FlatSplitPane).
package art.library.gui.flat;

import javax.swing.JSplitPane;

public class FlatSplitPane extends JSplitPane {
}
