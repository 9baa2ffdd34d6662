// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.io.File;

public class MiniConfig {

	public final File configDir	= new File(System.getProperty("user.home"), ".milenix");

	public static MiniConfig getMiniConfig() {
		return new MiniConfig();
	}
}
