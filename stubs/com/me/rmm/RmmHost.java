// Stand-in for the host that loads the plug-in: creates the classes that the plug-in descriptor
// names, fetches a token, applies the sync rows of a file, publishes the descriptor's tables and
// prints the product server stand-in's data.
package com.me.rmm;

import com.adventnet.persistence.Row;
import com.me.rmm.ads.api.ProductServer;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.ads.util.RMMAuthUtil;
import com.me.rmm.dbsync.RmmExecutorImpl;
import com.me.rmm.dbsync.RmmPublisherImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmHost {
	/** Arguments: the sync rows file (a JSON array), a user name and a domain name. */
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Usage: RmmHost <sync rows file> <user name> <domain name>");
			System.exit(2);
		}
		Properties credentials = new Properties();
		credentials.put("userName", args[1]);
		credentials.put("domainName", args[2]);
		RMMAuthUtil authUtil = (RMMAuthUtil) AdsCommonUtilExtn.newInstance("auth.util");
		System.out.println("Auth token: " + authUtil.getAuthToken(AdsCommonUtilExtn.getProductId(), credentials, new Properties()));

		RmmExecutorImpl executor = (RmmExecutorImpl) AdsCommonUtilExtn.newInstance("executor");
		JSONArray rows = new JSONArray(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			System.out.println(row.optString("MODULE_NAME") + " " + row.opt("OPERATION") + ": " + executor.execute(row));
		}

		RmmPublisherImpl publisher = (RmmPublisherImpl) AdsCommonUtilExtn.newInstance("publisher");
		for (String table : new LinkedHashSet<>(AdsCommonUtilExtn.getModuleTableMap().values())) {
			for (Row row : AdsCommonUtilExtn.getPersistence().get(table, null).getRows(table)) {
				System.out.println("Local row: " + row);
				publisher.addRow(row);
			}
		}
		for (JSONObject sent : publisher.getSentRows()) {
			System.out.println("Sent: " + sent);
		}
		System.out.println("Server data: " + ProductServer.INSTANCE.toJSON().toString(2));
	}
}
