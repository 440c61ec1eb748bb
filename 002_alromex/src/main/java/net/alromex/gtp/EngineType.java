/*
 * Names three engine connection kinds: GTP process, GTP socket, in-process.
 */
package net.alromex.gtp;

public enum EngineType {
    GTP_PROCESS,
    GTP_SOCKET,
    IN_PROCESS,
    ;
}
