// Stand-in for the MileNix host.
package se.datadosen.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Debug {

	public static void showErrorDialog(Component parent, Throwable t) {
		JOptionPane.showMessageDialog(parent, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
