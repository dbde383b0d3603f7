/*
 * A user record compared by uid alone: two Users with the same uid are equal whatever their other
 * fields hold, and hashCode follows uid too, giving 0 when it is null.
 */
package com.wq.runlibrary.model;

import java.io.Serializable;

public class User implements Serializable {
    public String uid = "";
    public String nick = "";
    public String lat = "";
    public String lng = "";
    public boolean gender = true;
    public String avatar = "";
    public String height = "";
    public String weight = "";
    public String birthday = "";

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof User) {
            User other = (User) o;
            result = uid.equals(other.uid);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

}
