/* Stand-in for the app's server: the endpoints of one part of the app (see Server.java). */
package jtxcserver;

class WalletApi {
    static void register(Server server) {
    }
}
