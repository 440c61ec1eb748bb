package net.alromex.util;

/**
 * Marker interface.
 */
public interface NoObfuscation {
}
