package com.me.rmm.opm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.ProductServer;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.ads.util.RMMAuthUtil;
import com.me.rmm.dbsync.RmmExecutorImpl;
import com.me.rmm.dbsync.RmmPublisherImpl;

import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Each job through the classes that the descriptor names, checked on what the server or Persistence holds. */
class OpmPluginTest {
	private static final Long PRODUCT_ID = AdsCommonUtilExtn.getProductId();
	/**
	 * This is the same Persistence that ProductServer holds, so customers the server adds can be
	 * read here as CustomerInfo rows.
	 */
	private static final Persistence DB = AdsCommonUtilExtn.getPersistence();
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own executor. The
	 * cast fails if the descriptor names a class that does not extend RmmExecutorImpl.
	 */
	private final RmmExecutorImpl executor = (RmmExecutorImpl) AdsCommonUtilExtn.newInstance("executor");

	private String apply(String module, int operation, String details, String oldDetails) {
		// The details are org.json text, which accepts single quotes and unquoted keys. In these
		// tests operation 1 adds, 2 updates and 3 deletes.
		JSONObject row = new JSONObject().put("MODULE_NAME", module).put("OPERATION", operation).put("ROW_DETAILS", new JSONObject(details));
		// OLD_ROW_DETAILS is set only when given, so rows without old details carry no such key.
		if (oldDetails != null) { row.put("OLD_ROW_DETAILS", new JSONObject(oldDetails)); }
		return executor.execute(row);
	}

	private static Properties props(String... keysAndValues) {
		Properties props = new Properties();
		// Expects an even count of arguments in key, value order. An odd count throws on the last
		// key.
		for (int i = 0; i < keysAndValues.length; i += 2) { props.put(keysAndValues[i], keysAndValues[i + 1]); }
		return props;
	}

	private static Object server(String api, String... keysAndValues) throws Exception {
		// Returns the raw answer: a JSONObject, a JSONArray or a String. RestAPI turns each
		// parameter into text and sends no headers.
		return new RestAPI().execute(PRODUCT_ID, api, props(keysAndValues), new Properties());
	}

	private static Row row(String table, String column, Object value) {
		// Comparator 0 means equal. Returns null when no row matches, and the assertNull checks
		// below rely on that.
		return DB.get(table, new Criteria(new Column(table, column), value, 0)).getRow(table);
	}

	private static JSONObject user(String name) throws Exception {
		JSONArray users = (JSONArray) server("GET_USERS");
		for (int i = 0; i < users.length(); i++) {
			// A linear search by uName. It returns null when the user is absent, which shows a
			// delete took effect.
			if (name.equals(users.getJSONObject(i).get("uName"))) { return users.getJSONObject(i); }
		}
		return null;
	}

	@Test
	void customerIsAddedRenamedAndDeleted() {
		assertEquals("Success", apply("CustomerManagement", 1, "{CUSTOMER_NAME:'Cust-A', ACCOUNT_HEAD_NAME:'Ann'}", null));
		Row added = row("CustomerInfo", "CUSTOMERNAME", "Cust-A");
		assertEquals("Cust-A", added.get("ORGANISATION"));
		assertEquals("Success", apply("CustomerManagement", 2, "{CUSTOMER_NAME:'Cust-B'}", "{CUSTOMER_NAME:'Cust-A'}"));
		Row renamed = row("CustomerInfo", "CUSTOMERNAME", "Cust-B");
		// The rename keeps the same CUSTOMERID, so the update changed the stored row instead of
		// deleting it and adding a new one.
		assertEquals(added.get("CUSTOMERID"), renamed.get("CUSTOMERID"));
		// ACCOUNT_HEAD_NAME from the add survives the rename as CONTACTPERSON, because the update
		// row leaves it out.
		assertEquals("Ann", renamed.get("CONTACTPERSON"));
		assertNull(row("CustomerInfo", "CUSTOMERNAME", "Cust-A"));
		assertEquals("Success", apply("CustomerManagement", 3, "{CUSTOMER_NAME:'Cust-B'}", null));
		assertNull(row("CustomerInfo", "CUSTOMERNAME", "Cust-B"));
	}

	@Test
	void customerAddressUpdatesAStoredCustomerOnly() {
		apply("CustomerManagement", 1, "{CUSTOMER_NAME:'Addr-Cust'}", null);
		assertEquals("Success", apply("CustomerAddress", 2, "{CUSTOMER_NAME:'Addr-Cust', HEADER_DISPLAY_NAME:'Addr Header'}", null));
		assertEquals("Addr Header", row("CustomerInfo", "CUSTOMERNAME", "Addr-Cust").get("REPORTHEADER"));
		// An address for a customer that is not stored is not applied and gives Failed.
		assertEquals("Failed", apply("CustomerAddress", 2, "{CUSTOMER_NAME:'No-Such-Cust'}", null));
	}

	@Test
	void remoteOfficeIsAddedUpdatedAndDeleted() throws Exception {
		apply("CustomerManagement", 1, "{CUSTOMER_NAME:'RO-Cust'}", null);
		// The id is read back as text because server parameters are text and the office lookup
		// compares strings.
		String customerId = row("CustomerInfo", "CUSTOMERNAME", "RO-Cust").get("CUSTOMERID").toString();
		assertEquals("Success", apply("RemoteOffice", 1, "{CUSTOMER_NAME:'RO-Cust', REMOTE_OFFICE_NAME:'RO-1'}", null));
		assertEquals("Success", apply("RemoteOffice", 2, "{CUSTOMER_NAME:'RO-Cust', REMOTE_OFFICE_NAME:'RO-1', IS_PROXY_ENABLED:'true', PROXY_HOST:'proxy.example', PROXY_PORT:'3128'}", null));
		JSONObject office = (JSONObject) server("GET_REMOTE_OFFICE", "selCustomerID", customerId, "probeName", "RO-1");
		assertEquals("true", office.get("proxyEnabled"));
		assertEquals("proxy.example", office.get("proxyHost"));
		assertEquals("3128", office.get("proxyPort"));
		assertEquals("Success", apply("RemoteOfficeDelete", 3, "{CUSTOMER_NAME:'RO-Cust', REMOTE_OFFICE_NAME:'RO-1'}", null));
		// Once the office is deleted, the lookup returns an error object instead of the office.
		assertTrue(((JSONObject) server("GET_REMOTE_OFFICE", "selCustomerID", customerId, "probeName", "RO-1")).has("error"));
		assertEquals("Failed", apply("RemoteOffice", 1, "{CUSTOMER_NAME:'No-Such-Cust', REMOTE_OFFICE_NAME:'RO-2'}", null));
		// A customer stored directly with only an id and a name, so it has no contact columns. The
		// add's result is not checked, but the update after it must still succeed.
		Row noContacts = new Row("CustomerInfo");
		noContacts.set("CUSTOMERID", 9001L);
		noContacts.set("CUSTOMERNAME", "No-Contact-Cust");
		DB.add(noContacts);
		apply("RemoteOffice", 1, "{CUSTOMER_NAME:'No-Contact-Cust', REMOTE_OFFICE_NAME:'RO-3'}", null);
		assertEquals("Success", apply("RemoteOffice", 2, "{CUSTOMER_NAME:'No-Contact-Cust', REMOTE_OFFICE_NAME:'RO-3'}", null));
	}

	@Test
	void passwordRuleSavesLockPeriodAndKeepsTheServersOtherValues() throws Exception {
		// A snapshot taken before the change, so the loop below can show that only the lock fields
		// changed.
		JSONObject before = (JSONObject) server("GET_PWD_POLICY");
		assertEquals("Success", apply("AaaPasswordRule", 2, "{UPDATE_INTERVAL:'30'}", null));
		JSONObject after = (JSONObject) server("GET_PWD_POLICY");
		assertEquals("30", after.get("lockPeriod"));
		// loginRestriction becomes "true" even though the row names only UPDATE_INTERVAL.
		assertEquals("true", after.get("loginRestriction"));
		for (String key : new String[] {"minLength", "preventReuseFor", "badAttempt", "loginName_indepndt"}) {
			assertEquals(before.get(key), after.get(key), key);
		}
	}

	@Test
	void userIsAddedWithRoleAndCustomerIdsUpdatedAndDeleted() throws Exception {
		apply("CustomerManagement", 1, "{CUSTOMER_NAME:'User-Cust-1'}", null);
		apply("CustomerManagement", 1, "{CUSTOMER_NAME:'User-Cust-2'}", null);
		// The same details serve the add, the update and the failing add, each through a replace
		// of one part.
		String details = "{NAME:'user-a', PASSWORD:'pw', UM_ROLE_NAME:'Operator', CUSTOMERS:'User-Cust-1,User-Cust-2', EMAILID:'a@example.com', LANDLINE:'1'}";
		assertEquals("Success", apply("UserManagement", 1, details, null));
		JSONObject user = user("user-a");
		// privilege holds the role's ROLE_ID as text, not the role name.
		assertEquals(row("AaaRole", "NAME", "Operator").get("ROLE_ID").toString(), user.get("privilege"));
		// The customer names become their ids, joined by commas in the given order, for example
		// "4,5".
		assertEquals(row("CustomerInfo", "CUSTOMERNAME", "User-Cust-1").get("CUSTOMERID") + "," + row("CustomerInfo", "CUSTOMERNAME", "User-Cust-2").get("CUSTOMERID"), user.get("customerList"));
		assertEquals("Success", apply("UserManagement", 2, details.replace("a@example.com", "b@example.com"), null));
		assertEquals("b@example.com", user("user-a").get("emailId"));
		assertEquals("Success", apply("DeleteUser", 3, "{NAME:'user-a'}", null));
		assertNull(user("user-a"));
		// user-a was deleted just before, so this add fails only because the customer name is
		// unknown.
		assertEquals("Failed", apply("UserManagement", 1, details.replace("User-Cust-1,User-Cust-2", "No-Such-Cust"), null));
	}

	@Test
	void passwordIsSetThenChangedWithTheOldOne() {
		// CUSTOMERS '-1' and empty contact fields. The add's result is not checked.
		apply("UserManagement", 1, "{NAME:'user-p', PASSWORD:'first', UM_ROLE_NAME:'Operator', CUSTOMERS:'-1', EMAILID:'', LANDLINE:''}", null);
		// Without OLD_PASSWORD the new password is set directly.
		assertEquals("Success", apply("PasswordUpdate", 2, "{NAME:'user-p', PASSWORD:'second'}", null));
		assertEquals("Success", apply("PasswordUpdate", 2, "{NAME:'user-p', PASSWORD:'third', OLD_PASSWORD:'second'}", null));
		// Fails because the step before changed the password from 'second' to 'third', so 'second'
		// no longer matches.
		assertEquals("Failed", apply("PasswordUpdate", 2, "{NAME:'user-p', PASSWORD:'fourth', OLD_PASSWORD:'second'}", null));
	}

	@Test
	void natSettingsAreSaved() {
		assertEquals("Success", apply("NatSettings", 2, "{NAT_ADDRESS:'nat.example', MONITORING_PORT:'8443'}", null));
		// Read straight from the server's data, since there is no NAT get API in the tests.
		JSONObject nat = ProductServer.INSTANCE.toJSON().getJSONObject("natSettings");
		assertEquals("nat.example", nat.get("natname"));
		assertEquals("8443", nat.get("natport"));
	}

	@Test
	void buildNumberIsInsertedThenUpdatedAndOtherRowsGoToTheParent() {
		assertEquals("Success", apply("RMMBuildHistory", 1, "{PARAM_NAME:'DC_RMM_FW_BUILDNUMBER', PARAM_VALUE:'100', MODIFIED_TIME:'1'}", null));
		// Operation 2 on the build number replaces its value, so the table still holds one row
		// afterwards.
		assertEquals("Success", apply("RMMBuildHistory", 2, "{PARAM_NAME:'DC_RMM_FW_BUILDNUMBER', PARAM_VALUE:'101', MODIFIED_TIME:'2'}", null));
		assertEquals("Success", apply("RMMBuildHistory", 2, "{PARAM_NAME:'OTHER_PARAM', PARAM_VALUE:'102'}", null));
		List<Row> params = DB.get("RMMPARAMS", null).getRows("RMMPARAMS");
		// The OTHER_PARAM row added no RMMPARAMS row, so the count stays 1 with the value 101.
		assertEquals(1, params.size());
		assertEquals("101", params.get(0).get("PARAM_VALUE"));
		// A module that the executor cannot map gives Failed.
		assertEquals("Failed", apply("ModuleWithoutTable", 1, "{A:'1'}", null));
	}

	@Test
	void publisherSendsCustomerRowsButNotTheOtherBuildNumber() throws Exception {
		RmmPublisherImpl publisher = (RmmPublisherImpl) AdsCommonUtilExtn.newInstance("publisher");
		Row build = new Row("RMMPARAMS");
		build.set("PARAM_NAME", "DC_RMM_FW_BUILDNUMBER");
		// The build-number row is handed over but must not be sent.
		publisher.addRow(build);
		Row customer = new Row("CustomerInfo");
		customer.set("CUSTOMERID", 7L);
		customer.set("CUSTOMERNAME", "Pub-Cust");
		publisher.addRow(customer);
		assertEquals(1, publisher.getSentRows().size());
		JSONObject sent = publisher.getSentRows().get(0);
		assertEquals("CustomerManagement", sent.get("MODULE_NAME"));
		// similar compares values by type, so this passes only if CUSTOMERID 7L was sent as the
		// text '7'.
		assertTrue(new JSONObject("{CUSTOMERID:'7', CUSTOMERNAME:'Pub-Cust'}").similar(sent.get("ROW_DETAILS")));
	}

	@Test
	void authTokenOnlyForAUserThatTheServerHolds() {
		RMMAuthUtil authUtil = (RMMAuthUtil) AdsCommonUtilExtn.newInstance("auth.util");
		Properties domain = props("domainName", "local");
		// The domain comes from the credentials and the user name from the params, and the server
		// holds "admin".
		assertNotNull(authUtil.getAuthToken(PRODUCT_ID, domain, props("userName", "admin")));
		assertNull(authUtil.getAuthToken(PRODUCT_ID, domain, new Properties()));
		// A user name given in the credentials instead of the params gives no token.
		assertNull(authUtil.getAuthToken(PRODUCT_ID, props("userName", "admin"), new Properties()));
		// A user the server does not hold gives null.
		assertNull(authUtil.getAuthToken(PRODUCT_ID, domain, props("userName", "nobody")));
	}

	@Test
	void apiResponseRules() throws Exception {
		// These fail: null, an empty string, the text "null", an error object, a result whose
		// message is "save fail", and a result with no message. The third argument names the
		// failing answer.
		for (Object answer : new Object[] {null, "", "null", new JSONObject("{error:{message:'x'}}"), new JSONObject("{result:{message:'save fail'}}"), new JSONObject("{result:{}}")}) {
			assertEquals("Failed", RmmApiErrorHandling.apiResponseCheck(PRODUCT_ID, answer), String.valueOf(answer));
		}
		// These succeed: any other string such as a token, any JSONArray including an empty one,
		// and a result with another message.
		for (Object answer : new Object[] {"token", new JSONArray(), new JSONObject("{result:{message:'Saved'}}")}) {
			assertEquals("Success", RmmApiErrorHandling.apiResponseCheck(PRODUCT_ID, answer), String.valueOf(answer));
		}
	}
}
