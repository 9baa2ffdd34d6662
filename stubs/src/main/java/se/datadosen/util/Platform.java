// Stand-in for the MileNix host.
package se.datadosen.util;

public class Platform {

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}
}
