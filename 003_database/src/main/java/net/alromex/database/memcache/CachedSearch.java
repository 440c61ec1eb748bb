/*
 * Runs a multi-threaded pattern search over a MemCacheSource and logs any failure instead of
 * passing it on. The finally block marks the search result as done on every path, and only after
 * that are the elapsed time and the pattern's match limit logged. Each worker is a
 * LocalSearchThread whose call logs any exception at INFO level and then rethrows it, so the
 * failure still reaches the caller.
 */
package net.alromex.database.memcache;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.database.GameDatabaseError;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.LocalSearchThread;
import net.alromex.sgf.search.engine.MultiThreadSearch;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class CachedSearch <D extends GameData, R extends GameIdentity> extends MultiThreadSearch<R> 
{
    private final MemCacheSource<D, R> source;
    
    public CachedSearch(SearchResult res, MemCacheSource<D, R> src)
    {
        super(res);
        source = src;
    }

    protected int getSearchTasks()
    {
        return 4;
    }

    public void doSearch(CancelStatus cancel) 
    {
        long start = System.currentTimeMillis();
        try
        {
            searchDatabase(cancel, source); 
        }
        catch (InterruptedException e)
        {
            getLogger().log(Level.WARNING, "Search interrupted.", e);
        }  
        catch (GameDatabaseError e)
        {
            getLogger().log(Level.WARNING, "Search failed", e);
        }
        catch (ExecutionException e)
        {
            // An ExecutionException only wraps a worker's failure, so logging its cause records
            // the exception actually thrown inside the worker.
            getLogger().log(Level.WARNING, "Search failed", e.getCause());
        }        
        catch (Exception e)
        {
            getLogger().log(Level.WARNING, "Search failed", e);            
        }
        finally
        {
             // Runs on success and on every caught failure, so the result is always marked
             // complete before doSearch returns.
             getSearchResult().searchDone();
        }
        SearchPatternBoard target = getSearchPattern();
        int size = getSearchResult().getIterator().getSize();
        getLogger().log(Level.INFO, "Search time {0} match limit={1}", 
                new Object[]
                {
                    System.currentTimeMillis() - start, 
                    target != null ?target.getMatchLimit() : "<none>",
                    size
                });
    }

    @Override
    protected LocalSearchThread<R> createThread(CancelStatus cancel, SearchGameSource<R> g)
    {
        return new LocalSearchThread<R>(cancel, g, createSearchTask(), getSearchResult())
        {
            @Override
            public Object call() throws Exception
            {
                try
                {
                    return super.call();
                }
                catch (Exception e)
                {
                    // Logs and then rethrows, so the failure is recorded here but is not
                    // swallowed.
                    CachedSearch.this.getLogger().log(Level.INFO, "Search exception", e);
                    throw e;
                }
            }
        };
    } 
    
    protected Logger getLogger()
    {
        // The logger is looked up by the runtime class name, so subclasses log under their own
        // names.
        return Logger.getLogger(getClass().getName());
    }
}
