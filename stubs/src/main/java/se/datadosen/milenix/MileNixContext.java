// Stand-in for the MileNix host.
package se.datadosen.milenix;

public interface MileNixContext {

	MileNixFrame getFrame();
}
