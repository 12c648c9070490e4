/*
 * Publishes rows through the superclass, with one filter. A row mapped to the RMMBuildHistory
 * module goes on only when its PARAM_NAME is OpManager_RMM_FW_BUILDNUMBER, in any case. Every
 * other row is passed on unchanged, and so is each row given to the single-argument addRow.
 */
package com.me.rmm.opm.dbsync;

import com.adventnet.persistence.Row;
import com.me.rmm.dbsync.RmmPublisherImpl;

import java.util.List;
import java.util.logging.Logger;

public class OpMPublisherImpl extends RmmPublisherImpl {
	private static Logger logger = Logger.getLogger("RmmLogger");

	@Override
	public void addRow(Row row) throws Exception {
		super.addRow(row);
	}

	@Override
	public void addRow(Row row,List<String> columnList) throws Exception {
		String tableName = row.getOriginalTableName();
		String moduleName = (String) tableModuleMap.get(tableName);
		// For build history only the OpManager build number row is published
		if(moduleName.equals("RMMBuildHistory")) {
			String paramName = (String)row.get("PARAM_NAME");
			if(paramName.equalsIgnoreCase("OpManager_RMM_FW_BUILDNUMBER")) {
				super.addRow(row,columnList);
			}
		}else {
			super.addRow(row,columnList);
		}
	
	}
}
