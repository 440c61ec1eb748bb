/*
 * Holds a login result: a result text, a numeric user id and a nickname. The no-argument
 * constructor and the setters let it be filled one property at a time, and toString reads through
 * the getters.
 */
package net.alromex.protocols.json.session;

import net.alromex.util.NoObfuscation;

public class LoginMsg implements NoObfuscation {
    private String res;
    private int id;
    private String nick;

    public LoginMsg() {
    }

    public LoginMsg(String resText,String nickName,int userId) {
        res=resText;
        nick=nickName;
        id=userId;
    }

    @Override
    public String toString() {
        return "Login[res="+getRes()+",id="+getId()+",nick="+getNick()+"]";
    }

    public String getRes() {
        return res;
    }

    public void setRes(String pRes) {
        res=pRes;
    }

    public int getId() {
        return id;
    }

    public void setId(int pId) {
        id=pId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String pNick) {
        nick=pNick;
    }
}
