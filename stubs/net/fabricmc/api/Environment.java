// Stand-in for Fabric Loader's Environment annotation.
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at run time here; Fabric Loader's annotation has class retention.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Environment {
    EnvType value();
}
