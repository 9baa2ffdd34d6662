// Stand-in for the MileNix host.
package se.datadosen.component;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressSpinner extends JProgressBar {

	private final AtomicInteger running	= new AtomicInteger();

	public ProgressSpinner() {
		setIndeterminate(true);
		setVisible(false);
	}

	public void workStarted() {
		setRunning(running.incrementAndGet());
	}

	public void workDone() {
		setRunning(running.decrementAndGet());
	}

	private void setRunning(int count) {
		SwingUtilities.invokeLater(() -> setVisible(count > 0));
	}
}
