package cc.ewt.shop.insthub.shop.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Labels of the order codes (status_, deliveryType_, payType_, repairStatus_), read from
 * labels.properties beside this class.
 */
public class PropertiesUtil {
	private static Properties sProperties;

	public static synchronized String getValue(String key) {
		if (sProperties == null) {
			sProperties = new Properties();
			try {
				sProperties.load(new InputStreamReader(PropertiesUtil.class.getResourceAsStream("labels.properties"), "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sProperties.getProperty(key);
	}
}
