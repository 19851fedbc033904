/*
 * Turns a whole number of seconds into minutes and seconds written as mm'ss'', padding each part
 * to at least two digits.
 */
package com.velrivex.youyu.app.publishimage.duration;

public class DurationFormatter {
    /**
     * 将秒数格式化为 mm'ss''
     */
    public static String formatDuration(int duration) {
        // Splits seconds into whole minutes and the remainder: 125 gives 2 and 5, which format as
        // "02'05''".
        int mainText = duration / 60;
        int viceText = duration % 60;
        String tempStr = "";
        // Zero minutes gives "00'", one to nine minutes get a leading zero, and ten or more are
        // written as they are, so 600 seconds gives "10'00''".
        if (mainText <= 0) {
            tempStr = "00" + "'";
        } else if (mainText < 10) {
            tempStr = "0" + mainText + "'";
        } else {
            tempStr = mainText + "'";
        }

        // Seconds under 10 are padded the same way, so the seconds part is always two digits for
        // input of 0 or more.
        if (viceText < 10) {
            tempStr += "0" + viceText + "''";
        } else {
            tempStr += viceText + "''";
        }
        return tempStr;
    }
}
