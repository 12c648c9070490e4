/*
 * Looks up a customer's details through the current product's GET_CUSTOMER_INFO REST API. It
 * returns the response only when that response is a JSON object.
 */
package com.me.rmm.opm.util;

import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OpmUtil {
    private static Logger logger = Logger.getLogger("RmmLogger");

    public static JSONObject getCustomerInfo(Object customerId) throws Exception {
        Long productId = AdsCommonUtilExtn.getProductId();
        RestAPI restAPI = new RestAPI();
        Properties properties = new Properties();
        Properties headerProps = new Properties();
        headerProps.put("Content-Type","application/json");
        // The same customer id is sent under two keys, and the request carries a JSON content-type
        // header.
        properties.put("selCustomerID",customerId);
        properties.put("CustomerID",customerId);
        restAPI.setRequestHeaders(headerProps);
        Object obj = restAPI.execute(productId,"GET_CUSTOMER_INFO",properties,new Properties());
        // Any other response type, including no response, gives null. Errors from the call reach
        // the caller, because nothing here catches them.
        if(obj!=null && obj instanceof JSONObject)
            return (JSONObject)obj;
        else
            return null;
    }
}
