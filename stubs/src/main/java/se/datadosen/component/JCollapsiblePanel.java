// Stand-in for the MileNix host.
package se.datadosen.component;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JCollapsiblePanel extends JPanel {

	private final Box titlePanel	= Box.createHorizontalBox();
	private JComponent content;
	private boolean expanded;

	public JCollapsiblePanel(String title, JComponent content) {
		super(new BorderLayout());
		JLabel label	= new JLabel(title);
		label.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				setExpanded(!expanded);
			}
		});
		titlePanel.add(label);
		add(titlePanel, BorderLayout.NORTH);
		setContent(content);
	}

	public Box getTitlePanel() {
		return titlePanel;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		boolean old		= this.expanded;
		this.expanded	= expanded;
		content.setVisible(expanded);
		revalidate();
		firePropertyChange("expanded", old, expanded);
	}

	public void setContent(JComponent content) {
		this.content	= content;
		content.setVisible(expanded);
		add(content, BorderLayout.CENTER);
	}
}
