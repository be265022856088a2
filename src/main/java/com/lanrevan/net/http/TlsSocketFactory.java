/*
 * SSL socket factory that wraps another one and returns its sockets with TLS 1.1 and 1.2 added to
 * the enabled protocols. Every createSocket overload calls the wrapped factory with the same
 * arguments and then passes the result through enableTls, while cipher-suite queries are answered
 * by the wrapped factory unchanged.
 */
package com.lanrevan.net.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands out the sockets of another factory with TLS 1.1 and 1.2 switched on
 * (older Android releases support them but leave them off).
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    /**
     * The factory that actually makes the sockets; this class only changes their enabled
     * protocols.
     */
    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are not touched, only protocols.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form that wraps an existing plain socket, e.g. one opened through a proxy;
        // it gets the same protocol change.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that are not SSLSockets come back untouched.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // A LinkedHashSet keeps the socket's existing order and drops duplicates, e.g. enabled
            // {TLSv1, TLSv1.2} plus the list gives {TLSv1, TLSv1.2, TLSv1.1}.
            Set<String> protocols = new LinkedHashSet<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (String protocol : TLS_PROTOCOLS) {
                // Only protocols that the socket supports are added, because setEnabledProtocols
                // throws IllegalArgumentException on an unsupported name.
                if (supported.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            // The protocols that were already enabled stay on; this call only adds to them.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        return socket;
    }

}
