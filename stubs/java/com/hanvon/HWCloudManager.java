/*
 * Stand-in for Hanvon's cloud ID-card recognition (a cloud service no registry serves). It cannot
 * read cards: it answers a JSON text computed from the picture, code "0" when the picture holds
 * something and code "1" when it is blank (one colour), with the picture's size. The text printed
 * on the card before the camera is what the host or a test puts in cardText; the answer for a
 * picture that holds something carries those fields.
 */
package com.hanvon;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HWCloudManager {
	/** The card's printed fields: name, gender, address... on the front; authority, validdate on the back. */
	public static JSONObject cardText = new JSONObject();
	private final String apikey;

	public HWCloudManager(Context context, String apikey) {
		this.apikey = apikey;
	}

	public String idCardLanguage(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		boolean blank = true;
		for (int pixel : pixels) {
			if (pixel != pixels[0]) {
				blank = false;
				break;
			}
		}
		try {
			JSONObject answer = new JSONObject().put("code", blank ? "1" : "0").put("width", width)
					.put("height", height);
			if (!blank) {
				for (Iterator<String> keys = cardText.keys(); keys.hasNext();) {
					String key = keys.next();
					answer.put(key, cardText.get(key));
				}
			}
			return answer.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
