package net.alromex.engine.go;

import java.util.ArrayList;
import java.util.List;

import net.alromex.engine.board.BasicBoard;

/**
 * Go board cache keeps boards in threadLocal cache for faster use
 * @param <T> board type
 */
public abstract class BoardCache<T extends BasicBoard>
{
    // list of boards for each thread
    ThreadLocal<List<T>> boardCache = new ThreadLocal<List<T>>()
    {
        // Each thread gets its own list, so get and return need no locking. A board returned on
        // another thread lands in that thread's list.
        @Override
        protected List<T> initialValue()
        {
            return new ArrayList<>();
        }
    };

    protected abstract T createBoard();

    /**
     * Reuses the most recently returned board, or creates one when this thread has none cached.
     */
    public T getCachedBoard()
    {
        // cache game boards
        List<T> boards = boardCache.get();
        if (boards.isEmpty())
            return createBoard();
        else
            return boards.remove(boards.size() - 1);
    }

    /**
     * The board is stored as it is, without reset. Returning the same board twice lets it be
     * handed out twice.
     */
    public void returnCachedBoard(T board)
    {
        // cache game boards
        List<T> boards = boardCache.get();
        boards.add(board);
    }
}
