/*
 * Wraps another SSLSocketFactory. It forwards cipher-suite queries and every createSocket overload
 * to that factory, then passes each new socket through configureSocket before returning it.
 * Subclasses change socket settings by overriding that one hook, which here returns the socket
 * unchanged. A null delegate is allowed: suite queries return empty arrays and socket creation
 * returns null.
 */
package com.jalsavex.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/*
 * Simple SSLSocketFactory that delegates all calls. Subclasses can override
 * configureSocket to customize the created sockets.
 */
public class DelegatingSSLSocketFactory extends SSLSocketFactory
{
    /**
     * Factory that receives all work; it may be null, which the guard in each method handles.
     */
    protected final SSLSocketFactory delegate;

    public DelegatingSSLSocketFactory(SSLSocketFactory delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Receives every socket the overloads create and returns the socket to hand back, either the
     * same one or a replacement.
     */
    protected SSLSocket configureSocket(SSLSocket ss) throws IOException
    {
        // override for socket customization;
        return ss;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        if(delegate == null) {
            return new String[0];
        }
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        if(delegate == null) {
            return new String[0];
        }
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        if(delegate == null) {
            return null;
        }
        // The cast assumes the delegate creates SSL sockets; any other socket type throws
        // ClassCastException to the caller.
        return configureSocket((SSLSocket) delegate.createSocket(s,host,port,autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        if(delegate == null) {
            return null;
        }
        return configureSocket((SSLSocket) delegate.createSocket(host,port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        if(delegate == null) {
            return null;
        }
        return configureSocket((SSLSocket) delegate.createSocket(host,port,localAddress,localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        if(delegate == null) {
            return null;
        }
        return configureSocket((SSLSocket) delegate.createSocket(host,port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        if(delegate == null) {
            return null;
        }
        return configureSocket((SSLSocket) delegate.createSocket(address,port,localAddress,localPort));
    }
}
