// Stand-in for the MileNix host.
package se.datadosen.milenix;

public interface MileNixPlugin {

	void init(PluginContext context);
}
