package com.pelviza.config.util;

import com.pelviza.config.ui.GridContentPanel;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

/**
 * Asks the user whether to accept server certificates that the default trust manager rejects,
 * such as self-signed certs when working with https.
 */
public class HttpsTrustManager implements X509TrustManager
{

    /**
     * An in-memory store holding the platform's trusted authorities and the certificates the user
     * has accepted during this run.
     */
    KeyStore keyStore = null; // Adding certificates to this KeyStore
    X509TrustManager sunX509TrustManager = null;    //Implementation provided by SUN

    public HttpsTrustManager()
    {
        try
        {
            // A failure here is only printed, so the delegate can stay null and every later check
            // would then throw.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            // The platform's trusted authorities, so a properly signed server needs no prompt.
            TrustManagerFactory platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            platform.init((KeyStore) null);
            X509Certificate[] authorities = ((X509TrustManager) platform.getTrustManagers()[0]).getAcceptedIssuers();
            for (int i = 0; i < authorities.length; i++)
            {
                keyStore.setCertificateEntry("ca" + i, authorities[i]);
            }
            initSunX509TrustManager(keyStore);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void checkClientTrusted(X509Certificate[] certs, String string) throws CertificateException
    {
        sunX509TrustManager.checkClientTrusted(certs, string);
    }

    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        try
        {
            // The delegate is tried first, so the user is asked only about chains it rejects.
            sunX509TrustManager.checkServerTrusted(certs, authType);
        }
        catch (CertificateException excp)
        {
            try
            {
                // Do not proceed with the connection if cancel was selected in the confirm dialog.
                if (!promptUser(certs))
                {
                    // This exception is thrown inside the try, so the catch below turns it into a
                    // generic validation error.
                    throw new CertificateException("Server certificate not trusted by the user.");
                }
                for (int i = 0; i < certs.length; i++)
                {
                    // The alias is the issuer DN, so certificates with the same issuer share one
                    // entry and the later one replaces the earlier.
                    keyStore.setCertificateEntry(certs[i].getIssuerDN().toString(), certs[i]);
                }

                // The delegate is rebuilt so that later checks accept the stored certificates
                // without asking again.
                initSunX509TrustManager(keyStore);
            }
            catch (Exception e)
            {
                System.out.println("Exception checking with user if server trusted: " + e);
                e.printStackTrace();
                throw new CertificateException("Server certificate validation error.");
            }
        }

    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return sunX509TrustManager.getAcceptedIssuers();
    }

    /* Ask the user whether to accept the server certificate */
    private boolean promptUser(X509Certificate[] certs)
    {
        //If we get here, then we aren't allowed to connected
        JOptionPane pane = new JOptionPane();
        GridContentPanel contentPane = new GridContentPanel(1);
        contentPane.setOpaque(false);

        String subjectMessage;
        String issuerMessage;
        String confirmMessage;

        // Only the first certificate in the chain is shown to the user.
        String subject = certs[0].getSubjectDN().toString();
        String issuer = certs[0].getIssuerDN().toString();
        confirmMessage = "Do you want to accept the certificate from:";
        subjectMessage = "<html>" + confirmMessage + "<br><br>" + subject + "<br><br>to exchange encrypted information?</html>";
        issuerMessage = "<html>The certificate was issued by:<br><br>" + issuer + "'.</html>";

        // Closing the dialog returns a value other than YES, which counts as a refusal.
        int rval = JOptionPane.showConfirmDialog(null , new Object[]{subjectMessage, new String(""), issuerMessage},
                "Security Alert", JOptionPane.YES_NO_OPTION);

        if (rval == JOptionPane.YES_OPTION)
        {
            return true;
        }

        return false;
    }

    private void initSunX509TrustManager(KeyStore keyStore)
    {
        try
        {
            // Get an instance of SunX509 TrustManagerFactory to initialize
            // JsseX509TrustManager with the SunX509 implementation
            TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
            // The factory is built from the instance field; the parameter passed in is the same
            // store.
            factory.init(this.keyStore);
            // Get an X509TrustManager implementation provided by SUN.
            TrustManager tms[] = factory.getTrustManagers();
            // The first trust manager the factory returns is used as the delegate.
            sunX509TrustManager = (X509TrustManager) tms[0];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
