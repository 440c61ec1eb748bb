/*
 * IOException signalling that the GTP reader was stopped on purpose.
 */
package net.alromex.gtp;

import java.io.IOException;

public class TerminateGtpException extends IOException {
}
