/*
 * Helpers that hash a string with MD5 and return lowercase hex, two characters per digest byte.
 * md5 encodes the input with the platform default charset and returns null when MD5 is
 * unavailable. md5Encrypt encodes it as UTF-8 and returns an empty string on failure. md5Upper
 * uppercases the result of md5.
 */
package com.chinaMobile;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Coder {
  public final static String md5(final String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] bytes = digest.digest(s.getBytes());
      StringBuilder md5Str = new StringBuilder();
      int digestLen = bytes.length;
      for(int i =0 ;i< digestLen; i++){

        // A byte such as 0x05 gives the single character "5", so a leading "0" is added to make
        // "05" and keep the output at 32 characters.
        if(Integer.toHexString(0xFF & bytes[i]).length()==1){//遇到单字节补位
          md5Str.append("0").append(Integer.toHexString(0xFF & bytes[i]));
        }else{
          md5Str.append(Integer.toHexString(0xFF & bytes[i]));
        }
      }
      return md5Str.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**获取大写md5
   * @param s
   * @return
   */
  public final static String md5Upper(final String s) {
    return md5(s).toUpperCase();
  }
  public static String md5Encrypt(String str) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");

      md.update(str.getBytes("UTF-8"));
      byte b[] = md.digest();
      StringBuilder sb = new StringBuilder("");
      int digestLen = b.length;
      for (int i = 0; i < digestLen; i++) {

        int value = b[i];
        // Bytes are signed in Java; for example -1 becomes 255 and is written as "ff".
        if (value < 0) {
          value += 256;//由于byte范围有限，需要转为无符号int
        }
        // Values 0 to 15 print as one hex digit, so "0" is added first, e.g. 10 becomes "0a".
        if (value < 16) {
          //遇到单字节补位
          sb.append("0");
        }
        sb.append(Integer.toHexString(value));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return "";
  }

}
