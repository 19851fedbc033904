/*
 * Parses the text as a BigDecimal and keeps its whole part as a long. That value is printed
 * directly, or divided by 10000 to one decimal place and truncated, so 19999 gives "1.9万", not
 * "2万".
 */
package com.velrivex.youyu.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Short display of a count: below 10000 the number itself, from 10000 on in units of 万 with one
 * decimal (12345 gives "1.2万", 20000 gives "2万").
 */
public class NumberFormatUtil
{
    /**
     * @param number a count as text; null or empty gives "0", text that is not a number is
     *               returned as it is
     */
    public static String format(String number)
    {
        if (number == null || number.trim().length() == 0)
        {
            return "0";
        }
        long value;
        try
        {
            value = new BigDecimal(number.trim()).longValue();
        }
        catch (NumberFormatException e)
        {
            return number;
        }
        if (value < 10000)
        {
            return String.valueOf(value);
        }
        BigDecimal wan = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN);
        // stripTrailingZeros alone would turn 100000 (10.0) into 1E+1; toPlainString prints it as
        // "10".
        return wan.stripTrailingZeros().toPlainString() + "万";
    }
}
