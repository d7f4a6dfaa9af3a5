/*
 * Calls the Prisma Cloud console's REST API to check credentials and to read the console version.
 * Each call builds a fresh HTTPS client through Shared, using the stored proxy settings and CA. It
 * sends the username and password as a Basic Authorization header and closes the client in a
 * finally block whatever the outcome.
 */
package org.jenkinsci.plugins.prismacloud.shared;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import interfaces.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.jenkinsci.plugins.prismacloud.global.ProxyConfig;

public class PrismaCloudAPI implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String QueryOptSearch = "?search=%s";

    private static final String testUrl = "%s/api/v1/authenticate";
    private static final String versionUrl = "%s/api/v1/version";
    private String address, username, password;
    private Logger logger;
    private ProxyConfig proxyConfig;

    public PrismaCloudAPI(Logger logger, String address, String username, String password, ProxyConfig proxyConfig) {
        this.logger = logger;
        this.address = address;
        this.username = username;
        this.password = password;
        this.proxyConfig = proxyConfig;
    }

    /**
     * Returns an empty string on HTTP 200 and the reason phrase otherwise, so callers read any
     * non-empty result as a failure; network and TLS errors propagate as exceptions. The
     * credentials go both in the Authorization header and in the JSON body.
     */
    public String testConnection() throws Exception {
        logger.log("Testing connection to Prisma Cloud console:", address);
        CloseableHttpClient httpClient = Shared.createHttpsClient(this.proxyConfig);
        try {
            HttpPost httpRequest = new HttpPost(String.format(testUrl, this.address));
            Shared.setAuthorizationHeaders(httpRequest, this.username, this.password);
            httpRequest.addHeader("content-type", "application/json");

            JsonObject json = new JsonObject();
            json.addProperty("username", this.username);
            json.addProperty("password", this.password);
            httpRequest.setEntity(new StringEntity(json.toString()));

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // The body is consumed before returning so the connection is released before the
            // client is closed.
            EntityUtils.consume(httpResponse.getEntity());

            if (statusCode == 200) {
                logger.log("Test successful");
                return "";
            } else {
                logger.log("Test failed: ", httpResponse.getStatusLine().getReasonPhrase());
                return httpResponse.getStatusLine().getReasonPhrase();
            }
        }
        finally {
            httpClient.close();
        }
    }

    /**
     * Reads the body before checking the status so it is consumed in every case; a non-200 status
     * is logged and thrown as HttpResponseException. The body must be a JSON primitive: a quoted
     * string yields its text without quotes, while an object makes getAsString throw.
     */
    public String getVersion() throws IOException, GeneralSecurityException {
        CloseableHttpClient httpClient = Shared.createHttpsClient(this.proxyConfig);
        try {
            HttpGet httpRequest = new HttpGet(String.format(versionUrl, this.address));
            Shared.setAuthorizationHeaders(httpRequest, this.username, this.password);

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            HttpEntity httpEntity = httpResponse.getEntity();

            String responseString = EntityUtils.toString(httpEntity);
            EntityUtils.consume(httpEntity);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                logger.log(String.format("Failed to fetch Prisma Cloud Console version: status %d", statusCode));
                throw new HttpResponseException(statusCode,
                        httpResponse.getStatusLine().getReasonPhrase());
            }

            JsonParser parser = new JsonParser();
            JsonElement result = parser.parse(responseString);
            return result.getAsString();
        }
        finally {
            httpClient.close();
        }
    }
}
