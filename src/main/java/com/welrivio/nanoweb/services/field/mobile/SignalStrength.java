/*
 * Reports mobile signal strength in dBm as a smoothed value. getMobileDbm reads one reading from
 * TelephonyManager.getAllCellInfo, preferring LTE, then CDMA, WCDMA or TD-SCDMA, then GSM, and
 * returns -2000 when nothing is found. test adds that reading to a shared static sample list of at
 * most 20 entries. query calls test and then averages the list, all under the list's lock.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Service;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrivio.nanoweb.services.IQuery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SignalStrength implements IQuery {
	static private boolean testing = false;
	/**
	 * Doubles as the lock for test and query, so a slow cell-info read in test makes concurrent
	 * queries wait.
	 */
	static private ArrayList<Integer> values = new ArrayList<>();
	static private long lastTest;

	@Override
	public Object query(String field) {
		test();
		synchronized (values) {
			if (values.size() >= 1) {
				int total = 0;
				int min = values.get(0);
				int max = values.get(0);
				for (int v : values) {
					if (min > v)
						min = v;
					if (max < v)
						max = v;
					total += v;
				}
				// With more than two samples one minimum and one maximum are dropped. For example,
				// [-90, -85, -100, -95] gives (-370 + 100 + 85) / 2 = -92, since integer division
				// truncates toward zero.
				if (values.size() > 2)
					return (total - min - max) / (values.size() - 2);
				else
					return total / values.size();
			}
			// Returned when no reading has ever been recorded.
			return -200;
		}
	}

	static public Integer getMobileDbm() {
		// -2000 marks "no reading". Each stage below runs only while dBm still holds it.
		Integer dBm = -2000;
		Application mApplication = null;
		try {
			@SuppressLint("PrivateApi")
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method getApplicationMethod = activityThreadClass.getMethod("currentApplication");
			mApplication = (Application) getApplicationMethod.invoke(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (mApplication == null) {
			throw new AssertionError();
		}

		try {
			TelephonyManager tm = (TelephonyManager) mApplication.getSystemService(Service.TELEPHONY_SERVICE);
			List<CellInfo> cellInfoList = tm.getAllCellInfo();
			// A null list, or an API level below JELLY_BEAN_MR1, skips every stage and returns
			// -2000.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfoList != null) {
				for (CellInfo cellInfo : cellInfoList) {
					if (cellInfo instanceof CellInfoLte) {
						// Code for 4G
						CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
						dBm = cellSignalStrengthLte.getDbm();
						Log.e("getMobileDbm", "cellSignalStrengthLte: " + cellSignalStrengthLte.getDbm());
						break;
					}
				}
				if (dBm == -2000) {
					// Takes whichever of CDMA, WCDMA or TD-SCDMA appears first in the list, not
					// the strongest one.
					for (CellInfo cellInfo : cellInfoList) {
						if (cellInfo instanceof CellInfoCdma) {
							// Code for 3G
							CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
							dBm = cellSignalStrengthCdma.getCdmaDbm();
							Log.e("getMobileDbm", "cellSignalStrengthCdma: " + cellSignalStrengthCdma.toString());
							break;
						} else if (cellInfo instanceof CellInfoWcdma) {
							CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
							dBm = cellSignalStrengthWcdma.getDbm();
							Log.e("getMobileDbm", "cellSignalStrengthWcdma: " + cellSignalStrengthWcdma.toString());
							break;
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma) {
							CellSignalStrengthTdscdma cellSignalStrengthTdscdma = ((CellInfoTdscdma) cellInfo).getCellSignalStrength();
							dBm = cellSignalStrengthTdscdma.getDbm();
							Log.e("getMobileDbm", "cellSignalStrengthWcdma: " + cellSignalStrengthTdscdma.toString());
							break;
						}
					}
				}
				if (dBm == -2000) {
					for (CellInfo cellInfo : cellInfoList) {
						if (cellInfo instanceof CellInfoGsm) {
							// Code for 2G
							CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
							dBm = cellSignalStrengthGsm.getDbm();
							Log.e("getMobileDbm", "cellSignalStrengthGsm: " + cellSignalStrengthGsm.toString());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dBm;
	}

	/**
	 * Twice this value, 20, is both the cap on copies added per call and the maximum length of
	 * values.
	 */
	final static int VALUE_TEST_COUNT = 10;
	public static void startTest() {
	}
	/**
	 * Adds one copy of the new reading per whole second since the last reading, capped at 20.
	 * Example: a call 3.5 s after the previous one adds 3 copies. A call within 1 s adds none but
	 * still moves lastTest. A call without a reading changes nothing.
	 */
	public static void test() {
		synchronized (values) {
			// An AssertionError from a missing Application escapes here and also out of query.
			int dbm = getMobileDbm();
			if (dbm == -2000)
				return;
			long test = System.currentTimeMillis();
			if (values.size() > 0) {
				// Whole seconds are truncated, so calls made less than a second apart add nothing.
				int t = (int)((test - lastTest) / 1000);
				for (int i = 0; i < t && i < VALUE_TEST_COUNT*2; i++)
					values.add(dbm);
			} else {
				values.add(dbm);
			}
			lastTest = test;
			// The oldest samples are dropped first. For example, 18 samples plus 5 new copies
			// gives 23, and the first 3 are removed.
			while (values.size() > VALUE_TEST_COUNT*2)
				values.remove(0);
		}
	}
}
