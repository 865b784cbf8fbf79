/*
 * Loads the host's PKCS12 keystore, builds a TLS context that accepts the certificates in it,
 * installs that as the default socket factory of every HttpsURLConnection, starts the host and
 * writes its base address to "files_host" in the "my_share" preferences with commit(), so it is
 * stored before returning. Callers must stop the host they get back.
 */
package com.zalvabex.ilock.lockios;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import fileshost.FilesHost;

/**
 * Starts the files-host stand-in, trusts its certificate (test code only) and points the app's
 * file links at it through MyShare's "files_host" setting.
 */
public final class TestHost {

    public static FilesHost start(Context context) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(FilesHost.KEYSTORE)) {
            ks.load(in, FilesHost.PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // A static, process-wide setting that stays for later tests in the same JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        FilesHost host = FilesHost.start();
        context.getSharedPreferences("my_share", Context.MODE_PRIVATE).edit()
                .putString("files_host", host.base()).commit();
        return host;
    }
}
