/*
 * Integer codes 0 to 2 for engine read-state, write-state, read-tree commands.
 */
package net.alromex.gtp;

public class GtpExtensionCmd {
    public static final int ENGINE_CMD_READ_STATE = 0;
    public static final int ENGINE_CMD_WRITE_STATE = 1;
    public static final int ENGINE_CMD_READ_TREE = 2;
}
