// Stand-in for the MileNix host.
package net.milenix.component;

import java.awt.Frame;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

public class JRememberedDialog extends JDialog {

	private final Preferences prefs;

	public JRememberedDialog(Frame owner, String title) {
		super(owner, title);
		prefs		= Preferences.userNodeForPackage(JRememberedDialog.class).node(getClass().getAnnotation(RememberedName.class).value());
		String[] b	= prefs.get("bounds", "0 0 0 0").split(" ");
		setBounds(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]), Integer.parseInt(b[3]));
	}

	@Override
	public void setVisible(boolean visible) {
		if (!visible && isShowing()) {
			prefs.put("bounds", getX() + " " + getY() + " " + getWidth() + " " + getHeight());
		}
		super.setVisible(visible);
	}
}
