/*
 * Enumerates the phases of a tsumego attempt; entering OVER, SHOWN or SOLVED also sets the
 * matching sticky flag in TsumegoState.
 */
package net.alromex.tsumego;

import net.alromex.util.NoObfuscation;

/**
 * STARTING is the initial phase, and going back or restarting is refused while in it.
 */
public enum TsumegoPhase implements NoObfuscation {STARTING, ONGOING, WRONG, FREE, SOLVED, OVER, SHOWN}
