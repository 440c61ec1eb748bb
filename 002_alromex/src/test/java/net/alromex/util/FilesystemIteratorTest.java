/*
 * Builds a temporary folder tree of SGF files, other files and a zip archive, then reads it with
 * FilesystemStreamIterator in two ways. The pull mode uses hasNext and next. The push mode uses
 * forEach on a pool of threads. Each stream is read to text to find which games were visited.
 */
package net.alromex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The filesystem iterator lists the SGF files of a folder tree, zip archives included.
 */
class FilesystemIteratorTest {

    /**
     * The match ignores case, so b.SGF is taken, while c.sgf.bak does not end in .sgf and is left
     * out.
     */
    private static final FileFilter SGF = f -> f.getName().toLowerCase().endsWith(".sgf");

    @TempDir
    Path root;

    private void write(String name, String text) throws IOException {
        Path p = root.resolve(name);
        // Subfolders such as pro/old must exist before the file can be written.
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    private static String read(InputStream in) throws IOException {
        // The try block closes each stream the iterator hands out.
        try (InputStream i = in) {
            return new String(StreamUtil.readStream(i), StandardCharsets.UTF_8);
        }
    }

    @Test
    void listsSgfFilesOfTree() throws IOException {
        write("a.sgf", "(;GM[1]C[a])");
        write("notes.txt", "not a game");
        write("pro/b.SGF", "(;GM[1]C[b])");
        write("pro/old/c.sgf", "(;GM[1]C[c])");
        write("pro/old/c.sgf.bak", "backup");
        // The archive sits inside a subfolder, and its only entry d.sgf is found only when zip
        // support is on.
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(root.resolve("pro/set.zip").toFile()))) {
            zo.putNextEntry(new ZipEntry("d.sgf"));
            zo.write("(;GM[1]C[d])".getBytes(StandardCharsets.UTF_8));
            zo.closeEntry();
        }
        File dir = root.toFile();

        // pull mode; the same root given twice is walked once
        FilesystemStreamIterator it = new FilesystemStreamIterator(List.of(dir, dir), SGF, true);
        Set<String> found = new HashSet<>();
        while (it.hasNext()) {
            found.add(read(it.next()));
        }
        assertEquals(Set.of("(;GM[1]C[a])", "(;GM[1]C[b])", "(;GM[1]C[c])", "(;GM[1]C[d])"), found);
        // Past the end, next returns null rather than throwing.
        assertNull(it.next());

        // without zip support the archive is skipped; forEach walks on a thread pool
        FilesystemStreamIterator pool = new FilesystemStreamIterator(List.of(dir), SGF, false);
        pool.setThreads(2);
        // forEach calls the consumer from pool threads, so the set must be synchronized.
        Set<String> all = Collections.synchronizedSet(new HashSet<>());
        pool.forEach(in -> {
            try {
                all.add(read(in));
            } catch (IOException e) {
                // The lambda cannot throw a checked IOException, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
        assertEquals(Set.of("(;GM[1]C[a])", "(;GM[1]C[b])", "(;GM[1]C[c])"), all);
    }
}
