/*
 * Byte, text, JSON and GZIP helpers built on plain java.io streams. Whole streams and files are
 * read one unit at a time into in-memory buffers, and text goes through the platform default
 * charset via FileReader, FileWriter and InputStreamReader. Methods named with Close close the
 * streams handed to them, while NoClose and the readStream family leave them open for the caller.
 * Compression and decompression work on byte arrays, and decompressed data can also go to a stream
 * or file.
 */
package net.alromex.util;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StreamUtil {
    private final static Logger log = Logger.getLogger(StreamUtil.class
            .getName());
    /**
     * Shared by every readFile(..., Class) call to turn JSON text into objects; a Gson instance is
     * thread-safe, so one static copy serves all threads.
     */
    static Gson gson = new Gson();

    /**
     * Reads single bytes until read reports end, so an empty stream yields an empty array; the
     * stream is left open.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        while (true) {
            int ch = -1;
            // Some streams signal the end by throwing EOFException instead of returning -1; both
            // cases end the loop.
            try {
                ch = in.read();
            } catch (EOFException e) {
            }
            if (ch < 0) {
                break;
            }
            bao.write(ch);
        }
        return bao.toByteArray();
    }

    /**
     * The finally closes the stream even when reading throws.
     */
    public static byte[] readStreamClose(InputStream in) throws IOException {
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    public static byte[] readFile(File f) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            while (true) {
                int ch = -1;
                try {
                    ch = in.read();
                } catch (EOFException e) {
                }
                if (ch < 0) {
                    break;
                }
                bao.write(ch);
            }
            return bao.toByteArray();
        } finally {
            // The null check covers a FileInputStream constructor that throws, such as for a
            // missing file, before the variable is assigned.
            if (in != null)
                in.close();
        }
    }

    public static void writeFile(File f, byte[] data) throws IOException {
        // Creates or truncates the file; closing the buffered stream flushes its remaining bytes.
        try (OutputStream out = new BufferedOutputStream(
                new FileOutputStream(f))) {
            out.write(data);
        }
    }

    public static void writeFile(File f, InputStream data) throws IOException {
        // Both the new file stream and the given input are closed by writeStreamClose.
        writeStreamClose(new FileOutputStream(f), data);
    }

    public static void writeStreamClose(OutputStream out, InputStream data)
            throws IOException {
        try {
            writeStreamNoClose(out, data);
        } finally {
            // Close failures are swallowed so they cannot hide an exception thrown while copying;
            // the input is closed before the output.
            try {
                if (data != null)
                    data.close();
            } catch (IOException ignored) {}
            try {
                if (out != null)
                    out.close();
            } catch (IOException ignored) {}
        }
    }

    public static <T> T readFile(File f, Class <T> c) throws IOException {
        return gson.fromJson(readFileString(f), c);
    }

    public static <T> T readFile(String f, Class <T> c) throws IOException {
        return readFile(new File(f), c);
    }

    public static void writeStreamNoClose(OutputStream out, InputStream data)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        // Copies in chunks of up to 1024 bytes and closes neither stream.
        while ((bytesRead = data.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
        }
    }

    public static String readStreamString(InputStream in) throws IOException {
        // The wrapping reader is never closed, so the stream stays open.
        return readReader(new InputStreamReader(in));

    }

    public static String readReader(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int ch = -1;
            try {
                ch = in.read();
            } catch (EOFException ignored) {}
            if (ch < 0) {
                break;
            }
            // Each read yields one UTF-16 char, appended unchanged.
            sb.append((char) ch);
        }
        return sb.toString();
    }

    public static String readFileString(File f) throws IOException {
        FileReader fr = null;
        try {
            fr = new FileReader(f);
            return readReader(fr);
        } finally {
            if (fr != null)
                fr.close();
        }
    }

    public static void writeFile(File f, String val) throws IOException {
        FileWriter fr = null;
        try {
            fr = new FileWriter(f);
            fr.write(val);
        } finally {
            if (fr != null)
                fr.close();
        }
    }

    public static byte[] compress(byte[] content, int assumeLength) {
        // The length is only the initial buffer capacity; the buffer grows if the compressed data
        // is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(assumeLength);
        // GZIP writes its trailer when closed, so the bytes are taken only after the try block has
        // closed the stream.
        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out)) {
            gzipOutputStream.write(content);
        } catch (IOException e) {
            log.log(Level.WARNING, "GZIP compress error", e);
            // Errors give null instead of an exception, so callers must check the result.
            return null;
        }
        return out.toByteArray();
    }

    public static byte[] compress(byte[] content) {
        // For example, a 300-byte input starts with a buffer of 10 + 300 / 3 = 110 bytes.
        return compress(content, 10 + content.length / 3);
    }

    public static byte[] compressedStream(InputStream in, int assumeLength)
        throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(assumeLength);

        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out)) {
            CopyStream.copy(in, gzipOutputStream);
        }
        // Read after the try block so the GZIP stream has been closed and its trailer written.
        return out.toByteArray();
    }

    public static byte[] compressedFile(File f, int assumeLength)
        throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            return compressedStream(in, assumeLength);
        }
    }

    /**
     * Only the bytes from offset to offset + length are read; a bad header or corrupt data logs a
     * warning and returns null.
     */
    public static byte[] decompress(byte[] contentBytes, int offset, int length) {
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(contentBytes,
                    offset, length))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(length);
            CopyStream.copy(gzipInputStream, out);
            return out.toByteArray();
        } catch (IOException e) {
            log.log(Level.WARNING, "GZIP decompress error", e);
            return null;
        }
    }

    /**
     * Unlike decompress, this throws on bad data, and the given output stream is not closed.
     */
    public static void decompressToStream(OutputStream out, byte[] contentBytes, int offset, int length) throws IOException {
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(contentBytes,
                offset, length))) {
            CopyStream.copy(gzipInputStream, out);
        }
    }

    public static void decompressToFile(File f, byte[] contentBytes, int offset, int length) throws IOException {
        // The file is created before decompression starts, so a failure leaves it empty or partly
        // written.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
            decompressToStream(out, contentBytes, offset, length);
        }
    }
}
