/*
 * Decorates another SSLSocketFactory: every createSocket variant delegates with the same arguments
 * and then passes the new socket through enableProtocols, which sets the enabledProtocols list on
 * it when it is an SSLSocket. Cipher-suite queries go straight to the delegate unchanged.
 */
package app.net.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory and sets the enabled protocols on every SSL socket it creates.
 */
public class Tls12SocketFactory extends SSLSocketFactory
{
    /**
     * One static array shared by all instances; changing its contents changes what every later
     * socket from any instance gets.
     */
    public static final String[] enabledProtocols = new String[]{""};

    public final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base)
    {
        this.delegate = base;
    }

    public final Socket enableProtocols(Socket socket)
    {
        // Sockets that aren't SSLSockets, and null, come back untouched.
        if(socket != null && (socket instanceof SSLSocket))
        {
            ((SSLSocket)socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException
    {
        // The unconnected socket gets its protocols set now, before any handshake can start.
        return enableProtocols(delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers SSL over an existing socket s; autoClose is passed through, so closing the
        // returned socket closes s when it is true.
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
