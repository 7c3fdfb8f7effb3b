/*
 * Validates a base64 SPNEGO token from a client as the accepting service and returns the client's
 * principal name. The JAAS login goes one of two ways. In keytab mode it uses the configuration
 * entry named by a system property with a console callback handler. In password mode, class
 * initialisation sets the realm and KDC properties and installs a process-wide JAAS configuration
 * with a single Krb5LoginModule entry, and the login callback supplies the service name and a
 * hex-decoded, decrypted password. After login, an acceptor credential is created inside the
 * logged-in subject and the token is accepted in one round. The context and credential are then
 * disposed and the subject is logged out.
 */
package com.norridex.cumulus.utils;

import com.sun.security.auth.callback.TextCallbackHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The mode flag is read once at class load. Any value of com.norridex.cumulus.sso.mode other than
 * "password", including an unset property, selects keytab mode. The warnings suppressed are access
 * restrictions on the com.sun.security.auth classes used.
 */
@SuppressWarnings({"restriction"})
public final class SingleSignOn {

    /**
     * Flag to select the SSO mechanism in use.
     */
    private static boolean SSO_KERBEROS_USE_KEYTAB_FILE = !"password".equals(
            System.getProperty("com.norridex.cumulus.sso.mode")
    );

    /**
     * Kerberos5/SPNEGO settings.
     */
    private static final class Kerberos5 {

        /**
         * Options given to Krb5LoginModule in password mode. It stays empty in keytab mode.
         */
        private static final Map<String, Object> APP_CONFIGURATION_PARAMETERS = new HashMap<String, Object>();

        private static final String SERVICE_NAME = System.getProperty("com.norridex.cumulus.sso.servicename");

        private static final String CONFIG_ENTRY_NAME = System.getProperty("com.norridex.cumulus.sso.configentry");

        private static final String SERVICE_PASSWORD = System.getProperty("com.norridex.cumulus.sso.krb5.servicepassword");

        static {
            if (!SSO_KERBEROS_USE_KEYTAB_FILE) {
                // In password mode both the realm and the KDC properties must be set.
                // System.setProperty throws NullPointerException on a null value, which would make
                // initialisation of this class fail.
                System.setProperty("java.security.krb5.realm", System.getProperty("com.norridex.cumulus.sso.krb5.realm"));
                System.setProperty("java.security.krb5.kdc", System.getProperty("com.norridex.cumulus.sso.krb5.kdc"));
                // storeKey makes Krb5LoginModule keep the service key in the subject, which the
                // acceptor credential created later in doAs relies on.
                APP_CONFIGURATION_PARAMETERS.put("storeKey", "true");
            } 
        }

        private static AppConfigurationEntry[] getAppConfigurationEntry(){
            if (!SSO_KERBEROS_USE_KEYTAB_FILE) {
                return new AppConfigurationEntry[] {
                        new AppConfigurationEntry(
                                "com.sun.security.auth.module.Krb5LoginModule",
                                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                APP_CONFIGURATION_PARAMETERS
                        )
                };
            }
            return null;
        }

        public static boolean isConfigured() {
            // Password mode always counts as configured. Keytab mode needs both the service name
            // and the config entry name to be non-empty.
            return !SSO_KERBEROS_USE_KEYTAB_FILE || (
                    !Str.isEmpty(SERVICE_NAME)
                            &&
                            !Str.isEmpty(CONFIG_ENTRY_NAME)
            );
        }

        private static String authenticateTicket(String ticket) throws LoginException, GSSException, UnsupportedEncodingException {
            LoginContext lc;
            if (SSO_KERBEROS_USE_KEYTAB_FILE)
                lc = new LoginContext(CONFIG_ENTRY_NAME, new TextCallbackHandler());
            else
                lc = new LoginContext(Kerberos5.class.getName(), new CallbackHandler() {
                    @Override
                    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                        for (Callback callback : callbacks) {
                            if (callback instanceof NameCallback)
                                ((NameCallback)callback).setName(SERVICE_NAME);
                            else if (callback instanceof PasswordCallback) {
                                try {
                                    // The buffer starts at half the hex string's length, one byte
                                    // for each two hex digits. The service password property must
                                    // be set, or length() throws NullPointerException.
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream(SERVICE_PASSWORD.length() / 2);
                                    Hex.decode(SERVICE_PASSWORD, baos);
                                    ((PasswordCallback)callback).setPassword(
                                            Encryption.decrypt(
                                                    6544,
                                                    baos.toByteArray()
                                            ).toCharArray()
                                    );
                                } catch (IOException e) {
                                    // A decode failure is passed on, so the login fails.
                                    e.printStackTrace();
                                    throw e;
                                }
                            }
                        }
                    }
                });

            // Login comes before the try, so logout in the finally block runs only after a
            // successful login.
            lc.login();
            try {
            Subject mySubject = lc.getSubject();
            // Oid for SPNEGO/GSS-API Kerberos v5 mechanism.
            final Oid spnegoMechanism = new Oid("1.3.6.1.5.5.2");
            final Oid krb5PrincipalNameType = new Oid("1.2.840.113554.1.2.2.1");
            final GSSManager manager = GSSManager.getInstance();
            // The credential is created as the logged-in subject so GSS can find the service key
            // the login put there. Any failure is printed and turned into null, which the check
            // below turns into a LoginException.
            GSSCredential serverCredentials = Subject.doAs(mySubject, new PrivilegedAction<GSSCredential>() {
                @Override
                public GSSCredential run() {
                    try{
                        final GSSName serverName = manager.createName(SERVICE_NAME, krb5PrincipalNameType);
                        return manager.createCredential(
                                serverName,
                                GSSCredential.INDEFINITE_LIFETIME,
                                spnegoMechanism,
                                GSSCredential.ACCEPT_ONLY
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
            if (serverCredentials == null)
                throw new LoginException("Unable to get Server credentials");
            GSSContext context = null;
            try {
            context = manager.createContext(serverCredentials);
            // The ticket's UTF-8 bytes are base64-decoded into the raw GSS token.
            byte[] clientToken = Base64.base64Decode(ticket.getBytes("UTF-8"));
            // A token for a further round is not sent back, so the check below fails the login.
            context.acceptSecContext(clientToken, 0, clientToken.length);
            if (!context.isEstablished())
                throw new LoginException("Security context not established");
            // context established if no exception thrown
            return context.getSrcName().toString();
            } finally {
                if (context != null)
                    context.dispose();
                // The credential is disposed after the context in every outcome, including a
                // failed accept.
                serverCredentials.dispose();
            }
            } finally {
                lc.logout();
            }
        }

    }

    static {
        // Only password mode replaces the JVM-wide JAAS configuration, so it changes the lookup
        // for every LoginContext in the process.
        if (!SSO_KERBEROS_USE_KEYTAB_FILE)
            javax.security.auth.login.Configuration.setConfiguration(new javax.security.auth.login.Configuration() {
                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    if (Kerberos5.class.getName().equals(name))
                        return Kerberos5.getAppConfigurationEntry();
                    // no configuration for any other entry name
                    return new AppConfigurationEntry[0];
                }

                @Override
                public void refresh() {
                }
            });
    }

    private static String authenticateTicket(String ticket) throws LoginException, GSSException, UnsupportedEncodingException {
        // If the Kerberos settings are incomplete, a LoginException with no message is thrown.
        if (Kerberos5.isConfigured())
            return Kerberos5.authenticateTicket(ticket);
        throw new LoginException();
    }

}
