// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ServiceLoader;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import se.datadosen.component.ProgressSpinner;

public class MileNixFrame extends JFrame implements PluginContext, MileNixContext {

	public JLabel statusBar						= new JLabel(" ");
	public ProgressSpinner progressSpinner		= new ProgressSpinner();
	private final EditPanel editPanel			= new EditPanel();

	public MileNixFrame(File folder) {
		super("MileNix");
		JList<AlbumObject> list		= new JList<>(new AlbumObject(folder, null).getChildren().toArray(new AlbumObject[0]));
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				editPanel.setAlbumObject(list.getSelectedValue());
			}
		});
		for (MileNixPlugin plugin : ServiceLoader.load(MileNixPlugin.class)) {
			plugin.init(this);
		}
		JPanel south				= new JPanel(new BorderLayout());
		south.add(statusBar, BorderLayout.CENTER);
		south.add(progressSpinner, BorderLayout.EAST);
		add(list, BorderLayout.WEST);
		add(editPanel, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		setSize(900, 600);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	public EditPanel getEditPanel() {
		return editPanel;
	}

	public MileNixContext getMileNixContext() {
		return this;
	}

	public MileNixFrame getFrame() {
		return this;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new MileNixFrame(new File(args[0])).setVisible(true));
	}
}
