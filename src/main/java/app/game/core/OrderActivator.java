/*
 * Sends a form-encoded POST on its own thread, then turns the server's status code into a message
 * and the static activated flag. Callers use clearParams, addParam for each field, then start, and
 * read getResult after run has finished; params starts null, so clearParams must come first. The
 * URL comes from the MIDlet's Order-URL property, or a built-in default when the property is
 * absent.
 */
package app.game.core;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class OrderActivator implements Runnable {


	private String params;

	private int responseCode;

	/**
	 * Holds the raw response body first, then the message for the user; "1" marks a non-200 reply
	 * and "2" a failed request, both before parsing.
	 */
	private String result;

	/**
	 * Set true only for codes 1300 and 1301; every other outcome sets it false.
	 */
	public static boolean activated = false;

	public final void start() {
		new Thread(this).start();
	}

	/**
	 * Throws NumberFormatException for a non-numeric code, which sends run to its generic failure
	 * message.
	 */
	private static int parseCode(String param) {
		Integer param2Integer = Integer.valueOf(param);
		return param2Integer.intValue();
	}

	public final String getResult() {
		return result;
	}

	/**
	 * Builds name=value pairs joined by &; names and values go in as given, with no URL encoding.
	 */
	public final void addParam(String paramName, String paramValue) {
		if (!params.equals("")) {
			params = params+("&");
		}
		params = params+(paramName + "=" + paramValue);
	}

	public final void clearParams() {
		params = "";
	}

	/**
	 * Copy of the raw response, shown in the failure message when parsing throws.
	 */
	private String result2;

	/**
	 * synchronized, so two starts on one instance run one after the other.
	 */
	public final synchronized void run() {
		result = "";
		HttpConnection httpConnection = null;
		DataOutputStream outputStream = null;
		InputStream inputStream = null;

		try {
			// The MIDlet's Order-URL property, when it is set, names the billing server.
			String strUrl = game.GameMidlet.instance.getAppProperty("Order-URL");
			if (strUrl == null) {
				strUrl = "http://10.0.0.172:80/bizcontrol/OrderSingleGame";
			}

			httpConnection = (HttpConnection) Connector.open(strUrl);
			httpConnection.setRequestMethod(HttpConnection.POST);
			httpConnection.setRequestProperty("X-Online-Host", "gmp.i139.cn");
			httpConnection.setRequestProperty("Accept", "*/*");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// 设置请求Body
			byte[] data = params.toString().getBytes();
			// Content-Length is the byte count of the encoded body, not the character count.
			httpConnection.setRequestProperty("Content-Length", Integer
					.toString(data.length));
			outputStream = httpConnection.openDataOutputStream();
			outputStream.write(data);
			outputStream.close();

			// 获取返回的码
			responseCode = httpConnection.getResponseCode();

			// 获取网络传过来的字节流
			if (responseCode == HttpConnection.HTTP_OK) {
				inputStream = httpConnection.openInputStream();
				// 获得内容长度
				int len = (int) httpConnection.getLength();

				// With no length header getLength returns -1 and result stays empty; otherwise the
				// body comes from a single read into a buffer of that length.
				if (len > 0) {
					byte[] raw = new byte[len];
					// 读取响应回来的数据
					inputStream.read(raw);
					result = new String(raw);
				}
			} else {
				result = "1";// 连接失败
			}

		} catch (Exception e) {
			responseCode = -1;
			result = "2";
		} finally {
			try {
				if (httpConnection != null)
					httpConnection.close();
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ex) {
			}
		}
		result2 = result;// 保存原始响应

		try {
			// Expects text like status=1300 ended by \r: the code is what lies between status= and
			// \r. For "1" or "2" the substring calls throw, and the catch reports the raw response
			// instead.
			int index = result.indexOf("hRet=");
			result.substring("hRet=".length() + index);

			index = result.indexOf("status=");
			String rest = result.substring("status=".length() + index);

			index = rest.indexOf("\r");
			String returnCode = rest.substring(0, index);
			returnCode = returnCode.trim();
			if (returnCode.trim().equals("1300")) {
				activated = true;
				result = "激活成功,本次操作扣费0元";
			} else if (returnCode.trim().equals("1301")) {
				activated = true;
				result = "激活成功,本次操作未扣费";
			} else if (returnCode.trim().equals("1312")) {
				activated = false;
				result = "非套餐用户，请先订购套餐";
			} else if (returnCode.trim().equals("1316")) {
				activated = false;
				result = "请确认您已经定购了包月套餐。状态码：1316";
			} else if (returnCode.trim().equals("115")) {
				activated = false;
				result = "您还没有订购本业务，请先订购。状态码：115";
			} else if (returnCode.trim().equals("118")) {
				activated = false;
				result = "您已经订购本业务。状态码：118";
			} else if (returnCode.trim().equals("139")) {
				activated = false;
				result = "您的手机号码无法使用本业务。状态码：139";
			} else if (returnCode.trim().equals("140")) {
				activated = false;
				result = "您没有点播本业务。状态码：140";
			} else if (returnCode.trim().equals("141")) {
				activated = false;
				result = "您的手机号码无法使用本业务。状态码：141";
			} else if (returnCode.trim().equals("1832")) {
				activated = false;
				result = "此业务未上线，敬请期待。状态码：1832";
			} else if (returnCode.trim().equals("1836")) {
				activated = false;
				result = "此业务待测试。状态码：1836";
			} else if (returnCode.trim().equals("1874")) {
				activated = false;
				result = "您的手机号码无法使用本业务。状态码：1874";
			} else if (returnCode.trim().equals("1875")) {
				activated = false;
				result = "无法获取您的手机号请稍候再试。状态码：1875";
			} else if (returnCode.trim().equals("1877")) {
				activated = false;
				result = "请使用手机访问。状态码：1877";
			} else if (parseCode(returnCode) >= 9000) {
				activated = false;
				result = "系统繁忙，请您稍后再试。状态码："
						+ parseCode(returnCode);
			} else {
				activated = false;
				result = "激活失败,状态码：" + returnCode + "，请返回重试";
			}
		} catch (Exception e) {
			activated = false;
			result = "激活失败，状态码：" + result2 + ",请返回重试";
		}

	}
}
