/*
 * Encodes bytes into Base64 characters and decodes them back, using either the standard alphabet
 * (A–Z, a–z, 0–9, '+', '/') built once in the static initializer or a table the caller supplies.
 * Every convenience overload funnels into the four-argument encode or decode, which turn each
 * three bytes into four characters and use '=' padding. encodeLines splits the encoded text into
 * lines ended by the platform line separator, and decodeLines strips whitespace so that such text
 * can be decoded again.
 */
package elmero.util;

public class Base64Coder {
   /**
    * Read once from the line.separator system property and used by the one-argument encodeLines.
    */
   private static final String lineSeparator;
   private static char[] encodeTable;
   private static byte[] decodeTable;

   private Base64Coder() {
   }

   public static String encodeString(String s) {
      // getBytes and new String use the platform default charset, so the exact characters produced
      // depend on it.
      return new String(encode(s.getBytes()));
   }

   public static String encodeString(String s, char[] map) {
      return new String(encode(s.getBytes(), map));
   }

   public static String encodeLines(byte[] in) {
      return encodeLines(in, 0, in.length, 76, lineSeparator);
   }

   public static String encodeLines(byte[] in, int iOff, int iLen, int lineLen, String lineSeparator) {
      // Bytes per output line, since four characters carry three bytes: the default 76-character
      // line holds 57 bytes, and any lineLen below 2 gives zero or less and is rejected.
      int blockLen = lineLen * 3 / 4;
      if(blockLen <= 0) {
         throw new IllegalArgumentException();
      } else {
         // Rounds up, so 58 bytes in 57-byte blocks make two lines; every line, the last one
         // included, ends with the separator, and empty input gives an empty string.
         int lines = (iLen + blockLen - 1) / blockLen;
         int bufLen = (iLen + 2) / 3 * 4 + lines * lineSeparator.length();
         StringBuilder buf = new StringBuilder(bufLen);
         int ip = 0;

         while(ip < iLen) {
            int l = Math.min(iLen - ip, blockLen);
            buf.append(encode(in, iOff + ip, l));
            buf.append(lineSeparator);
            ip += l;
         }

         return buf.toString();
      }
   }

   public static char[] encode(byte[] in, char[] map) {
      return encode(in, 0, in.length, map);
   }

   public static char[] encode(byte[] in) {
      return encode(in, 0, in.length);
   }

   public static char[] encode(byte[] in, int iLen) {
      return encode(in, 0, iLen);
   }

   public static char[] encode(byte[] in, int iOff, int iLen) {
      return encode(in, iOff, iLen, encodeTable);
   }

   public static char[] encode(byte[] in, int iOff, int iLen, char[] map) {
      // oDataLen counts the characters that carry data and oLen the padded length: 1 byte gives 2
      // and 4, so two '='; 2 bytes give 3 and 4, so one '='.
      int oDataLen = (iLen * 4 + 2) / 3;
      int oLen = (iLen + 2) / 3 * 4;
      char[] out = new char[oLen];
      int ip = iOff;
      int iEnd = iOff + iLen;
      int op = 0;

      while(ip < iEnd) {
         int i0 = in[ip++] & 255;
         // Missing bytes in the last group read as zero, and the output positions they would fill
         // are replaced with '=' below.
         int i1 = ip < iEnd?in[ip++] & 255:0;
         int i2 = ip < iEnd?in[ip++] & 255:0;
         int o0 = i0 >>> 2;
         int o1 = (i0 & 3) << 4 | i1 >>> 4;
         int o2 = (i1 & 15) << 2 | i2 >>> 6;
         int o3 = i2 & 63;
         out[op++] = map[o0];
         out[op++] = map[o1];
         out[op] = op < oDataLen?map[o2]:'=';
         op++;
         out[op] = op < oDataLen?map[o3]:'=';
         op++;
      }

      return out;
   }

   public static String decodeString(String s, byte[] map) {
      return new String(decode(s, map));
   }

   public static String decodeString(String s) {
      return new String(decode(s));
   }

   public static byte[] decodeLines(String s) {
      char[] buf = new char[s.length()];
      int p = 0;

      for(int ip = 0; ip < s.length(); ++ip) {
         char c = s.charAt(ip);
         // Drops space, carriage return, line feed and tab so that output from encodeLines
         // decodes; any other character stays and is checked by decode.
         if(c != 32 && c != 13 && c != 10 && c != 9) {
            buf[p++] = c;
         }
      }

      return decode(buf, 0, p);
   }

   public static byte[] decode(String s, byte[] map) {
      return decode(s.toCharArray(), map);
   }

   public static byte[] decode(String s) {
      return decode(s.toCharArray());
   }

   public static byte[] decode(char[] in, byte[] map) {
      return decode(in, 0, in.length, map);
   }

   public static byte[] decode(char[] in) {
      return decode(in, 0, in.length);
   }

   public static byte[] decode(char[] in, int iOff, int iLen) {
      return decode(in, iOff, iLen, decodeTable);
   }

   public static byte[] decode(char[] in, int iOff, int iLen, byte[] map) {
      // Input must already be padded to whole four-character groups, so unpadded Base64 is
      // rejected here.
      if(iLen % 4 != 0) {
         throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
      } else {
         int oLen;
         // strip trailing padding
         for(oLen = iLen; oLen > 0 && in[iOff + oLen - 1] == 61; --oLen) {
            ;
         }

         // After the trailing '=' are stripped, each remaining character carries 6 bits: "QQ=="
         // leaves oLen 2 and oLen1 = 2*3/4 = 1 byte.
         int oLen1 = oLen * 3 / 4;
         byte[] out = new byte[oLen1];
         int ip = iOff;
         int iEnd = iOff + oLen;
         int op = 0;

         while(ip < iEnd) {
            char i0 = in[ip++];
            char i1 = in[ip++];
            // A short last group is filled with 'A', which maps to zero, and the op < oLen1 checks
            // below drop the extra bytes it would add.
            char i2 = ip < iEnd?in[ip++]:'A';
            char i3 = ip < iEnd?in[ip++]:'A';
            // Characters above 127 would index past a 128-entry table, so they are rejected before
            // lookup; a custom map needs at least 128 entries.
            if(i0 <= 127 && i1 <= 127 && i2 <= 127 && i3 <= 127) {
               byte b0 = map[i0];
               byte b1 = map[i1];
               byte b2 = map[i2];
               byte b3 = map[i3];
               // Entries of -1 in the table mark characters outside the alphabet.
               if(b0 >= 0 && b1 >= 0 && b2 >= 0 && b3 >= 0) {
                  int o0 = b0 << 2 | b1 >>> 4;
                  int o1 = (b1 & 15) << 4 | b2 >>> 2;
                  int o2 = (b2 & 3) << 6 | b3;
                  out[op++] = (byte)o0;
                  if(op < oLen1) {
                     out[op++] = (byte)o1;
                  }

                  if(op < oLen1) {
                     out[op++] = (byte)o2;
                  }
               } else {
                  throw new IllegalArgumentException("Illegal character in Base64 encoded data.b0=" + b0 + ",b1=" + b1 + ",b2=" + b2 + ",b3=" + b3);
               }
            } else {
               throw new IllegalArgumentException("Illegal character in Base64 encoded data.i1=" + (int)i1 + ",i2=" + (int)i2 + ",i3=" + (int)i3);
            }
         }

         return out;
      }
   }

   static {
      lineSeparator = System.getProperty("line.separator");
      encodeTable = new char[64];
      // Fills indices 0–25 with 'A'–'Z', 26–51 with 'a'–'z', 52–61 with '0'–'9', and 62 and 63
      // with '+' and '/'.
      char c = 65;

      char index;
      for(index = 0; c <= 90; ++index) {
         encodeTable[index] = c;
         c = (char)(c + 1);
      }

      for(c = 97; c <= 122; ++index) {
         encodeTable[index] = c;
         c = (char)(c + 1);
      }

      for(c = 48; c <= 57; ++index) {
         encodeTable[index] = c;
         c = (char)(c + 1);
      }

      encodeTable[index++] = 43;
      encodeTable[index] = 47;
      decodeTable = new byte[128];

      int idx;
      // Every character starts out invalid (-1), and then each alphabet character gets its index,
      // which makes decodeTable the inverse of encodeTable.
      for(idx = 0; idx < decodeTable.length; ++idx) {
         decodeTable[idx] = -1;
      }

      for(idx = 0; idx < 64; ++idx) {
         decodeTable[encodeTable[idx]] = (byte)idx;
      }

   }
}
