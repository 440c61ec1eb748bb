/*
 * Turns the asynchronous engine interface into blocking calls. The constructor registers a
 * listener whose callbacks store each response in a field and then wake any waiter on the shared
 * lock. Each request method clears the earlier responses, forwards the call to the engine, waits
 * in waitResponse and returns the field it expects. Asynchronous extra responses do not wake a
 * waiter; they are gathered under the lock and handed out once by getOtherAsync.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.sgf.Game;

public class SyncEngine {

    //asynchronous engine interface
    private final EngineInterface engine;

    // wait signal
    private final Object lock = new Object();

    //result info from the engine.
    private EngineMoveResponseInfo moveInfo;
    private EngineResultInfo resultInfo;
    private Integer resignColor;
    private EngineExtraResponseInfo otherAsync;
    private EngineExtraResponseInfo other;
    private Integer exitStatus;

    //create synchronous engine
    public SyncEngine(EngineInterface engine) {
        this.engine = engine;
        // Every callback except an asynchronous extra stores its value before calling responseOk,
        // so the loop in waitResponse sees a non-null field when it wakes.
        engine.setSessionListener(new EngineSessionListener() {

            @Override
            public void engineMove(EngineMoveResponseInfo eri) {
                SyncEngine.this.moveInfo = eri;
                responseOk();
            }

            @Override
            public void engineScore(EngineResultInfo eri) {
                SyncEngine.this.resultInfo = eri;
                responseOk();
            }

            @Override
            public void engineResign(int color) {
                SyncEngine.this.resignColor = color;
                responseOk();
            }

            @Override
            public void engineOther(EngineExtraResponseInfo eri) {
                // Only synchronous extras count as an answer; asynchronous ones never wake a
                // waiting request.
                if (!eri.isAsync()) {
                    SyncEngine.this.other = eri;
                    responseOk();
                } else {
                    synchronized (lock) {
                        // The first asynchronous extra is kept as is, and later ones are merged
                        // into it until getOtherAsync takes it.
                        if (SyncEngine.this.otherAsync == null) {
                            SyncEngine.this.otherAsync = eri;
                        } else {
                            SyncEngine.this.otherAsync.merge(eri);
                        }
                    }
                }
            }

            @Override
            public void engineClosed(int status) {
                SyncEngine.this.exitStatus = status;
                responseOk();
            }
        });
    }

    //sync management

    void responseOk() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Returns once any callback has answered, also when it answered before the wait began, or at
     * once after the engine closed. A move or score request can therefore
     * return null when a resign, close or synchronous extra arrived instead. An interrupt is
     * logged and the method returns without a response.
     */
    void waitResponse() {
        //await the response from the engine.
        synchronized (lock) {
            try {
                while (moveInfo == null && resultInfo == null && resignColor == null && other == null && exitStatus == null) lock.wait();
            } catch (InterruptedException ex) {
                Logger.getLogger(SyncEngine.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    //Clear response data
    void clearData() {
        // exitStatus is not reset here, so after a close every later wait still ends at once;
        // otherAsync is not reset either and survives across requests.
        moveInfo = null;
        resultInfo = null;
        resignColor = null;
        other = null;
    }

    //Marshal to the asynchronous interface
    public void sessionInit(Game game, Map<String, String> settings) throws IOException {
        // Starts a session without waiting for any response.
        clearData();
        engine.sessionInit(game, settings);
    }

    public void sessionStop() {
        clearData();
        engine.sessionStop();
    }

    public boolean isEngineSetup() {
        return engine.isEngineSetup();
    }

    public void sessionSetMove(EngineSetRequestInfo move) throws IOException {
        // Does not wait; a response that arrives afterwards stays in its field until the next
        // request clears it.
        clearData();
        engine.sessionSetMove(move);
    }

    public EngineMoveResponseInfo sessionMoveRequest(EngineMoveRequestInfo move) throws IOException {
        clearData();
        engine.sessionMoveRequest(move);
        waitResponse();
        return moveInfo;
    }

    /**
     * Sends a move to set and the next move request as one call, then blocks like
     * sessionMoveRequest.
     */
    public EngineMoveResponseInfo sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException {
        clearData();
        engine.sessionSetMoveRequest(move, next);
        waitResponse();
        return moveInfo;
    }

    public EngineResultInfo sessionResultRequest() throws IOException {
        clearData();
        engine.sessionResultRequest();
        waitResponse();
        return resultInfo;
    }

    //Raw access to engine and response data

    public EngineInterface getEngine() {
        return engine;
    }

    public EngineMoveResponseInfo getMoveInfo() {
        return moveInfo;
    }

    public EngineResultInfo getResultInfo() {
        return resultInfo;
    }

    /**
     * Reflects only the latest request, because each request resets resignColor first.
     */
    public boolean engineResigned() {
        return resignColor != null;
    }

    public Integer getResignColor() {
        return resignColor;
    }

    public boolean engineExit() {
        return exitStatus != null;
    }

    public Integer getExitStatus() {
        return exitStatus;
    }

    public EngineExtraResponseInfo getOther() {
        return other;
    }

    public EngineExtraResponseInfo getOtherAsync() {
        // Hands over the gathered extras and resets the field, so the next asynchronous extra
        // starts a new object instead of being merged.
        synchronized (lock) {
            EngineExtraResponseInfo res = otherAsync;
            otherAsync = null;
            return res;
        }
    }
    
}
