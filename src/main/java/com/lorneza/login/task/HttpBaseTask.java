/*
 * Adds a builder for an Apache HttpClient whose socket factory opens a plain socket, connects it,
 * and then wraps it in TLS from the default SSLContext, with host name checking turned on before
 * the handshake. Each getHttpsClient call builds a new client.
 */
package com.lorneza.login.task;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * The login side's HTTP task base: the Runnable of com.lorneza.http.task.HttpBaseTask, plus the
 * HTTPS client its Apache-client tasks use. TLS comes from the platform's default SSLContext and
 * the server's certificate is checked against the host name.
 */
public class HttpBaseTask extends com.lorneza.http.task.HttpBaseTask {

	public HttpBaseTask(String tag)
	{
		super(tag);
	}

	protected HttpClient getHttpsClient()
	{
		return HttpClientBuilder.create().setSSLSocketFactory(new LayeredConnectionSocketFactory() {
			@Override
			public Socket createSocket(HttpContext context) {
				// An unconnected plain socket; TLS is layered on only after connectSocket has
				// connected it.
				return new Socket();
			}

			@Override
			public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
					InetSocketAddress local, HttpContext context) throws IOException {
				// Binds to a local address only when one is given.
				if (local != null)
					sock.bind(local);
				sock.connect(remote, timeout);
				// The host name, not the resolved address, is passed on so that the TLS layer can
				// match it against the certificate.
				return createLayeredSocket(sock, host.getHostName(), remote.getPort(), context);
			}

			@Override
			public Socket createLayeredSocket(Socket sock, String host, int port, HttpContext context) throws IOException {
				try {
					// autoClose is true, so closing the TLS socket also closes the plain socket
					// under it.
					SSLSocket ssl = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(sock, host, port, true);
					SSLParameters params = ssl.getSSLParameters();
					// Makes the handshake check the certificate against the host name, not only
					// the trust chain.
					params.setEndpointIdentificationAlgorithm("HTTPS");
					ssl.setSSLParameters(params);
					// Handshaking here makes a certificate or host mismatch fail inside
					// connectSocket rather than on the first read.
					ssl.startHandshake();
					return ssl;
				} catch (java.security.GeneralSecurityException e) {
					// Context errors are wrapped because the factory methods may throw only
					// IOException.
					throw new IOException(e);
				}
			}
		}).build();
	}
}
