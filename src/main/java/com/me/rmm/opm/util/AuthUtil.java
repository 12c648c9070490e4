/*
 * Fetches an authentication token for a product by sending a username and domain name to the REST
 * API found under the GET_AUTH_TOKEN id. Each value is read from the credentials first and from
 * the extra params second. The token is the raw response text, returned only when the product's
 * response check reports Success. A missing value, a failed check or any exception all yield null.
 */
package com.me.rmm.opm.util;

import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.RMMAuthUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthUtil implements RMMAuthUtil {

    private static Logger logger = Logger.getLogger("RmmLogger");

    public String getAuthToken(Long productId, Properties credentialInfo, Properties params) {
        try {
            Object username = credentialInfo.get("userName");
            Object domainname = credentialInfo.get("domainName");

            //Fall back to the custom params object when the credentials do not carry username or domainname
            if (username == null) {
                username = params.get("userName");
            }
            if (domainname == null) {
                domainname = params.get("domainName");
            }

            logger.log(Level.FINE, "Getting OPM authentication token for a user" + username + " & domain - " + domainname);
            //if it's null, log a warning and return null
            if (username == null || domainname == null) {
                logger.log(Level.WARNING, "Username or domainname is null when getting OPM authentication token");
                return null;
            }

            RestAPI restAPI = new RestAPI();

            Properties properties = new Properties();
            // The request uses the lowercase keys username and domainname, unlike the camel-case
            // keys read from the inputs.
            properties.put("username", username);
            properties.put("domainname", domainname);

            restAPI.execute(RestAPIUtil.getAPIId(productId, "GET_AUTH_TOKEN"), properties);
            Object responseJSON = restAPI.getResponseObject();
            String opmResponseCheck = RmmApiErrorHandling.apiResponseCheck(productId, responseJSON);
            // The check result is compared case-insensitively, and a response whose text is empty
            // is still rejected.
            if (opmResponseCheck.equalsIgnoreCase("Success") && responseJSON != null && !responseJSON.toString().isEmpty()) {
                return responseJSON.toString();
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers only ever see null on failure.
            logger.log(Level.SEVERE, "Error in getting OPM auth token", e);
        }
        return null;
    }

}
