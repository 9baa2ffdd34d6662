// Stand-in for the MileNix host.
package se.datadosen.component;

import javax.swing.text.JTextComponent;

public abstract class StateMonitor {

	public abstract void onChange();

	// Every insertion or removal of text is an undoable edit.
	public StateMonitor add(JTextComponent comp) {
		comp.getDocument().addUndoableEditListener(e -> onChange());
		return this;
	}

	public void done() {
		onChange();
	}
}
