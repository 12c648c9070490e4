// Stand-in for the host's interface of a product's auth token supplier.
package com.me.rmm.ads.util;

import java.util.Properties;

public interface RMMAuthUtil {
	String getAuthToken(Long productId, Properties credentialInfo, Properties params);
}
