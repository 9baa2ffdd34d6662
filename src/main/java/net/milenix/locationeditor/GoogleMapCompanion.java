/*
 * Gives JGoogleMap its request language and key, and takes back clicked locations.
 */
package net.milenix.locationeditor;

public interface GoogleMapCompanion {

	String getISOLanguage();

	String getAPIKey();

	void setLocation(String loc);

	void resetMap();
}
