package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts numbers to integers, accepting only values that one of the
 * entries of the given JSON object holds.
 */
public class JsonIntConverter implements Converter<Number, Integer> {
	
	private JSONObject json;
	private static final String formatString;
	static {
		// Decode the obfuscated string constant
		final String S0 = "";
		final char[] charArray = S0.toCharArray();
		for (int i = 0, length = charArray.length; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 71;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 69;
					break;
				default:
					key = 77;
					break;
			}
			charArray[i] = (char) (charArray[i] ^ key);
		}
		formatString = new String(charArray).intern();
	}
	
	public JsonIntConverter(JSONObject json) {
		this.json = json;
	}
	
	@Override
	public Number serialize(Integer source) {
		return source;
	}

	@Override
	public Integer deserialize(Number value) throws JSONException {
		for(Iterator<?> i=json.keys();i.hasNext();) {
			String key = (String)i.next();
			// If one of the entries holds the desired int return it
			if(json.getInt(key)==value.intValue()) {
				return value.intValue();
			}
		}
		// No entry holds the value
		throw new JSONException(String.format(formatString, value.intValue(), json));
	}

	@Override
	public Class<Number> serializedType() {
		return Number.class;
	}

	@Override
	public Class<Integer> valueType() {
		return Integer.class;
	}

}
