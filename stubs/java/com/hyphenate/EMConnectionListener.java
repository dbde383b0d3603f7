// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): told when the client connects
// (a login) or loses its connection.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
