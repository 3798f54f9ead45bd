/*
 * Builds a lowercase letter string from text by replacing each character above code 128 with the
 * first letter of its first pinyin reading and keeping other characters unchanged.
 */
package com.base.balibrary.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    public static String toPinyin(String word) {
        StringBuffer bf = new StringBuffer();
        char[] arr = word.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
                    // A character with no reading returns null and is dropped.
                    if (temp != null) {
                        bf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                bf.append(arr[i]);
            }
        }
        // Strips every non-word character, so spaces and punctuation vanish: "A b!" becomes "Ab".
        return bf.toString().replaceAll("\\W", "").trim();
    }
}
