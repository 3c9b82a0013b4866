/*
 * Decodes a Base64 string with Base64Util and turns the bytes into text using the platform default
 * charset.
 */
package com.beltavan.itlms.decode;

import com.beltavan.itlms.util.codec.Base64Util;

/***
 * 解码
 */
public class StringDecoder {
	
	// 解码的key
	public static String hexKey = "YOUR_DECODE_KEY";

	/***
	 * 解码
	 * 
	 * @param value
	 *            (BASE64编码生成的字符串)
	 * @return
	 */
	public static String decode(String value) {
		byte[] bytes = Base64Util.decode(value.getBytes(), 0);

		String str = "";
		try {
			// new String uses the platform default charset.
			str = new String(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}
}
