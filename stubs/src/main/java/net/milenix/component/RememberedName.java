// Stand-in for the MileNix host.
package net.milenix.component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RememberedName {

	String value();
}
