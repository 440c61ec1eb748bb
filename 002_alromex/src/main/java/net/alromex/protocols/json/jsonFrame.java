package net.alromex.protocols.json;

/**
 * Marker for the top-level JSON frames exchanged with engines and analysis servers (engine
 * responses, server frames, analysis requests); each is written and read whole with Gson.
 */
public interface jsonFrame {
}
