/*
 * Applies a synced database row to the product REST API and reports "Success", "Failed" or an
 * exception message. execute reads MODULE_NAME and OPERATION and picks a branch for the module.
 * Most branches build a Properties request, often merging values from a local CustomerInfo lookup
 * or from a GET call first, and then send it through restAPI.execute. Each reply is judged by
 * RmmApiErrorHandling.apiResponseCheck, and modules with no branch here go to the superclass.
 * Every helper overwrites the shared response field, so calls on one instance must not overlap.
 */
package com.me.rmm.opm.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dbsync.RmmExecutorImpl;
import com.me.rmm.opm.util.OpmUtil;
import com.me.rmm.util.CommonUtil;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpMExecutorImpl extends RmmExecutorImpl {
	private static Logger logger = Logger.getLogger("RmmLogger");
	private RestAPI restAPI = new RestAPI();
	/**
	 * Holds the latest API reply. execute and all the helpers write to it, and most branches judge
	 * the outcome by whatever it holds last.
	 */
	private Object response;
	/**
	 * Read once when the object is built and passed with every API call.
	 */
	private Long productId = AdsCommonUtilExtn.getProductId();
	@Override
	public String execute(JSONObject jsonRow){
		String result = "Success";
		// Cleared so that a branch which skips its API call is judged on null, not on a reply left
		// over from the previous row.
		response = null;
		try {
			String moduleName = jsonRow.getString("MODULE_NAME");
			// Looked up from the inherited moduleTableMap. Only the CustomerManagement branch uses
			// it.
			String tableName = (String) moduleTableMap.get(moduleName);
			int operation = jsonRow.getInt("OPERATION");
			JSONObject rowDetails = getRowDetails(jsonRow);
			JSONObject oldRowDetails = getOldRowDetails(jsonRow);
			logger.log(Level.FINE,"OPM executor executing for module - "+moduleName+" for an operation - "+operation);
			if (moduleName.equalsIgnoreCase("CustomerManagement")) {
				Properties properties = new Properties();
				// Prefers the old row's name so a renamed customer is found under its previous
				// name. For example, an old name of "Acme" and a new name of "Acme Ltd" looks up
				// "Acme"; an empty old name falls back to the new one.
				String customerName = oldRowDetails.optString("CUSTOMER_NAME").equals("") ? rowDetails.optString("CUSTOMER_NAME") : oldRowDetails.optString("CUSTOMER_NAME");
				if (operation == 3) {
					Criteria customerCrit = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, 0);
					DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(tableName, customerCrit);
					Object customerId = dataObject.getFirstRow(tableName).get("CUSTOMERID");
					// The delete request carries the same id under both keys.
					properties.put("selCustomerID", customerId);
					properties.put("CustomerID", customerId);
					response = restAPI.execute(productId,"DELETE_CUSTOMER", properties, new Properties());
				} else {
					Criteria criteria = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, 0);
					DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(tableName, criteria);
					if (dataObject.isEmpty()) {
						constructAddUpdateCustomerProps(operation, rowDetails, properties);
						// Put after the row fields are copied, so it overrides any CUSTOMER_ID
						// taken from the row and the customer is always added as new.
						properties.put("selCustomerID", "-1");
						response = restAPI.execute(productId,"ADD_CUSTOMER", properties, new Properties());
					} else {
						Object customerId = dataObject.getFirstRow(tableName).get("CUSTOMERID");
						JSONObject customerInfo = OpmUtil.getCustomerInfo(customerId);
						if (customerInfo != null) {
							properties.put("selCustomerID", customerId);
							// The customer's current values are merged first and the row's fields
							// afterwards, so the changed columns win and unchanged ones keep their
							// stored values.
							properties.putAll(CommonUtil.jsonObjectToMap(customerInfo));
							constructAddUpdateCustomerProps(operation, rowDetails, properties);
							response = restAPI.execute(productId,"UPDATE_CUSTOMER", properties, new Properties());
						}
					}
				}
				// If getCustomerInfo returned null, no call was made and the result is "Failed".
				result = RmmApiErrorHandling.apiResponseCheck(productId, response);
			} else if (moduleName.equalsIgnoreCase("CustomerAddress")) {
				// Uses only the new row's name. A customer unknown locally fails without any API
				// call.
				String customerName = rowDetails.optString("CUSTOMER_NAME");
				Criteria criCustomerName = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, 0);
				DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("CustomerInfo", criCustomerName);
				if(!dataObject.isEmpty()){
				Object customerId = dataObject.getFirstRow("CustomerInfo").get("CUSTOMERID");
				JSONObject customerInfo = OpmUtil.getCustomerInfo(customerId);
				if(customerInfo != null){
					Properties properties = new Properties();
					properties.put("selCustomerID", customerId);
					properties.putAll(CommonUtil.jsonObjectToMap(customerInfo));
					constructAddUpdateCustomerProps(operation, rowDetails, properties);
					response = restAPI.execute(productId,"UPDATE_CUSTOMER", properties, new Properties());
				}
				result = RmmApiErrorHandling.apiResponseCheck(productId, response);
				} else {
					result = "Failed";
				}
			} else if (moduleName.equalsIgnoreCase("RemoteOffice") && (operation == 1 || operation == 2)) {
				Object customerId = null,contactPerson = null,contactEmail = null,branchOfficeName = null;
				String customerName = rowDetails.optString("CUSTOMER_NAME");
				Criteria custNameCriteria = new Criteria(new Column("CustomerInfo","CUSTOMERNAME"), customerName,0);
				DataObject customerDO = AdsCommonUtilExtn.getPersistence().get("CustomerInfo", custNameCriteria);
				if(!customerDO.isEmpty()){
				customerId = customerDO.getRow("CustomerInfo").get("CUSTOMERID");
				contactPerson = customerDO.getRow("CustomerInfo").get("CONTACTPERSON");
				contactEmail = customerDO.getRow("CustomerInfo").get("CONTACTEMAIL");
				}
				branchOfficeName = oldRowDetails.optString("REMOTE_OFFICE_NAME").equals("") ? rowDetails.optString("REMOTE_OFFICE_NAME") : oldRowDetails.optString("REMOTE_OFFICE_NAME");
				// -1 stands in for the customer id when CUSTOMER_NAME matches no local customer.
				customerId = customerId != null ? customerId : -1;
				Properties properties = new Properties(), getProbeProps = new Properties();
				properties.put("selCustomerID", customerId);
				getProbeProps.put("selCustomerID", customerId);
				getProbeProps.put("serverMode", "PRIMARY");
				getProbeProps.put("probeName", branchOfficeName);
				// The office is looked up under its old name when there is one. Whether this
				// lookup finds it decides between update and add.
				response = restAPI.execute(productId,"GET_REMOTE_OFFICE", getProbeProps, new Properties());
				// The map is non-null only when the check passes and the reply is a JSONObject. An
				// empty map counts as "not found", so the office is added.
				Map roDetails = RmmApiErrorHandling.apiResponseCheck(productId, response).equals("Success") && response instanceof JSONObject ? CommonUtil.jsonObjectToMap((JSONObject) response) : null;
				if (roDetails != null && !roDetails.isEmpty()) {
					properties.put("operation", "update");
					// Contact fields missing from the local customer are sent as empty strings.
					properties.put("contactPerson", Optional.ofNullable(contactPerson).orElse(""));
					properties.put("contactEmail", Optional.ofNullable(contactEmail).orElse(""));
					properties.put("serverMode", "PRIMARY");
					// probeName comes from the new row here while the lookup used the old name, so
					// a rename is sent as an update of the existing office.
					constructAddUpdateROProps(rowDetails, properties);
					response = restAPI.execute(productId,"UPDATE_REMOTE_OFFICE", properties, new Properties());
				} else {
					constructAddUpdateROProps(rowDetails, properties);
					properties.put("CustomerID", customerId);
					response = restAPI.execute(productId,"ADD_REMOTE_OFFICE", properties, new Properties());
				}
				result = RmmApiErrorHandling.apiResponseCheck(productId, response);
			} else if (moduleName.equals("RemoteOfficeDelete") && operation == 3) {
				Properties properties = new Properties();
				String customerName = rowDetails.optString("CUSTOMER_NAME");
				Criteria custNameCriteria = new Criteria(new Column("CustomerInfo","CUSTOMERNAME"), customerName,0);
				DataObject customerDO = AdsCommonUtilExtn.getPersistence().get("CustomerInfo", custNameCriteria);
				// When the customer is unknown, the request goes out without selCustomerID.
				if(customerDO != null && !customerDO.isEmpty()){
				properties.put("selCustomerID", customerDO.getFirstRow("CustomerInfo").get("CUSTOMERID"));
				}
				// A row without REMOTE_OFFICE_NAME makes get throw JSONException. The outer catch
				// then returns its message.
				properties.put("probeName", rowDetails.get("REMOTE_OFFICE_NAME"));
				properties.put("serverMode", "PRIMARY");
				response = restAPI.execute(productId,"DELETE_REMOTE_OFFICE", properties, new Properties());
				result = RmmApiErrorHandling.apiResponseCheck(productId, response); 
			} else if (Arrays.asList("AaaPasswordRule","AaaPasswordProfile","AaaAccAdminProfile").contains(moduleName)){ 
				result = syncPasswordPolicyData(getRowDetails(jsonRow));
			} else if(moduleName.equals("UserManagement") || moduleName.equals("DeleteUser")){
				result = userManagement(rowDetails,operation);
			} else if (moduleName.equals("PasswordUpdate")) {
				result = updatePassword(rowDetails);
			} else if(moduleName.equals("NatSettings")){
				Properties properties = new Properties();
				String natAddress = rowDetails.optString("NAT_ADDRESS");
				String monitoringPort = rowDetails.optString("MONITORING_PORT");
				// NAT settings are always saved globally (-1), with the protocol fixed to https.
				properties.put("selCustomerID", "-1");
				properties.put("natname",natAddress);
				properties.put("natport",monitoringPort);
				properties.put("natprotocol","https");
				response = restAPI.execute(productId,"SAVE_NAT_SETTINGS", properties, new Properties());
				result = RmmApiErrorHandling.apiResponseCheck(productId, response); 
			} else if(moduleName.equals("RMMBuildHistory")) {
				// Only DC_RMM_FW_BUILDNUMBER is handled. For any other PARAM_NAME nothing is done
				// and the result stays "Success".
				if(rowDetails.optString("PARAM_NAME").equalsIgnoreCase("DC_RMM_FW_BUILDNUMBER")) {
					Criteria criteria = new Criteria(new Column("RMMPARAMS","PARAM_NAME"),"DC_RMM_FW_BUILDNUMBER", 0);
					DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("RMMPARAMS", criteria);
					if(!dataObject.isEmpty()) {
						Row row = dataObject.getFirstRow("RMMPARAMS");
						// Overwrites the existing local row with the incoming value and time. If
						// the row is missing, the superclass inserts it instead.
						row.set("PARAM_VALUE", rowDetails.optString("PARAM_VALUE"));
						row.set("MODIFIED_TIME", rowDetails.optString("MODIFIED_TIME"));
						dataObject.updateRow(row);
						AdsCommonUtilExtn.getPersistence().update(dataObject);
					}else {
						result = super.execute(jsonRow);
					}
				}
			} else {
				result = super.execute(jsonRow);
			}
		}catch(Exception e){
				logger.log(Level.SEVERE, "JSON Error in OPM executor", e);
				// The exception text becomes the result, so the caller sees something other than
				// "Success".
				result = e.getMessage() != null ? e.getMessage() : e.toString();
			}
		return result;
	}
	
	private String updatePassword(JSONObject rowDetails) throws Exception {
		try {
			Properties updatePwdProperties = new Properties();
			updatePwdProperties.put("userName",rowDetails.optString("NAME"));
			// Only name and new password present: set it without the old password
			if (rowDetails.length()==2) {
				updatePwdProperties.put("newPwd", rowDetails.get("PASSWORD"));
				response = restAPI.execute(productId,"UPDATE_PASSWORD", updatePwdProperties, new Properties());
			} else {
				// A row with more than two fields but no OLD_PASSWORD makes get throw
				// JSONException, and the method returns "Failed".
				updatePwdProperties.put("oldPassword", rowDetails.get("OLD_PASSWORD"));
				updatePwdProperties.put("newPassword", rowDetails.get("PASSWORD"));
				response = restAPI.execute(productId,"CHANGE_PASSWORD", updatePwdProperties, new Properties());
			}
			return RmmApiErrorHandling.apiResponseCheck(productId, response);
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"Exception occurred in OPM Executor while constructing user data", e);
			return "Failed";
		}
	}

	private String userManagement(JSONObject rowDetails, int operation) throws Exception {
		Properties properties = new Properties();
		try {
			String name = rowDetails.optString("NAME");
			// Deletes need only the name. Adds and updates send the full profile built below.
			if(operation != 3){
				properties.put("userName", name);
				// CUSTOMERS holds either "-1" or a comma-separated list of customer names, which
				// getCustomers turns into ids.
				String customers = getCustomers(rowDetails.get("CUSTOMERS").toString());
				if (customers == null) { return "Failed"; }
				String privilege = (String) rowDetails.get("UM_ROLE_NAME");
				Criteria criteria = new Criteria(new Column("AaaRole", "NAME"), privilege, 0);
				DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("AaaRole", criteria);
				// The role name is turned into its ROLE_ID through the local AaaRole table.
				Object roleID = dataObject.getFirstRow("AaaRole").get("ROLE_ID");
				properties.put("privilege", roleID);
				properties.put("emailId", rowDetails.get("EMAILID"));
				properties.put("landLine", rowDetails.get("LANDLINE"));
				properties.put("mobileNo", "");
				properties.put("sipenabled", "true");
				// The time zone, authentication type and empty group lists are fixed defaults, not
				// values from the row.
				properties.put("tZone", "Asia/Calcutta");
				properties.put("authentication", "local");
				properties.put("fwaresources", "");
				properties.put("DevGroupId", "");
				properties.put("IPGroupId", "");
				properties.put("InterfaceGroupId", "");
				properties.put("accessPointGroupId", "");
				properties.put("customerList", customers);
				properties.put("SSIDGroupId", "");
				// The password is sent on add but never on update.
				if (rowDetails.has("PASSWORD") && operation != 2){
					properties.put("password", rowDetails.get("PASSWORD"));
				}
				properties.put("ncmallDevices", "");
				properties.put("profileImg", "undefined");
				properties.put("selCustomerID", "-1");
			}
			// Operation 1 adds and 2 updates. Any other value deletes the user, looking up its uID
			// by name first.
			if(operation == 1){
				response = restAPI.execute(productId,"ADD_USER", properties, new Properties());
			} else if (operation == 2) {
				response = restAPI.execute(productId,"UPDATE_USER", properties, new Properties());
			} else {
				response = restAPI.execute(productId,"GET_USERS", new Properties(), new Properties());
				JSONObject userDetail = getUserDetail(name);
				// getUserDetail returns null when no user has this name.
				if (userDetail == null) { return "Failed"; }
				Long userID = userDetail.getLong("uID");
				properties.put("userId", userID);
				response = restAPI.execute(productId,"DELETE_USER", properties, new Properties());
			}
			return RmmApiErrorHandling.apiResponseCheck(productId, response);
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"Exception occurred in OPM Executor while constructing user data", e);
			return "Failed";
		}
	}

	/**
	 * Fetches every user and returns the first one whose uName equals the name exactly. It returns
	 * null when none matches or the reply cannot be read as JSON.
	 */
	private JSONObject getUserDetail(String name) throws Exception {
		response = restAPI.execute(productId,"GET_USERS", new Properties(), new Properties());
		try{
			JSONArray users = (JSONArray) response;
			for(int i = 0; i < users.length(); i++){
				JSONObject user = users.getJSONObject(i);
				if(user.get("uName").equals(name)){
					return user;
				}
			}
		}catch(JSONException e){
			logger.log(Level.SEVERE,"Exception occurred in OPM executor while getting user details");
		}
		return null;
	}

	private String getCustomers(String mappedCustomer) {
		// "-1" is passed through unchanged, without calling the API.
		if (mappedCustomer.equals("-1")) { return "-1"; }
		// split does not trim, so "Acme, Beta" looks for " Beta" with its leading space.
		List mappedCustomerList = Arrays.asList(mappedCustomer.split(","));
		StringBuilder customers;
		try {
			response = restAPI.execute(productId,"LIST_CUSTOMERS", new Properties(), new Properties());
			customers = new StringBuilder();
			JSONArray customerList = (JSONArray) response;
			for (int i = 0; i < customerList.length(); ++i) {
				JSONObject customer = customerList.getJSONObject(i);
				if (mappedCustomerList.contains(customer.get("CustomerName"))) {
					// Each match is appended with a leading comma, which substring(1) strips. For
					// example, Acme with id 5 and Beta with id 7 give ",5,7" and then "5,7".
					customers.append(",").append(customer.get("CustomerID"));
				}
			}
			// With no matches the builder is empty and substring(1) throws. The catch then returns
			// null, which the caller reports as "Failed".
			return customers.substring(1);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception occurred in OPM executor while getting customer details");
			return null;
		}
	}

	/**
	 * Reads the current policy from the API, then walks its keys. Six known keys take the row's
	 * value when present and keep the current value otherwise. Keys outside the switch are left
	 * out of the request that SAVE_PWD_POLICY receives.
	 */
	private String syncPasswordPolicyData(JSONObject jsonRow) throws Exception {
		Properties properties = new Properties(); Properties passwordPolicyData = new Properties();
		Properties getPolicyProps = new Properties();
		getPolicyProps.put("selCustomerID", "-1");
		response = restAPI.execute(productId,"GET_PWD_POLICY", getPolicyProps, new Properties());
		properties.putAll(CommonUtil.jsonObjectToMap((JSONObject) response));
		try {
			Map map = CommonUtil.jsonObjectToMap(jsonRow);
			Enumeration<String> policyKeys =  (Enumeration<String>)properties.propertyNames();
			while (policyKeys.hasMoreElements()) {
				String key = policyKeys.nextElement();
				String value = String.valueOf(properties.get(key));
				switch (key) {
				// For example, a current minLength of 8 and a row MIN_LENGTH of 10 sends 10.
				case "minLength": passwordPolicyData.put(key, Optional.ofNullable(map.get("MIN_LENGTH")).orElse(value));
					break;
				case "preventReuseFor": passwordPolicyData.put(key,Optional.ofNullable(map.get("NUMOF_OLDPASSWD")).orElse(value));
					break;
				case "lockPeriod": 
					// A missing UPDATE_INTERVAL parses as "0", so lockPeriod keeps its current
					// value unless the row gives a non-zero interval.
					if (Integer.parseInt(Optional.ofNullable((String) map.get("UPDATE_INTERVAL")).orElse("0")) != 0) {
						passwordPolicyData.put(key, Optional.ofNullable(map.get("UPDATE_INTERVAL")).orElse(value));
					} else {
						passwordPolicyData.put(key, value);
					}
					break;
				case "badAttempt":  passwordPolicyData.put(key, Optional.ofNullable(map.get("ALLOWED_BADLOGIN")).orElse(value));
					break;
				case "loginRestriction": 
					if (map.containsKey("UPDATE_INTERVAL")) {
						// The restriction flag follows the interval: "30" gives true and "0" gives
						// false.
						passwordPolicyData.put(key, Integer.parseInt(map.get("UPDATE_INTERVAL").toString()) !=0);
					} else {
						passwordPolicyData.put(key, value);
					}
					break;
				case "loginName_indepndt": passwordPolicyData.put(key, Optional.ofNullable(map.get("LOGINNAME_INDEPNDT")).orElse(value));
					break;
				}
			}
			response = restAPI.execute(productId,"SAVE_PWD_POLICY", passwordPolicyData, new Properties());
			return RmmApiErrorHandling.apiResponseCheck(productId, response);
		} catch (JSONException ex) {
			logger.log(Level.SEVERE,"JSON Exception occurred in executing password sync");
			return "Failed";
		}
	}

	/**
	 * Adds the probe name and proxy settings to the given Properties and returns that same object.
	 * If reading the row fails, the keys set so far are kept.
	 */
	private Properties constructAddUpdateROProps(JSONObject jsonRow, Properties properties) {
		try {
			if (jsonRow.has("REMOTE_OFFICE_NAME")) {
				properties.put("probeName", jsonRow.get("REMOTE_OFFICE_NAME"));
			}
			if (jsonRow.has("IS_PROXY_ENABLED")) {
				// Boolean.valueOf is true only for the text "true" in any case. Any other text, or
				// a missing column, disables the proxy.
				properties.put("proxyEnabled",Boolean.valueOf(jsonRow.get("IS_PROXY_ENABLED").toString()));
			} else {
				properties.put("proxyEnabled",false);
			}
			// Proxy host, port, user and password are copied only when the proxy is enabled.
			if (properties.get("proxyEnabled").equals(true)) {
				if (jsonRow.has("PROXY_HOST")) {
					properties.put("proxyHost",jsonRow.get("PROXY_HOST"));
				}
				if (jsonRow.has("PROXY_PORT")) {
					properties.put("proxyPort",jsonRow.get("PROXY_PORT"));
				}
				if (jsonRow.has("PROXY_USERNAME")) {
					properties.put("proxyUserName",jsonRow.get("PROXY_USERNAME"));
				}
				if (jsonRow.has("PROXY_PASSWORD")) {
					properties.put("proxyPassword",jsonRow.get("PROXY_PASSWORD"));
				}
			}
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSON Exception occurred in OPM executor in remote office");
		}
		return properties;
	}

	/**
	 * Maps row columns to the API's customer field names on the given Properties. If reading the
	 * row fails, the keys set so far are kept.
	 */
	private void constructAddUpdateCustomerProps(int operation,JSONObject jsonRow, Properties properties) {
		try {
			if (jsonRow.has("CUSTOMER_ID")) {
				properties.put("selCustomerID", jsonRow.get("CUSTOMER_ID"));
			}
			if (jsonRow.has("CUSTOMER_NAME")) {
				properties.put("CustomerName", jsonRow.get("CUSTOMER_NAME"));
			}
			if (jsonRow.has("COMPANY_NAME")) {
				properties.put("Organisation", jsonRow.get("COMPANY_NAME"));
			} else {
				// Organisation falls back to the customer name only on an add. Updates keep the
				// merged stored value.
				if(operation == 1){
					properties.put("Organisation", jsonRow.get("CUSTOMER_NAME"));
				}
			}
			if (jsonRow.has("CUSTOMER_EMAIL")) {
				properties.put("ContactEmail", jsonRow.get("CUSTOMER_EMAIL"));
			}
			if (jsonRow.has("ACCOUNT_HEAD_NAME")) {
				properties.put("ContactPerson", jsonRow.get("ACCOUNT_HEAD_NAME"));
			}
			if (jsonRow.has("HEADER_DISPLAY_NAME")) {
				properties.put("reportHeader", jsonRow.get("HEADER_DISPLAY_NAME"));
			}
			// Dropped so a value merged from the stored customer info is not sent back with the
			// request.
			if (properties.containsKey("repImgForUpload")) {
				properties.remove("repImgForUpload");
			}
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSON Exception occurred in OPM executor in constructing customer data");
		}
	}
	
}
