/*
 * Names the customer info table and the RMM params table, together with their columns, as shared
 * string constants that classes can read directly or by implementing the interface.
 */
package com.me.rmm.opm.util;

public interface OpmTableConstants {
    static final String TABLE_CUSTOMER_INFO =   "CustomerInfo";
    static final String COL_CUSTOMER_NAME =     "CUSTOMERNAME";
    static final String COL_CUSTOMER_CONTACT_EMAIL =     "CONTACTEMAIL";
    static final String COL_CUSTOMER_CONTACT_PERSON =     "CONTACTPERSON";
    static final String COL_CUSTOMER_ID =   "CUSTOMERID";
    
    static final String RMMPARAMS =	"RMMPARAMS";
    static final String PARAM_NAME =	"PARAM_NAME";
    static final String PARAM_VALUE =	"PARAM_VALUE";
    static final String MODIFIED_TIME =	"MODIFIED_TIME";
    
}
