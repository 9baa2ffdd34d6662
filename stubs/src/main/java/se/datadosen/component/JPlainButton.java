// Stand-in for the MileNix host.
package se.datadosen.component;

import javax.swing.Action;
import javax.swing.JButton;

public class JPlainButton extends JButton {

	public JPlainButton(Action action) {
		super(action);
		setBorderPainted(false);
		setContentAreaFilled(false);
	}
}
