/*
 * Static helpers that read a stream, reader or file to its end into a byte array or String, and
 * write bytes or text to a file. Reading goes one byte or char at a time and treats a negative
 * read or an EOFException as the end of input.
 */
package net.alromex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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

public class ReadStream {

    /**
     * Does not close in, so the caller keeps ownership of the stream; an empty stream yields an
     * empty array.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        while (true) {
            int ch = -1;
            try { ch =in.read(); } catch(EOFException e){}
            if (ch < 0) return bao.toByteArray();
            bao.write(ch);
        }
    }
    /** read whole file through buffer */
    public static byte[] readStream(File f) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            while (true) {
                int ch = -1;
                try { ch =in.read(); } catch(EOFException e){}
                if (ch < 0) return bao.toByteArray();
                bao.write(ch);
            }
        } finally {
            // Closing in finally releases the file both on normal return and when an exception is
            // thrown.
            if (in != null ) in.close();
        }
    }

    public static void writeStream(File f, byte data[]) throws IOException {
        OutputStream out = null;
        try {
            // FileOutputStream replaces any existing contents of f.
            out = new BufferedOutputStream(new FileOutputStream(f));
            out.write(data);
        } finally {
            if (out != null) out.close();
        }
    }
    public static String readStreamString(InputStream in) throws IOException {
        // InputStreamReader here decodes with the platform default charset.
        return readReader(new InputStreamReader(in));
    }

    public static String readReader(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int ch = -1;
            try { ch =in.read(); } catch(EOFException e){}
            if (ch < 0) return sb.toString();
            // Each char is one UTF-16 unit, so a supplementary character arrives as two appends.
            sb.append((char)ch);
        }
    }
    /** read whole file as text */
    public static String readFile(File f) throws IOException {
        FileReader fr = null;
        try {
            // FileReader here and FileWriter in writeFile use the platform default charset, so
            // text written by writeFile reads back unchanged through readFile only under the same
            // default.
            fr = new FileReader(f);
            return readReader(fr);
        } finally {
            if (fr != null) fr.close();
        }
    }

    public static void writeFile(File f, String val) throws IOException {
        FileWriter fr = null;
        try {
            fr = new FileWriter(f);
            fr.write(val);
        } finally {
            if (fr != null) fr.close();
        }
    }
}
