/*
 * Holds static helpers that join text with ints, longs and objects. They also cover a linear range
 * mapping, a message built from a parser's position, and setting a big-text style on a
 * notification. The append methods change the caller's builder and return its whole contents, not
 * only the text just added.
 */
package app.text;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.HashMap;


import org.xmlpull.v1.XmlPullParser;

public class TextHelpers
{
  public static float mapRange(float value, float fromStart, float scale, float toStart)
  {
    // Worked example: value 5, fromStart 2, scale 10 and toStart 100 give (5 − 2) × 10 + 100 =
    // 130.
    return (value - fromStart) * scale + toStart;
  }
  
  public static String concatWithCapacity(int capacity, String text, int value)
  {
    // capacity only presizes the builder and never changes the result. A negative capacity throws
    // NegativeArraySizeException.
    return new StringBuilder(capacity).append(text).append(value).toString();
  }
  
  public static String concat(String left, String right)
  {
    // Java string concatenation writes a null operand as "null", so concat(null, "x") gives
    // "nullx". The same holds for the other concat methods.
    return left + right;
  }
  
  public static String concat3(String first, String middle, String last)
  {
    return first + middle + last;
  }
  
  public static String appendIntAndText(StringBuilder builder, int a, String b)
  {
    builder.append(a);
    builder.append(b);
    return builder.toString();
  }
  
  public static String appendTwo(StringBuilder builder, String a, String b)
  {
    builder.append(a);
    builder.append(b);
    return builder.toString();
  }
  
  public static String appendThree(StringBuilder builder, String a, String b, String c)
  {
    builder.append(a);
    builder.append(b);
    builder.append(c);
    return builder.toString();
  }
  
  public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String text)
  {
    builder.append(parser.getPositionDescription());
    builder.append(text);
    return builder.toString();
  }
  
  public static StringBuilder newBuilder(String text)
  {
    return new StringBuilder().append(text);
  }
  
  public static StringBuilder newBuilderWithInt(String a, int i, String b)
  {
    return new StringBuilder().append(a).append(i).append(b);
  }
  
  public static StringBuilder newBuilderPair(String first, String second)
  {
    return new StringBuilder().append(first).append(second);
  }
  
  public static HashMap newHashMap(Object value)
  {
    // checkNotNull throws a NullPointerException when value is null. Otherwise the method returns
    // a new, empty map every time.
    Intrinsics.checkNotNull(value);
    return new HashMap<>();
  }
  
  public static String buildFiveParts(int capacity, String part1, int part2, String part3, int part4)
  {
    return new StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4).toString();
  }
  
  public static void setBigText(String text, NotificationCompat.Builder builder)
  {
    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
    style.bigText(text);
    // setStyle replaces any style already set on the builder.
    builder.setStyle(style);
  }
  
  public static void formatFile(String prefix, File file)
  {
    String path = prefix + file;
  }
  
  public static String concatInt(String text, int a)
  {
    return text + a;
  }
  
  public static String concatIntAndText(String text, int a, String b)
  {
    return text + a + b;
  }
  
  public static String concatLong(String text, long a)
  {
    return text + a;
  }
  
  public static String concatUri(String text, Uri uri)
  {
    return text + uri;
  }
  
  public static String concatFragment(String text, Fragment fragment, String target)
  {
    // The fragment is joined through its toString.
    return text + fragment + target;
  }
  
  public static String concatObject(String text, Object data)
  {
    return text + data;
  }
}
