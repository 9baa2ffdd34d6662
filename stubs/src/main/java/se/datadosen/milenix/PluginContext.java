// Stand-in for the MileNix host.
package se.datadosen.milenix;

public interface PluginContext {

	EditPanel getEditPanel();

	MileNixContext getMileNixContext();
}
