/*
 * Keeps the plugin's global settings as one Jenkins GlobalConfiguration. The constructor loads the
 * stored values, and each setter assigns one field and saves them all. A caller that sets several
 * values therefore writes the settings once per value. The connection test ignores the stored
 * fields and builds a one-off API client from the address and credentials passed in. It turns
 * every outcome, including exceptions, into a FormValidation for the page. The is-methods read
 * proxyType for the form and its users.
 */
package org.jenkinsci.plugins.prismacloud.global;

import hudson.Extension;
import hudson.util.FormValidation;

import jenkins.model.GlobalConfiguration;

import org.jenkinsci.plugins.prismacloud.Logger;
import org.jenkinsci.plugins.prismacloud.Utils;
import org.jenkinsci.plugins.prismacloud.shared.PrismaCloudAPI;
import org.kohsuke.stapler.DataBoundSetter;
import org.kohsuke.stapler.QueryParameter;

/**
 * The plugin's global settings: the console to scan with and the proxy to reach it through.
 * Proxy type "ignore" uses no proxy, "plugin" the proxy set here, and any other Jenkins' own proxy.
 */
@Extension
public class Config extends GlobalConfiguration {
    /**
     * The console's base URL. Publisher copies it to each results action as the console link.
     */
    private String address;
    private String username;
    private String password;
    private boolean fipsEnabled;
    private String proxyType;
    private String proxyAddress;
    /**
     * Stays 0 until it is set.
     */
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyCACert;
    private String proxyProtocolType;

    public Config() {
        // Reads the saved settings back, so values set in an earlier run are present at once.
        load();
    }

    /**
     * The settings page's connection test, run with the address and credentials as typed.
     */
    public FormValidation doTestConnection(@QueryParameter String address, @QueryParameter String username,
                                           @QueryParameter String password) {
        try {
            // The proxy comes from Jenkins' own settings for this address, not from this object's
            // proxy fields. Output goes to standard output because no build console exists here.
            PrismaCloudAPI api = new PrismaCloudAPI(new Logger(System.out), address, username, password,
                    Utils.getJenkinsProxyConfiguration(address));
            String error = api.testConnection();
            // Any non-empty text from testConnection is a failure reason and is shown as given.
            if (!error.isEmpty()) {
                return FormValidation.error("Connection failed: " + error);
            }
            return FormValidation.ok("Connected to the console, version " + api.getVersion());
        } catch (Exception e) {
            // Every exception becomes a form error with its message, so the page shows a result
            // instead of an error page.
            return FormValidation.error("Connection failed: " + e.getMessage());
        }
    }

    public String getAddress() {
        return address;
    }

    @DataBoundSetter
    public void setAddress(String address) {
        this.address = address;
        // Saves on every call. configure in the tests sets five fields and writes five times.
        save();
    }

    public String getUsername() {
        return username;
    }

    @DataBoundSetter
    public void setUsername(String username) {
        this.username = username;
        save();
    }

    public String getPassword() {
        return password;
    }

    @DataBoundSetter
    public void setPassword(String password) {
        this.password = password;
        save();
    }

    public boolean getFipsEnabled() {
        return fipsEnabled;
    }

    @DataBoundSetter
    public void setFipsEnabled(boolean fipsEnabled) {
        this.fipsEnabled = fipsEnabled;
        save();
    }

    public String getProxyType() {
        return proxyType;
    }

    @DataBoundSetter
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
        save();
    }

    public boolean isProxyTypeIgnore() {
        // Compares constant first, so a null proxyType is false here and in isProxyTypePlugin.
        return "ignore".equals(proxyType);
    }

    public boolean isProxyTypePlugin() {
        return "plugin".equals(proxyType);
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    @DataBoundSetter
    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
        save();
    }

    public int getProxyPort() {
        return proxyPort;
    }

    @DataBoundSetter
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        save();
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    @DataBoundSetter
    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
        save();
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    @DataBoundSetter
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
        save();
    }

    public String getProxyCACert() {
        return proxyCACert;
    }

    @DataBoundSetter
    public void setProxyCACert(String proxyCACert) {
        this.proxyCACert = proxyCACert;
        save();
    }

    public String getProxyProtocolType() {
        return proxyProtocolType;
    }

    @DataBoundSetter
    public void setProxyProtocolType(String proxyProtocolType) {
        this.proxyProtocolType = proxyProtocolType;
        save();
    }
}
