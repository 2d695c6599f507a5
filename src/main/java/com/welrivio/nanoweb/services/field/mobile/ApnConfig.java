/*
 * Maps IMSI prefixes to carrier names. The single instance loads res/apns-conf.xml from the app
 * assets once and keys each carrier by mcc followed by mnc. getOperator checks fixed 460xx
 * prefixes first, with names in Chinese when Config's language is "zh" and in English otherwise.
 * It then checks the asset map with five digits, then with six.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.welrivio.nanoweb.data.Config;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApnConfig {
	/**
	 * Created lazily by inst and never rebuilt, so a failed load leaves the map empty or partial
	 * for the life of the process.
	 */
	private static ApnConfig apnConfig = null;
	private HashMap<String, String> carrierMap = new HashMap<>();

	/**
	 * All exceptions are printed and swallowed. An AssertionError from a missing Application is
	 * not an Exception, so it leaves inst without setting apnConfig, and the next call tries
	 * again.
	 */
	ApnConfig() {
		try {
			@SuppressLint("PrivateApi")
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method getApplicationMethod = activityThreadClass.getMethod("currentApplication");
			Application mApplication = (Application) getApplicationMethod.invoke(null);
			if (mApplication == null) {
				throw new AssertionError();
			}
			Context mContext = mApplication.getApplicationContext();
			AssetManager mAssetManager = mContext.getAssets();
			Document doc;
			try (InputStream inputStream = mAssetManager.open("res/apns-conf.xml")) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
			}
			Element element = doc.getDocumentElement();
			Log.d("ApnConfig", "ApnConfig");
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					if (e.hasAttribute("carrier") && e.hasAttribute("mcc") && e.hasAttribute("mnc")) {
						// The key joins the strings with no separator, so mcc "310" and mnc "26"
						// give "31026".
						String key = e.getAttribute("mcc") + e.getAttribute("mnc");
						// For duplicate mcc+mnc pairs the first element in document order is kept.
						if (!carrierMap.containsKey(key)) {
							carrierMap.put(key, e.getAttribute("carrier"));
						}
					}
					Log.d("ApnConfig", e.getAttribute("carrier"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ApnConfig inst() {
		// This check is not synchronized, so two threads calling inst at the same time could each
		// build an instance.
		if (apnConfig == null) {
			apnConfig = new ApnConfig();
		}
		return apnConfig;
	}

	private String getOperator(String imsi) {
		// A null imsi throws NullPointerException here. Strings shorter than five characters come
		// back unchanged.
		if (imsi.length() < 5)
			return imsi;
		String op = imsi.substring(0, 5);

		String language = Config.inst().getString("language", "en");
		if (language.equals("zh")) {
			if (op.equals("46000") ||
					op.equals("46002") ||
					op.equals("46004") ||
					op.equals("46007") ||
					op.equals("46008") ||
					op.equals("46013")) {
				return "中国移动";
			} else if (op.equals("46001") ||
					op.equals("46006") ||
					op.equals("46009") ||
					op.equals("46010")) {
				return "中国联通";
			} else if (op.equals("46003") ||
					op.equals("46011") ||
					op.equals("46012")) {
				return "中国电信";
			} else if (op.substring(0, 4).equals("4602")) {
				return "中国移动";
			} else if (op.substring(0, 4).equals("4603")) {
				return "中国联通";
			} else if (op.substring(0, 4).equals("4605")) {
				return "中国电信";
			}
		} else {
			if (op.equals("46000") ||
					op.equals("46002") ||
					op.equals("46004") ||
					op.equals("46007") ||
					op.equals("46008") ||
					op.equals("46013")) {
				return "China Mobile";
			} else if (op.equals("46001") ||
					op.equals("46006") ||
					op.equals("46009") ||
					op.equals("46010")) {
				return "China Unicom";
			} else if (op.equals("46003") ||
					op.equals("46011") ||
					op.equals("46012")) {
				return "China Telecom";
			} else if (op.substring(0, 4).equals("4602")) {
				return "China Mobile";
			} else if (op.substring(0, 4).equals("4603")) {
				return "China Unicom";
			} else if (op.substring(0, 4).equals("4605")) {
				return "China Telecom";
			}
		}
		// Used for any prefix not handled above, which covers every prefix outside the listed 460
		// codes.
		String carrier = carrierMap.get(op);
		if (carrier != null)
			return carrier;
		if (imsi.length() >= 6) {
			op = imsi.substring(0, 6);
			carrier = carrierMap.get(op);
			if (carrier != null)
				return carrier;
		}
		// When neither lookup matches, op is the six-digit prefix if imsi has at least six
		// characters. For example, "123456789" with no map entry returns "123456".
		return op;
	}

	public String getCarrier(String imsi) {
		return getOperator(imsi);
	}
}
