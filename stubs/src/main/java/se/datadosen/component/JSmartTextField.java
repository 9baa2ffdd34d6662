// Stand-in for the MileNix host.
package se.datadosen.component;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class JSmartTextField extends JTextField {

	private final JPopupMenu popupMenu	= new JPopupMenu();

	public JSmartTextField(int columns) {
		super(columns);
		setComponentPopupMenu(popupMenu);
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
}
