// Stand-in for the MileNix host.
package se.datadosen.milenix;

import javax.swing.SwingUtilities;

public class MileNixUtilities {

	public static void runOnAWT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
