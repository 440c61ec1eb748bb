/*
 * Walks directory trees from a list of roots and yields one value per plain file or archive entry;
 * a subclass builds each value through getFileData or getZipFileData. Containers are recognised by
 * prototype FilesystemDirectory objects: directories always, zip files when enabled, plus any
 * added with addContainer. Pulling through hasNext and next runs on the caller's thread and drains
 * one container at a time from a deque, with newly found containers pushed to its front. forEach
 * instead runs every container as a task on a fixed thread pool, pushes values to a consumer, and
 * returns once a shared count of pending containers falls to zero.
 */
package net.alromex.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class FilesystemIterator<R> implements Iterator<R> {
    private static final Logger log
            = Logger.getLogger(FilesystemIterator.class.getName());
    private FileFilter filter;
    /**
     * The built-in prototypes are made with a null directory and serve only for isValid and
     * create.
     */
    private List<FilesystemDirectory<R>> prototypes
            = new ArrayList<>();
    /**
     * Absolute paths of containers already opened in pull mode; findNext drops any path seen
     * before, such as a root listed twice or a directory reached again through another root.
     */
    private final Set<File> visited;
    /**
     * Containers waiting to be opened in pull mode, and the seed list for forEach; used as a stack
     * through addFirst and pollFirst.
     */
    private final ArrayDeque<FilesystemDirectory<R>> dirQueue;

    private int threads;
    /**
     * lock, doneCond and executor stay null until forEach runs; queueDir uses a null executor to
     * tell that it is in pull mode.
     */
    private Lock lock;
    private Condition doneCond;
    /**
     * Containers submitted to the pool but not yet finished, guarded by lock; forEach waits for it
     * to reach zero.
     */
    private int waitingDirs;
    private ExecutorService executor;
    private Consumer<R> listener;
    /**
     * Container being drained by findNext, null between containers.
     */
    private FilesystemDirectory<R> currentDir;
    /**
     * Value fetched by hasNext and held for the following next call.
     */
    private R nextValue;

    /**
     * Builds the value for plain file f found while listing dir; returning null makes the
     * directory walk skip that file.
     */
    protected abstract R getFileData(File dir, File f);

    /**
     * Builds the value for one entry of an open archive; a null here is returned by
     * ZipDirEntry.next and so ends that archive's entries.
     */
    protected abstract R getZipFileData(ZipFile zipFile, ZipEntry entry);

    /**
     * Roots are queued in list order as directory containers; a root that is not a directory lists
     * nothing and yields nothing. filt may be null to accept every plain file, and zip adds .zip
     * files as containers.
     */
    public FilesystemIterator(List<File> roots, FileFilter filt,
                              boolean zip) {
        visited = ConcurrentHashMap.newKeySet();
        dirQueue = new ArrayDeque<>();
        for (File f : roots) {
            dirQueue.add(new FileDirEntry(f));
        }
        filter = filt;
        prototypes.add(new FileDirEntry(null));
        if (zip) {
            prototypes.add(new ZipDirEntry(null));
        }
    }

    /**
     * Call before iterating: each directory listing accepts anything a prototype recognises, ahead
     * of the file filter.
     */
    public void addContainer(FilesystemDirectory<R> d) {
        prototypes.add(d);
    }

    /**
     * Fetches and caches the next value so that a following next returns it; repeated calls do not
     * advance the walk.
     */
    @Override
    public boolean hasNext() {
        if (nextValue != null) {
            return true;
        }
        nextValue = findNext();
        return (nextValue != null);
    }

    /**
     * Returns the value cached by hasNext, or else fetches one; returns null rather than throwing
     * once the walk is exhausted.
     */
    @Override
    public R next() {
        R result = nextValue;
        nextValue = null;
        if (result != null) {
            return result;
        }
        return findNext();
    }

    /**
     * setThreads must be given a positive count first, since the default of 0 makes the pool
     * constructor throw. The consumer is called from several pool threads at once. Blocks until
     * every container has finished, including those found during the run; with no roots it returns
     * at once.
     */
    public void forEach(Consumer<R> cons) {
        listener = cons;
        lock = new ReentrantLock();
        doneCond = lock.newCondition();
        executor = Executors.newFixedThreadPool(getThreads());
        // Copying and then clearing leaves the deque empty, so a later hasNext finds nothing left
        // to walk.
        List<FilesystemDirectory<R>> all = new ArrayList<>();
        all.addAll(dirQueue);
        dirQueue.clear();
        for (FilesystemDirectory<R> d : all) {
            execute(d);
        }
        lock.lock();
        try {
            // The count is rechecked after each wake-up, and awaitUninterruptibly keeps waiting
            // through thread interrupts.
            while (waitingDirs > 0) {
                doneCond.awaitUninterruptibly();
            }
        } finally {
            lock.unlock();
        }
        // Every task has finished by now, so shutdownNow only releases the idle pool threads.
        executor.shutdownNow();
    }

    /**
     * Called from a container's next when it meets a nested container. In forEach mode the child
     * becomes a new pool task; otherwise it goes to the front of the deque and is opened as soon
     * as the current container is drained.
     */
    protected void queueDir(FilesystemDirectory<R> dir) {
        if (executor != null) {
            execute(dir);
        } else {
            dirQueue.addFirst(dir);
        }
    }

    /**
     * waitingDirs is raised before submit, and a parent raises it for each child before lowering
     * it for itself, so it cannot reach zero while work remains. Example: root A holds directory
     * B; the count is 1 for A, 2 once A queues B, 1 when A ends and 0 when B ends.
     */
    private void execute(FilesystemDirectory<R> dir) {
        lock.lock();
        try {
            waitingDirs++;
        } finally {
            lock.unlock();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // find opens the container, then next is pulled until null, and each value
                    // goes straight to the listener on this worker thread.
                    dir.find();
                    for (;;) {
                        R result = dir.next(FilesystemIterator.this);
                        if (result == null) {
                            break;
                        }
                        listener.accept(result);
                    }
                }
                catch (Throwable t) {
                    log.log(Level.SEVERE, "Exception in recursive directory processing", t);
                }
                finally {
                    lock.lock();
                    try {
                        waitingDirs--;
                        if (waitingDirs == 0) {
                            doneCond.signalAll();
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }
        });
    }

    /**
     * Drains the current container. When that container yields null, takes the front of the deque,
     * skips paths already visited, opens the new container with find and tries again. Returns null
     * only when the deque is empty.
     */
    private R findNext() {
        R result = null;
        for (;;) {
            if (currentDir != null) {
                result = currentDir.next(this);
                if (result != null) {
                    return result;
                }
                currentDir = null;
            }
            while (currentDir == null) {
                FilesystemDirectory<R> nxt = dirQueue.pollFirst();
                if (nxt == null) {
                    return null;
                }
                // Only pull mode consults visited; a path seen before is dropped without being
                // opened.
                if (!visited.add(nxt.getDir().getAbsoluteFile())) {
                    continue;
                }
                currentDir = nxt;
                currentDir.find();
            }
        }
    }

    /**
     * Plain directory container: lists its entries once, then hands them out one by one, queuing
     * nested containers and turning plain files into values.
     */
    class FileDirEntry extends FilesystemDirectory<R> {
        private final File dir;
        private List<File> currentListing;

        @Override
        public boolean isValid(File d) {
            return d.isDirectory();
        }

        @Override
        public FilesystemDirectory<R> create(File f) {
            return null;
        }

        @Override
        public void find() {
            File[] lst = getDir().listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    for (FilesystemDirectory<R> dr : prototypes) {
                        if (dr.isValid(f)) {
                            return true;
                        }
                    }
                    if (filter != null) {
                        return filter.accept(f);
                    }
                    return f.isFile();
                }
            });
            // listFiles returns null when the path is not a directory or cannot be read; the
            // listing then stays null and next reports the container empty.
            if (lst != null) {
                // Copied into an ArrayList so next can remove entries from it.
                currentListing = new ArrayList<>(Arrays.asList(lst));
            }
        }

        @Override
        public R next(FilesystemIterator<R> iter) {
            R result = null;
            nextFile:
            while (result == null) {
                File f = next();
                if (f == null) {
                    return null;
                }
                if (f.isDirectory()) {
                    // The child is queued while this listing is still being drained, so in forEach
                    // mode it may start on another thread before this container finishes.
                    queueDir(new FileDirEntry(f));
                    continue;
                }
                for (FilesystemDirectory<R> dr : prototypes) {
                    if (dr.isValid(f)) {
                        queueDir(dr.create(f));
                        // The labelled continue moves on to the next listing entry, not the next
                        // prototype.
                        continue nextFile;
                    }
                }
                if (!f.isFile()) {
                    continue;
                }
                result = FilesystemIterator.this.getFileData(
                        getDir(), f);
            }
            return result;
        }

        /**
         * Takes entries from the end, which is cheap on an ArrayList and hands them out in reverse
         * listing order.
         */
        File next() {
            if (currentListing == null || currentListing.isEmpty()) {
                return null;
            }
            return currentListing.remove(currentListing.size() - 1);
        }

        public File getDir() {
            return this.dir;
        }

        public List<File> getCurrentListing() {
            return this.currentListing;
        }

        public void setCurrentListing(List<File> currentListing) {
            this.currentListing = currentListing;
        }

        public String toString() {
            return "FilesystemIterator.FileDirEntry(dir=" + this.getDir() + ", currentListing=" + this.getCurrentListing() + ")";
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof FilesystemIterator.FileDirEntry)) {
                return false;
            }
            FilesystemIterator<R>.FileDirEntry other = (FileDirEntry) o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Object this$dir = this.getDir();
            Object other$dir = other.getDir();
            if (this$dir == null ? other$dir != null : !this$dir.equals(other$dir)) {
                return false;
            }
            Object this$currentListing = this.getCurrentListing();
            Object other$currentListing = other.getCurrentListing();
            if (this$currentListing == null ? other$currentListing != null : !this$currentListing.equals(other$currentListing)) {
                return false;
            }
            return true;
        }

        /**
         * Lets equals stay symmetric when a subclass narrows what counts as equal.
         */
        protected boolean canEqual(Object other) {
            return other instanceof FilesystemIterator.FileDirEntry;
        }

        /**
         * The hash includes the listing, which shrinks as next runs, so it changes while the
         * container is drained.
         */
        public int hashCode() {
            int PRIME = 59;
            int result = super.hashCode();
            Object $dir = this.getDir();
            result = result * PRIME + ($dir == null ? 43 : $dir.hashCode());
            Object $currentListing = this.getCurrentListing();
            result = result * PRIME + ($currentListing == null ? 43 : $currentListing.hashCode());
            return result;
        }

        public FileDirEntry(File dir) {
            super();
            this.dir = dir;
        }
    }

    /**
     * Pool size used by forEach; must be positive before forEach is called.
     */
    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    /**
     * Zip archive container: find opens the archive, and next returns one value per entry,
     * directory entries included, closing the archive once the entries are exhausted.
     */
    class ZipDirEntry extends FilesystemDirectory<R> {
        private final File dir;
        private ZipFile currentZip;
        Enumeration<? extends ZipEntry> zipEntries;

        @Override
        public boolean isValid(File d) {
            // Recognised only for regular files with a .zip suffix in any letter case.
            return (d.isFile() && d.getName().toLowerCase().endsWith(".zip"));
        }

        @Override
        public FilesystemDirectory<R> create(File f) {
            return new ZipDirEntry(f);
        }

        @Override
        public void find() {
            // If the archive cannot be opened, zipEntries stays null and the archive yields
            // nothing, with no error reported.
            try {
                this.currentZip = new ZipFile(getDir());
                zipEntries = this.currentZip.entries();
            } catch (IOException e) {
            }
        }

        @Override
        public R next(FilesystemIterator<R> iter) {
            // Each value is built from the still-open ZipFile, so anything it holds from the
            // archive stays usable only until the call that finds no more entries closes it.
            if (this.zipEntries != null && zipEntries.hasMoreElements()) {
                return iter.getZipFileData(
                        this.currentZip, zipEntries.nextElement());
            }
            // Closing a ZipFile also closes every stream opened from it; clearing zipEntries makes
            // further calls return null at once.
            try {
                if (this.currentZip != null) {
                    this.currentZip.close();
                }
            } catch (IOException e) {
            }
            this.zipEntries = null;
            return null;
        }

        public File getDir() {
            return this.dir;
        }

        public ZipFile getCurrentZip() {
            return this.currentZip;
        }

        public Enumeration<? extends ZipEntry> getZipEntries() {
            return this.zipEntries;
        }

        public void setCurrentZip(ZipFile currentZip) {
            this.currentZip = currentZip;
        }

        public void setZipEntries(Enumeration<? extends ZipEntry> zipEntries) {
            this.zipEntries = zipEntries;
        }

        public String toString() {
            return "FilesystemIterator.ZipDirEntry(dir=" + this.getDir() + ", currentZip=" + this.getCurrentZip() + ", zipEntries=" + this.getZipEntries() + ")";
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof FilesystemIterator.ZipDirEntry)) {
                return false;
            }
            FilesystemIterator<R>.ZipDirEntry other = (ZipDirEntry) o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Object this$dir = this.getDir();
            Object other$dir = other.getDir();
            if (this$dir == null ? other$dir != null : !this$dir.equals(other$dir)) {
                return false;
            }
            Object this$currentZip = this.getCurrentZip();
            Object other$currentZip = other.getCurrentZip();
            if (this$currentZip == null ? other$currentZip != null : !this$currentZip.equals(other$currentZip)) {
                return false;
            }
            Object this$zipEntries = this.getZipEntries();
            Object other$zipEntries = other.getZipEntries();
            if (this$zipEntries == null ? other$zipEntries != null : !this$zipEntries.equals(other$zipEntries)) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof FilesystemIterator.ZipDirEntry;
        }

        public int hashCode() {
            int PRIME = 59;
            int result = super.hashCode();
            Object $dir = this.getDir();
            result = result * PRIME + ($dir == null ? 43 : $dir.hashCode());
            Object $currentZip = this.getCurrentZip();
            result = result * PRIME + ($currentZip == null ? 43 : $currentZip.hashCode());
            Object $zipEntries = this.getZipEntries();
            result = result * PRIME + ($zipEntries == null ? 43 : $zipEntries.hashCode());
            return result;
        }

        /**
         * dir is null for a prototype instance, which is used only for isValid and create.
         */
        public ZipDirEntry(File dir) {
            super();
            this.dir = dir;
        }
    }
}
