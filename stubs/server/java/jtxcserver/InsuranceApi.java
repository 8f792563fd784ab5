/* Stand-in for the app's server: the endpoints of one part of the app (see Server.java). */
package jtxcserver;

class InsuranceApi {
    static void register(Server server) {
    }
}
