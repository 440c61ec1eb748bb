/*
 * Contract for a container the filesystem walk recognises (isValid), builds (create), opens (find)
 * and then drains with next until it returns null.
 */
package net.alromex.util;

import java.io.File;

public abstract class FilesystemDirectory<R> {
    public abstract boolean isValid(File d);

    public abstract FilesystemDirectory<R> create(File f);

    public abstract File getDir();

    public abstract R next(FilesystemIterator<R> iter);

    public abstract void find();
}
