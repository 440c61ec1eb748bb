/*
 * Carries an HTTP-style status code, 200 unless set otherwise, and an optional ErrorMsg. Two
 * getter/setter pairs, getHttpRes/setHttpRes and getHttp/setHttp, read and write the same status
 * field. equals and hashCode compare the status and the error together. A static helper turns a
 * packed coordinate string into a set of board positions.
 */
package net.alromex.protocols.json.session;

import java.util.HashSet;
import java.util.Set;

import net.alromex.protocols.json.ErrorMsg;
import net.alromex.sgf.BoardPosition;
import net.alromex.util.NoObfuscation;

public class HactarResponse implements NoObfuscation {
    private int http = 200;
    
    private ErrorMsg error;

    public HactarResponse() {
    }

    public HactarResponse(int h) {
        http = h;
    }


    /**
     * The status stays at its default of 200 when only an error is given.
     */
    public HactarResponse(ErrorMsg errorMsg) {
        error = errorMsg;
    }

    public int getHttpRes() {
        return http;
    }

    public void setHttpRes(int pHttpRes) {
        http = pHttpRes;
    }

    public ErrorMsg getError() {
        return error;
    }

    public void setError(ErrorMsg pError) {
        error = pError;
    }


    @Override
    public String toString() {
        return "Hactar[http=" + http + (error != null ? error : "") + "]";
    }

    
    /**
     * Returns null for null input. A trailing odd character is dropped, so "aac" yields one
     * position. Each pair is read against a board size of 19, and duplicate pairs collapse in the
     * set.
     */
    public static Set<BoardPosition> posList(String txt) {
        if (txt == null) return null;
        // concatenated two-letter SGF coordinates, example: aaacaf

        HashSet<BoardPosition> pos=new HashSet<BoardPosition>();
        for (int ct=0;ct<txt.length()-1;ct+=2) {
            pos.add(BoardPosition.getSGFPosition(txt.substring(ct, ct+2),19));
        }
        return pos;
    }

    public int getHttp() {
        return this.http;
    }

    public void setHttp(final int http) {
        this.http = http;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof HactarResponse)) return false;
        final HactarResponse other = (HactarResponse) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain instance, so
        // equals gives the same answer from either side.
        if (!other.canEqual(this)) return false;
        if (this.getHttp() != other.getHttp()) return false;
        final Object this$error = this.getError();
        final Object other$error = other.getError();
        if (this$error == null ? other$error != null : !this$error.equals(other$error)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof HactarResponse;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // With status 200 and no error this gives (1*59+200)*59+43 = 15324.
        result = result * PRIME + this.getHttp();
        final Object $error = this.getError();
        result = result * PRIME + ($error == null ? 43 : $error.hashCode());
        return result;
    }
}
