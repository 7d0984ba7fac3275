/*
 * Builds lock commands as uppercase hex strings and parses the lock's hex answers. buildFrame
 * prefixes a payload with AA00, the command code and the payload length in bytes. Each payload is
 * assembled from the raw deviceId hex, length-prefixed UTF-8 strings from str, and one- or
 * two-byte numbers from n and nn. parseAnswer reads an answer field by field according to a layout
 * string that always begins with the lock ID and a result byte. buildGenerateCustomCode separately
 * derives a time-limited numeric code from a CRC32 over lock ID, password, minutes and today's
 * date.
 */
package com.dh.bluelock.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * 门锁蓝牙协议:命令帧 AA 00 CMD LEN PAYLOAD(十六进制大写字符串)的组包与解析
 */
public class Utils {
	/**
	 * Used by debugMsg when the caller passes a null tag.
	 */
	private static final String TAG = "BlueLock";
	private static final String FRAME_HEAD = "AA00";
	private static final String CUSTOM_CODE = "0001";

	/**
	 * 应答字段类型: I 锁ID(4字节) N 1字节 W 2字节 S 长度+字符串 H 硬件版本(4字节)
	 */
	private static final String ANSWER_HEAD = "IN";

	/**
	 * Parses base-16 text, so "FF" gives 255. Non-hex text throws NumberFormatException.
	 */
	public static int hexStr2Int(String hexStr) {
		return Integer.parseInt(hexStr, 16);
	}

	public static String Int2HexStr(int value, int hexDigits) {
		// %X prints a negative int as eight-digit two's complement, and the substring keeps only
		// the low hexDigits digits. So -61 with 2 digits gives "C3", and 300 with 2 digits gives
		// "2C".
		String hexStr = String.format("%0" + hexDigits + "X", value);
		return hexStr.substring(hexStr.length() - hexDigits);
	}

	public static String getCustomCode() {
		return CUSTOM_CODE;
	}

	public static void debugMsg(String tag, int level, String msg) {
		// level is an android.util.Log priority such as Log.DEBUG.
		Log.println(level, tag == null ? TAG : tag, msg);
	}

	/**
	 * 访客密码:分钟数(4位) + CRC32(锁ID+密码+分钟数+当天日期yyyyMMdd)%1000000(6位)
	 */
	public static String buildGenerateCustomCode(String deviceId, String devicePassword, int minutes) {
		// Minutes above 9999 widen this part to five digits, which lengthens the code.
		String minutesStr = String.format(Locale.US, "%04d", minutes);
		// The date uses the device's default time zone, so the code for the same minutes changes
		// at local midnight.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		CRC32 crc = new CRC32();
		crc.update((deviceId + devicePassword + minutesStr + today).getBytes(StandardCharsets.UTF_8));
		// The CRC value is reduced to 0..999999 and zero-padded to six digits. For minutes 30 the
		// result is "0030" followed by six digits, 10 characters in all.
		return minutesStr + String.format(Locale.US, "%06d", crc.getValue() % 1000000);
	}

	private static String buildFrame(String cmd, String payload) {
		// The length byte counts payload bytes (hex characters / 2), so payloads over 255 bytes
		// wrap. buildReadLockInfoO2O("123456") gives payload "06313233343536", 7 bytes, and the
		// frame "AA00150706313233343536".
		return FRAME_HEAD + cmd + Int2HexStr(payload.length() / 2, 2) + payload;
	}

	/**
	 * The prefix is the UTF-8 byte count, not the character count. Non-ASCII bytes are negative in
	 * Java, and Int2HexStr still yields their two-digit form.
	 */
	private static String str(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder(Int2HexStr(bytes.length, 2));
		for (byte b : bytes) {
			sb.append(Int2HexStr(b, 2));
		}
		return sb.toString();
	}

	private static String n(int value) {
		return Int2HexStr(value, 2);
	}

	private static String nn(int value) {
		return Int2HexStr(value, 4);
	}

	public static String buildReadLockInfoO2O(String devicePassword) {
		return buildFrame("15", str(devicePassword));
	}

	public static String buildSetDeviceConfigO2O(String deviceId, String devicePassword,
			int autoTime, int openTime, int enable1, int enable2) {
		// deviceId goes in verbatim without a length prefix, so it must already be hex.
		// parseAnswer reads it back as 8 hex digits.
		return buildFrame("16", deviceId + str(devicePassword) + nn(autoTime) + nn(openTime) + n(enable1) + n(enable2));
	}

	public static String buildReadDeviceConfigO2O(String deviceId, String devicePassword) {
		return buildFrame("17", deviceId + str(devicePassword));
	}

	public static String buildChangePswO2O(String deviceId, String oldPassword, String newPassword) {
		return buildFrame("18", deviceId + str(oldPassword) + str(newPassword));
	}

	public static String buildModifyNameO2O(String deviceId, String devicePassword, String deviceName) {
		return buildFrame("19", deviceId + str(devicePassword) + str(deviceName));
	}

	public static String buildReadInputO2O(String deviceId, String devicePassword) {
		return buildFrame("1A", deviceId + str(devicePassword));
	}

	public static String buildOpenDeviceO2O(String deviceId, String devicePassword) {
		return buildFrame("1B", deviceId + str(devicePassword));
	}

	public static String buildCloseDeviceO2O(String deviceId, String devicePassword) {
		return buildFrame("1C", deviceId + str(devicePassword));
	}

	public static String buildOpenDeviceO2OExt(String userId, String sign) {
		// This open command carries no lock ID, only the two strings.
		return buildFrame("1E", str(userId) + str(sign));
	}

	public static String buildCloseDeviceO2OExt(String deviceId, String userId, String sign) {
		return buildFrame("1F", deviceId + str(userId) + str(sign));
	}

	public static String buildOpenCloseDevice(String sign, int type) {
		return buildFrame("21", n(type) + str(sign));
	}

	public static String buildReadPaswdAndCardKey(String deviceId, String devicePassword, int keyIndex) {
		return buildFrame("22", deviceId + str(devicePassword) + n(keyIndex));
	}

	public static String buildAddPaswdAndCardKey(String deviceId, String devicePassword, int keyType,
			String userId, String keyInfo, int year, int month, int day) {
		return buildFrame("23", deviceId + str(devicePassword) + n(keyType) + str(userId) + str(keyInfo)
				+ nn(year) + n(month) + n(day));
	}

	public static String builddeletePaswdAndCardKey(String deviceId, String devicePassword, int keyType, String userId) {
		return buildFrame("24", deviceId + str(devicePassword) + n(keyType) + str(userId));
	}

	public static String buildReadVerInfo() {
		// With an empty payload the frame is "AA007A00".
		return buildFrame("7A", "");
	}

	public static String buildReadClock(String deviceId, String devicePassword) {
		return buildFrame("7C", deviceId + str(devicePassword));
	}

	public static String buildSetClock(String deviceId, String devicePassword, int year, int month,
			int day, int hour, int minute, int second) {
		// Each field, including the year, is one byte here, so the year must fit 0–255.
		// buildAddPaswdAndCardKey sends its year as two bytes instead.
		return buildFrame("7D", deviceId + str(devicePassword) + n(year) + n(month) + n(day)
				+ n(hour) + n(minute) + n(second));
	}

	public static String buildRegistDevice(String deviceId, String devicePassword, String clientId) {
		return buildFrame("7E", deviceId + str(devicePassword) + str(clientId));
	}

	public static String buildResetDevice(String deviceId, String devicePassword) {
		return buildFrame("7F", deviceId + str(devicePassword));
	}

	public static String buildDefaultDevice(String deviceId) {
		// The empty password encodes as a single "00" length byte.
		return buildResetDevice(deviceId, "");
	}

	public static String buildConfigServe(String deviceId, String devicePassword, String ipHex, int port, String domain) {
		// ipHex is inserted verbatim, so the caller supplies the address already in hex.
		return buildFrame("02", deviceId + str(devicePassword) + ipHex + nn(port) + str(domain));
	}

	public static String buildConfigWifiSSID(String deviceId, String devicePassword, String ssid) {
		// SSID and Wi-Fi password share command 0B and differ only in the selector byte, 1 here
		// and 2 below. Configuring Wi-Fi therefore takes two frames.
		return buildFrame("0B", deviceId + str(devicePassword) + n(1) + str(ssid));
	}

	public static String buildConfigWifiPassword(String deviceId, String devicePassword, String password) {
		return buildFrame("0B", deviceId + str(devicePassword) + n(2) + str(password));
	}

	/**
	 * 按字段类型读取应答:[0]锁ID [1]结果 之后每个字段一项,数据读完即停止
	 */
	private static List<String> parseAnswer(String data, String fields) {
		List<String> dataList = new ArrayList<String>();
		String layout = ANSWER_HEAD + fields;
		int pos = 0;
		for (int i = 0; i < layout.length() && pos < data.length(); i++) {
			char kind = layout.charAt(i);
			if (kind == 'S') {
				// 'S' reads a length byte and then that many bytes as UTF-8. For "03414243" the
				// result is "ABC" and pos moves 8 characters.
				int end = pos + 2 + hexStr2Int(data.substring(pos, pos + 2)) * 2;
				byte[] bytes = new byte[(end - pos - 2) / 2];
				for (int j = 0; j < bytes.length; j++) {
					bytes[j] = (byte) hexStr2Int(data.substring(pos + 2 + j * 2, pos + 4 + j * 2));
				}
				dataList.add(new String(bytes, StandardCharsets.UTF_8));
				pos = end;
			} else if (kind == 'H') {
				dataList.add(data.substring(pos, pos + 2) + "." + data.substring(pos + 2, pos + 4) + "."
						+ data.substring(pos + 4, pos + 6) + "." + data.substring(pos + 6, pos + 8));
				pos += 8;
			} else {
				// 'I' takes 8 hex characters and 'W' takes 4. 'N' and any other letter take 2.
				int len = kind == 'I' ? 8 : (kind == 'W' ? 4 : 2);
				dataList.add(data.substring(pos, pos + len));
				pos += len;
			}
		}
		return dataList;
	}

	public static List<String> parseReadVerInfo(String data) {
		return parseAnswer(data, "HN");
	}

	public static List<String> parseReadLockInfoO2O(String data) {
		return parseAnswer(data, "N");
	}

	public static List<String> parseSetDeviceConfigO2O(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseReadDeviceConfigO2O(String data) {
		return parseAnswer(data, "WWNN");
	}

	public static List<String> parseChangePswO2O(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseModifyNameO2O(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseReadInputO2O(String data) {
		return parseAnswer(data, "N");
	}

	public static List<String> parseOpenDeviceO2O(String data) {
		return parseAnswer(data, "N");
	}

	public static List<String> parseCloseDeviceO2O(String data) {
		return parseAnswer(data, "N");
	}

	public static List<String> parseResetDevice(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseRegistDevice(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseReadPaswdAndCardKey(String data) {
		return parseAnswer(data, "NNSN");
	}

	public static List<String> parseOpenCloseDevice(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseReadClock(String data) {
		// A full clock answer yields 8 entries: lock ID, result, then six one-byte fields.
		return parseAnswer(data, "NNNNNN");
	}

	public static List<String> parseSetClock(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseConfigServe(String data) {
		return parseAnswer(data, "");
	}

	public static List<String> parseConfigWifi(String data) {
		return parseAnswer(data, "");
	}
}
