// Stand-in for the product server that the plug-in calls: a switch on the API name over small
// in-memory data. No HTTP, no threads, nothing on disk. Its customers and roles are rows of the
// host's Persistence, as in the server's own database.
package com.me.rmm.ads.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductServer {
	/** Request name of a customer field, and its CustomerInfo column. */
	private static final String[][] CUSTOMER_FIELDS = {{"CustomerName", "CUSTOMERNAME"}, {"Organisation", "ORGANISATION"},
			{"ContactEmail", "CONTACTEMAIL"}, {"ContactPerson", "CONTACTPERSON"}, {"reportHeader", "REPORTHEADER"}};
	private static final String[] OFFICE_FIELDS = {"probeName", "proxyEnabled", "proxyHost", "proxyPort", "proxyUserName", "proxyPassword", "contactPerson", "contactEmail"};
	private static final String[] USER_FIELDS = {"privilege", "emailId", "landLine", "customerList", "password"};
	private static final String[] NAT_FIELDS = {"natname", "natport", "natprotocol"};

	public static final ProductServer INSTANCE = new ProductServer();

	private final Persistence persistence = AdsCommonUtilExtn.getPersistence();
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final List<JSONObject> remoteOffices = new ArrayList<>();
	private final JSONObject passwordPolicy = new JSONObject().put("minLength", "8").put("preventReuseFor", "3").put("lockPeriod", "0")
			.put("badAttempt", "5").put("loginRestriction", "false").put("loginName_indepndt", "false");
	private final JSONObject natSettings = new JSONObject();
	private long lastId;

	private ProductServer() {
		for (String role : new String[] {"Administrator", "Operator"}) {
			Row row = new Row("AaaRole");
			row.set("ROLE_ID", ++lastId);
			row.set("NAME", role);
			persistence.add(row);
		}
		users.put("admin", new JSONObject().put("uName", "admin").put("uID", ++lastId).put("privilege", "1"));
	}

	Object handle(String apiName, Properties params) throws Exception {
		String customerId = params.getProperty("selCustomerID");
		JSONObject user = users.get(params.getProperty("userName", ""));
		JSONObject office;
		switch (apiName) {
		case "GET_AUTH_TOKEN":
			return users.containsKey(params.getProperty("username")) ? UUID.randomUUID().toString() : error("No such user");
		case "ADD_CUSTOMER":
			if (params.getProperty("CustomerName", "").isEmpty()) { return error("CustomerName is required"); }
			Row row = new Row("CustomerInfo");
			row.set("CUSTOMERID", ++lastId);
			for (String[] field : CUSTOMER_FIELDS) { row.set(field[1], params.getProperty(field[0], "")); }
			persistence.add(row);
			return result("Customer added");
		case "UPDATE_CUSTOMER":
			DataObject customer = customer(customerId);
			if (customer.isEmpty()) { return error("No such customer"); }
			row = customer.getFirstRow("CustomerInfo");
			for (String[] field : CUSTOMER_FIELDS) {
				if (params.containsKey(field[0])) { row.set(field[1], params.getProperty(field[0])); }
			}
			customer.updateRow(row);
			persistence.update(customer);
			return result("Customer updated");
		case "DELETE_CUSTOMER":
			if (customer(params.getProperty("CustomerID")).isEmpty()) { return error("No such customer"); }
			persistence.delete("CustomerInfo", customerCriteria(params.getProperty("CustomerID")));
			return result("Customer deleted");
		case "GET_CUSTOMER_INFO":
			row = customer(params.getProperty("CustomerID")).getRow("CustomerInfo");
			if (row == null) { return error("No such customer"); }
			JSONObject info = new JSONObject();
			for (String[] field : CUSTOMER_FIELDS) { info.put(field[0], row.get(field[1])); }
			return info;
		case "LIST_CUSTOMERS":
			JSONArray customers = new JSONArray();
			for (Row customerRow : persistence.get("CustomerInfo", null).getRows("CustomerInfo")) {
				customers.put(new JSONObject().put("CustomerName", customerRow.get("CUSTOMERNAME")).put("CustomerID", customerRow.get("CUSTOMERID")));
			}
			return customers;
		case "GET_REMOTE_OFFICE":
			office = office(customerId, params.getProperty("probeName"));
			return office == null ? error("No such remote office") : new JSONObject(office.toMap());
		case "ADD_REMOTE_OFFICE":
			if (customer(params.getProperty("CustomerID")).isEmpty()) { return error("No such customer"); }
			remoteOffices.add(copy(params, OFFICE_FIELDS, new JSONObject().put("CustomerID", params.getProperty("CustomerID"))));
			return result("Remote office added");
		case "UPDATE_REMOTE_OFFICE":
			// The request names no old office name: the office is found by its customer.
			office = office(customerId, params.getProperty("probeName"));
			office = office != null ? office : office(customerId, null);
			if (office == null) { return error("No such remote office"); }
			copy(params, OFFICE_FIELDS, office);
			return result("Remote office updated");
		case "DELETE_REMOTE_OFFICE":
			office = office(customerId, params.getProperty("probeName"));
			if (office == null) { return error("No such remote office"); }
			remoteOffices.remove(office);
			return result("Remote office deleted");
		case "GET_PWD_POLICY":
			return new JSONObject(passwordPolicy.toMap());
		case "SAVE_PWD_POLICY":
			params.forEach((key, value) -> passwordPolicy.put((String) key, value));
			return result("Password policy saved");
		case "ADD_USER":
			String userName = params.getProperty("userName", "");
			if (userName.isEmpty() || user != null) { return error("User name is empty or taken"); }
			users.put(userName, copy(params, USER_FIELDS, new JSONObject().put("uName", userName).put("uID", ++lastId)));
			return result("User added");
		case "UPDATE_USER":
			if (user == null) { return error("No such user"); }
			copy(params, USER_FIELDS, user);
			return result("User updated");
		case "GET_USERS":
			JSONArray userList = new JSONArray();
			for (JSONObject each : users.values()) {
				JSONObject listed = new JSONObject(each.toMap());
				listed.remove("password");
				userList.put(listed);
			}
			return userList;
		case "DELETE_USER":
			for (JSONObject each : users.values()) {
				if (String.valueOf(each.get("uID")).equals(params.getProperty("userId"))) {
					users.remove(each.getString("uName"));
					return result("User deleted");
				}
			}
			return error("No such user");
		case "UPDATE_PASSWORD":
			if (user == null) { return error("No such user"); }
			user.put("password", params.getProperty("newPwd"));
			return result("Password updated");
		case "CHANGE_PASSWORD":
			if (user == null || !params.getProperty("oldPassword", "").equals(user.optString("password"))) { return error("User or old password is wrong"); }
			user.put("password", params.getProperty("newPassword"));
			return result("Password changed");
		case "SAVE_NAT_SETTINGS":
			copy(params, NAT_FIELDS, natSettings);
			return result("NAT settings saved");
		default:
			return error("Unknown API " + apiName);
		}
	}

	/** All the server holds, as one JSON object. */
	public JSONObject toJSON() {
		JSONArray customers = new JSONArray();
		for (Row row : persistence.get("CustomerInfo", null).getRows("CustomerInfo")) {
			JSONObject customer = new JSONObject();
			for (String column : row.getColumns()) { customer.put(column, row.get(column)); }
			customers.put(customer);
		}
		return new JSONObject().put("customers", customers).put("users", new JSONArray(users.values())).put("remoteOffices", new JSONArray(remoteOffices))
				.put("passwordPolicy", passwordPolicy).put("natSettings", natSettings);
	}

	private DataObject customer(String customerId) {
		return persistence.get("CustomerInfo", customerCriteria(customerId));
	}

	private static Criteria customerCriteria(String customerId) {
		return new Criteria(new Column("CustomerInfo", "CUSTOMERID"), customerId, 0);
	}

	/** The customer's office with that name, or its first office for a null name. */
	private JSONObject office(String customerId, String probeName) {
		for (JSONObject office : remoteOffices) {
			if (office.getString("CustomerID").equals(customerId) && (probeName == null || probeName.equals(office.optString("probeName")))) { return office; }
		}
		return null;
	}

	private static JSONObject copy(Properties params, String[] fields, JSONObject target) {
		for (String field : fields) {
			if (params.containsKey(field)) { target.put(field, params.getProperty(field)); }
		}
		return target;
	}

	private static JSONObject result(String message) {
		return new JSONObject().put("result", new JSONObject().put("message", message));
	}

	private static JSONObject error(String message) {
		return new JSONObject().put("error", new JSONObject().put("message", message));
	}
}
