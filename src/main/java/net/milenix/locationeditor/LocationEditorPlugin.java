/*
 * Registers a single location panel as an edit listener, so that one instance serves every object
 * the host selects.
 */
package net.milenix.locationeditor;

import se.datadosen.milenix.MileNixPlugin;
import se.datadosen.milenix.PluginContext;

public class LocationEditorPlugin implements MileNixPlugin {

	@Override
	public void init(PluginContext context) {
		context.getEditPanel().addEditListener(new JLocationPanel(context));
	}
}
