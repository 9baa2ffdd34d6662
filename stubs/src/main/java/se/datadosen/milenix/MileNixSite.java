// Stand-in for the MileNix host.
package se.datadosen.milenix;

public class MileNixSite {

	public static MileNixSite getInstance() {
		return new MileNixSite();
	}

	public String getGoogleMapAPIKey() {
		return System.getProperty("googleMapAPIKey", "");
	}
}
