/*
 * Carries an optional inset rectangle for a drawable between three forms: JSON, an InsetDrawable,
 * and a plain drawable. fromJson and fromDrawable build an instance whose padding is null when no
 * inset is present. applyInset and toJson treat null as no inset: they return the drawable
 * unchanged or write nothing.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class InsetPadding
{
  private static final String[] strings;
  private final Rect padding;
  private InsetPadding(Rect padding)
  {
    this.padding = padding;
  }

  private Drawable insetDrawable(Drawable drawable)
  {
    if (padding == null) {
      return drawable;
    }

    // The caller's drawable becomes the inner drawable of a new InsetDrawable that uses the four
    // stored offsets.
    return new InsetDrawable(drawable, padding.left, padding.top, padding.right, padding.bottom);
  }

  /**
   * SneakyThrows lets JSONException from put escape without being declared.
   */
  @SneakyThrows
  private void writeJson(JSONObject outputJson)
  {
    if (padding == null) {
      return;
    }
    JSONObject paddingJson = new JSONObject();
    paddingJson.put(strings[10], padding.left);
    paddingJson.put(strings[7], padding.right);
    paddingJson.put(strings[6], padding.top);
    paddingJson.put(strings[8], padding.bottom);

    outputJson.put(strings[9], paddingJson);
  }

  public void toJson(JSONObject outputJson)
  {
    writeJson(outputJson);
  }

  @SneakyThrows
  private static Rect readPadding(JSONObject inputJson) {
    if (!inputJson.has(strings[3])) {
      return null;
    }

    JSONObject paddingJson = inputJson.getJSONObject(strings[2]);
    Rect padding = new Rect();
    padding.left = paddingJson.getInt(strings[0]);
    padding.right = paddingJson.getInt(strings[1]);
    padding.top = paddingJson.getInt(strings[5]);
    padding.bottom = paddingJson.getInt(strings[4]);
    return padding;
  }

  public static InsetPadding fromJson(JSONObject inputJson) {
    return new InsetPadding(readPadding(inputJson));
  }

  /**
   * Reads the offsets through InsetDrawable.getPadding. Any other drawable type gives an instance
   * with no padding.
   */
  public static InsetPadding fromDrawable(Drawable drawable) {
    if ((drawable instanceof InsetDrawable)) {
      InsetDrawable insetDrawable = (InsetDrawable)drawable;
      Rect padding = new Rect();
      insetDrawable.getPadding(padding);
      return new InsetPadding(padding);
    }
    return new InsetPadding(null);
  }

  /**
   * Pairs with applyInset: strips one level of InsetDrawable so the inner drawable can be changed
   * and then wrapped again.
   */
  public static Drawable unwrapInset(Drawable drawable) {
    if ((drawable instanceof InsetDrawable)) {
      return ((InsetDrawable)drawable).getDrawable();
    }
    return drawable;
  }

  public Drawable applyInset(Drawable drawable) {
    return insetDrawable(drawable);
  }

  // Decodes the XOR-masked JSON keys.
  static
  {
    String[] decoded = new String[11];
    for (int index = 0; index < decoded.length; index++)
    {
      char[] chars = "".toCharArray();
      int position = 0;
      while (position < chars.length)
      {
        int mask;
        switch (position % 5) {
        case 0:  mask = 109; break;
        case 1:  mask = 73; break;
        case 2:  mask = 122; break;
        case 3:  mask = 34; break;
        default:  mask = 46;
        }
        chars[position] = ((char)(chars[position] ^ mask));
        position++;
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
