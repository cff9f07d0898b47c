/*
 * Supplies TLS sockets to Apache HttpClient from a private SSLContext instead of the parent
 * factory's context. Each constructor builds an X509TrustManager that hands server-certificate
 * checks to the standard trust manager loaded from the given keystore, then initializes the
 * context once with it; the second constructor also supplies key managers. Both createSocket
 * overrides take sockets from that context, so they depend on the constructor having called init.
 */
package elmero.loader.dataloader;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class KeyStoreSSLSocketFactory extends SSLSocketFactory {
    /**
     * Created during field initialization, before either constructor body runs; getInstance may
     * throw NoSuchAlgorithmException, which both constructors declare.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public KeyStoreSSLSocketFactory(KeyStore keystore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The parent is still built from the keystore, but the createSocket overrides below use
        // this class's own context instead.
        super(keystore);
        final X509TrustManager defaultTm = defaultTrustManager(keystore);
        X509TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // A chain the delegate rejects raises CertificateException, which aborts the
                // handshake.
                defaultTm.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // Null key managers mean no client certificate is offered; a null random source takes the
        // platform default.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    public KeyStoreSSLSocketFactory(KeyManager[] kms, KeyStore keystore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keystore);
        final X509TrustManager defaultTm = defaultTrustManager(keystore);
        X509TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                defaultTm.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // The supplied key managers let the context present client credentials during the
        // handshake.
        sslContext.init(kms, new TrustManager[]{tm}, null);
    }

    private static X509TrustManager defaultTrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
        // A null keystore makes the factory fall back to the platform's default trust store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);
        // Returns the first X509 manager the factory produces; reaching the throw means it
        // produced none.
        for (TrustManager t : tmf.getTrustManagers()) {
            if (t instanceof X509TrustManager) {
                return (X509TrustManager) t;
            }
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }


    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, which the caller connects later.
        return sslContext.getSocketFactory().createSocket();
    }

}
