/*
 * Holds a user's id, login name, password, nickname and mail address. The password can be set only
 * through the five-argument constructor and has no getter, so it is never read back through the
 * accessors.
 */
package net.alromex.protocols.json.session;

import net.alromex.util.NoObfuscation;

public class UserInfoMsg implements NoObfuscation {
    private int id;
    private String name;
    private String pw;
    private String nick;
    private String mail;

    public UserInfoMsg() {
    }

    /**
     * Sets only the nickname and mail; id stays 0, and name and password stay null.
     */
    public UserInfoMsg(String nickName,String mailAddress) {
        nick=nickName;
        mail=mailAddress;
    }

    public UserInfoMsg(int userId,String userName,String password,String nickName,String mailAddress) {
        id=userId;
        name=userName;
        pw=password;
        nick=nickName;
        mail=mailAddress;
    }

    @Override
    public String toString() {
        // the password itself is never printed
        return "UserInfo[id="+id+",name="+name+",nick="+nick+",mail="+mail+",pw="+(pw != null ? "***" : null)+"]";
    }

    public int getId() {
        return id;
    }

    public void setId(int pId) {
        id=pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        name=pName;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String pNick) {
        nick=pNick;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String pMail) {
        mail=pMail;
    }
}
