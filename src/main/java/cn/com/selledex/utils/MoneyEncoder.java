/*
 * Converts money strings between display form (with ￥, thousands commas and a dot) and unpadded or
 * padded digit strings in fen (1/100 yuan), and back. Most methods first strip ￥ and commas by
 * hand, then either pad, truncate, rescale through DecimalFormat, or insert a dot two places from
 * the end. The methods keep no state. Some chain: encodeForSwiper builds on encodeToPost,
 * getPriceFromText on decode2UnitYuan, and transferToYuan on decodeNum.
 */
package cn.com.selledex.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * 用于金额格式的转换
 */
public class MoneyEncoder {

	// 判断字符串中是否包含汉字
	public static boolean isCN(String text) {
		// The result is true when the UTF-8 byte count differs from the char count, which happens
		// as soon as any character needs more than one byte.
		try {
			if (text.getBytes("UTF-8").length != text.length()) {
				return true;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	public static String encodeToPost(String temp) {

		// Each loop removes every ￥, comma and dot in turn, leaving only digits. The result is in
		// fen only when the input has exactly two decimals. For example, ￥1,234.50 becomes 123450
		// and is then left-padded to 000000123450; input already 12 or more characters long is not
		// padded.
		int le = temp.indexOf("￥");
		while (le != -1) {
			temp = temp.substring(0, le) + temp.substring(le + 1, temp.length());
			le = temp.indexOf("￥");
		}
		le = temp.indexOf(",");
		while (le != -1) {
			temp = temp.substring(0, le) + temp.substring(le + 1, temp.length());
			le = temp.indexOf(",");
		}
		le = temp.indexOf(".");
		while (le != -1) {
			temp = temp.substring(0, le) + temp.substring(le + 1, temp.length());
			le = temp.indexOf(".");
		}
		int len = temp.length();
		String tdstr = "";
		while (len < 12)// 补位“0”
		{
			tdstr += "0";
			len += 1;
		}
		tdstr += temp;
		return tdstr;// 填位
	}

	public static String encodeForSwiper(String temp) {
		// This starts from the 12-digit form and drops leading zeros but never below three
		// characters, so 000000000050 becomes 050.
		temp = encodeToPost(temp);
		// 只有超过三位数值才删除开头的0
		int len = temp.length();
		while (len > 3 && "0".equals(temp.substring(0, 1))) {
			temp = temp.substring(1, temp.length());
			len -= 1;
		}
		return temp;
	}

	public static String CleanFormat(String al) {

		String aly = al;

		int le = aly.indexOf("￥");
		while (le != -1) {
			aly = aly.substring(0, le) + aly.substring(le + 1, aly.length());
			le = aly.indexOf("￥");
		}
		le = aly.indexOf(",");
		while (le != -1) {
			aly = aly.substring(0, le) + aly.substring(le + 1, aly.length());
			le = aly.indexOf(",");
		}

		// The loop drops a leading 0 only when the dot does not follow it directly, so 0012.50
		// becomes 12.50, while 0.50 keeps its zero.
		int cou = aly.indexOf("0");
		while (aly.indexOf(".") != cou + 1 && cou == 0) {
			aly = aly.substring(1, aly.length());
			cou = aly.indexOf("0");
		}

		return aly;
	}

	public static String EncodeFormat(String al) {
		String aly = "";
		try {

            if (al.contains("￥")) {
                al = al.replace("￥", "");
            }
            if(al.contains(",")){
				al = al.replaceAll(",","");
			}
			// The pattern groups thousands and forces two decimals, so 1234.5 gives ￥1,234.50. If
			// parsing fails, aly stays empty and only ￥ is returned.
			java.text.DecimalFormat df = new java.text.DecimalFormat(
					"##,###,###,###,##0.00");
			aly = df.format(Double.valueOf(al));
		} catch (Exception e) {

		}
		return "￥" + aly;
	}


    public static String getTotalString(String... s) {
        String aly = "";
        Double al = 0.0;
        for (String money : s) {
            // Null and blank entries are skipped. A non-numeric entry still throws
            // NumberFormatException, because nothing catches it here. For example, "1.5", "" and
            // "2" sum to 3.50.
            if (money != null && !money.trim().equals("")) {
                al += Double.valueOf(money);
            }
        }
        java.text.DecimalFormat df = new java.text.DecimalFormat("#####0.00");
        aly = df.format(al);
        return aly;
    }

    // 将以分为单位的金额字符串转为以元为单位，作为显示
    public static String getPrice(String pri) {
        String aly = "";
        try {
            java.text.DecimalFormat df = new java.text.DecimalFormat("#####0.00");
            // The fen value is divided by 100, so 12345 gives 123.45; on any parse failure the
            // result is an empty string.
            aly = df.format(Double.valueOf(pri) / 100);
        } catch (Exception e) {

        }
        return aly;
    }


    // 将带小数点的金额文本去掉小数点，保留两位小数，转为以分为单位
    public static String getPriceFromText(String pri) {
        // After padding, the integer part is joined with the first two decimals, so 12.5 becomes
        // 12.50 and then 1250, 12 becomes 1200, and 1.234 gives 123.
        pri = decode2UnitYuan(pri);
        String aly = pri.substring(0, pri.indexOf("."));
        aly += pri.substring(pri.indexOf(".") + 1, pri.indexOf(".") + 3);
        return aly;
    }

	// 将字符串的金额（以分为单位）还原
	public static String decodeFormat(String al) {
		String aly = "";
		try {
			java.text.DecimalFormat df = new java.text.DecimalFormat(
					"##,###,###,###,##0.00");
			// Same scaling as getPrice but with thousands grouping and the ￥ prefix, so 123456
			// gives ￥1,234.56 and a parse failure gives ￥ alone.
			aly = df.format(Double.valueOf(al) / 100);
		} catch (Exception e) {

		}
		return "￥" + aly;
	}

	// 补足两位小数：只有一位小数时补一个0，没有小数时补“.00”
	public static String decode2UnitYuan(String money){
		// lastIndexOf finds the dot, so 5 becomes 5.00 and 5.5 becomes 5.50, while 5.55 or longer
		// decimals stay untouched.
		int wei = money.lastIndexOf(".");
		if (wei > -1) {

			String weistr = money.substring(wei + 1);
			if (weistr.length() == 1) {
				money = money + "0";
			}

		} else {

			money = money + ".00";
		}
		return money;
	}
	// 返回最终显示的金额数值，以分为单位
	public static String decode2UnitFen(String moneyStr) {
		String moneyText = "";
		if (moneyStr == null || moneyStr.trim().length() == 0||moneyStr.equals("0")) {
			return "0";
		}
		String moneyNew="";
		if (moneyStr.contains("￥")) {
			moneyNew = moneyStr.replace("￥", "");
		} else {
			moneyNew = moneyStr;
		}
		if (moneyNew.contains(",")) {
			moneyNew = moneyNew.replace(",", "");
		}
		// The decimals are padded or cut to two and then joined to the integer part. So ￥1,234.5
		// gives 123450, 12. gives 1200, and 1.234 gives 123. Leading zeros are kept, so 0.05 gives
		// 005.
		if (moneyNew.contains(".")) {
			String qian = moneyNew.substring(0, moneyNew.indexOf("."));
			String hou = moneyNew
					.substring(moneyNew.indexOf(".") + 1, moneyNew.length());
			if (hou.length() == 0) {
				moneyText = qian + "00";
			} else if (hou.length() == 1) {
				moneyText = qian + hou + "0";
			} else {
				moneyText = qian + hou.substring(0, 2);
			}
		} else {
			moneyText = moneyNew + "00";
		}
		return moneyText;
	}

	/**
	 * 删除人民币符号
	 * 
	 * @param monyStr
	 * @return
	 */
	public static String delMRBSymbol(String monyStr) {
		if (TextUtils.isEmpty(monyStr)) {
			return "";
		}
		if (monyStr.contains("￥")) {
			return monyStr.replace("￥", "");
		}
		return monyStr;
	}

	// 金额去掉符号和逗号，并去掉小数点及其后的部分
	public static String delSymbolPoint(String mon) {
		if (TextUtils.isEmpty(mon)){
			return "";
		}
		String money = "";
		if (mon.contains("￥")) {
			money = mon.replace("￥", "");
		} else {
			money = mon;
		}
		if (money.contains(",")) {
			money = money.replace(",", "");
		}
		if (money.contains(".")) {
			// Everything from the dot on is discarded without rounding, so ￥1,234.56 gives 1234.
			money = money.substring(0, money.indexOf("."));
		}
		return money;
	}

	// 去掉开头的0后，将以分为单位的数字串转为以元为单位
	public static String transferToYuan(String mon) {
		String money = "";
		if (!TextUtils.isEmpty(mon)) {
			// Stripping leading zeros first means 000123 becomes 1.23. An all-zero string becomes
			// 0 and then 0.00. Null or empty input gives an empty string.
			String noZero = mon.replaceAll("^(0+)", "");
			money = decodeNum(noZero.equals("") ? "0" : noZero);
		}
		return money;
	}

	// 在倒数第二位前插入小数点，不足两位时补0
	public static String decodeNum(String num) {
		if (!TextUtils.isEmpty(num) && num.length() > 2) {
			// For example, 12345 gives 123.45, 50 gives 0.50 and 5 gives 0.05, while an empty
			// string falls through to the final empty return.
			return num.substring(0, num.length() - 2) + "." + num.substring(num.length() - 2, num.length());
		}
		if (num.length() == 2) {
			return "0." + num;
		}
		if (num.length() == 1) {
			return "0.0" + num;
		}
		return "";
	}

	// 去掉开头的0，全为0时返回“0”
	public static String delStartWithZero(String mon) {
		String money = "";
		if (!TextUtils.isEmpty(mon)) {
			// For example, 0050 becomes 50, 000 becomes 0, and null or empty stays an empty
			// string.
			money = mon.replaceAll("^(0+)", "");
			if (money.equals("")) {
				money = "0";
			}
		}
		return money;
	}

	// 格式化为两位小数
	public static String yuan2Fen(String mon) {
		// This only formats to two decimals without scaling, so 3 gives 3.00; non-numeric input
		// throws NumberFormatException.
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(Double.valueOf(mon));
	}
}
