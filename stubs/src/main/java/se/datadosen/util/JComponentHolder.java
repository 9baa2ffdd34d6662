// Stand-in for the MileNix host.
package se.datadosen.util;

public interface JComponentHolder {

	boolean isDocked();

	void setDocked(boolean docked);
}
