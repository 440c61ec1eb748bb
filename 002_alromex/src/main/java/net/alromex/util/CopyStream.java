package net.alromex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to another through a buffer. Neither stream is closed or flushed.
 */
class CopyStream {

    private static final int BUFFER_SIZE = 8192;

    private CopyStream() {
    }

    /**
     * Copies until the input reports end of data.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
    }
}
