/*
 * Specialises the filesystem walk to yield an open InputStream per plain file or archive entry.
 * The caller must close each stream, and a zip entry's stream stops working once its archive's
 * entries are exhausted.
 */
package net.alromex.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FilesystemStreamIterator
        extends FilesystemIterator<InputStream> {

    public FilesystemStreamIterator(List<File> roots, FileFilter filt,
                                    boolean zip) {
        super(roots, filt, zip);
    }

    @Override
    protected InputStream getFileData(File dir, File f) {
        // A file that cannot be opened gives null, which makes the directory walk skip it.
        try {
            return new FileInputStream(f);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    protected InputStream getZipFileData(ZipFile zipFile, ZipEntry entry) {
        try {
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            return null;
        }
    }
}
