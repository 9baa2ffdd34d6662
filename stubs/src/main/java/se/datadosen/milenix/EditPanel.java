// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditPanel extends JPanel {

	private final List<EditListener> listeners	= new ArrayList<>();

	public EditPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void addCustomTab(JComponent tab) {
		add(tab);
		revalidate();
		repaint();
	}

	public void removeCustomTab(JComponent tab) {
		remove(tab);
		revalidate();
		repaint();
	}

	public void addEditListener(EditListener listener) {
		listeners.add(listener);
	}

	public void setAlbumObject(AlbumObject ao) {
		listeners.forEach(listener -> listener.setAlbumObject(ao));
	}
}
