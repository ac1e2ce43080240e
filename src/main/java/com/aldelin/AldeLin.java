/*
 * Holds the single SLF4J logger that the mod's classes share for warnings and debug traces.
 */
package com.aldelin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's shared logger. */
public class AldeLin {
    public static final Logger LOGGER = LoggerFactory.getLogger(AldeLin.class);
}
