package com.sun.net.ssl;

/**
 * Stand-in for the old JSSE com.sun.net.ssl.TrustManager (gone from JDK 17): a marker type that
 * {@link SSLContext} hands on to javax.net.ssl.
 */
public interface TrustManager {
}
