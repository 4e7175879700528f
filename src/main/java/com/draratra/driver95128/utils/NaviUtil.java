package com.draratra.driver95128.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formatting for the navigation panel.
 */
public class NaviUtil {

    /**
     * A distance in metres as shown for the current step: under 1000 m in whole metres ("850米"),
     * otherwise in kilometres with one decimal ("1.5公里").
     */
    public static String formatKM(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        // HALF_UP to one decimal: 1450 gives "1.5公里", 1449 gives "1.4公里", 1000 gives "1.0公里".
        // toPlainString never uses exponent notation.
        BigDecimal km = BigDecimal.valueOf(meters).divide(BigDecimal.valueOf(1000), 1, RoundingMode.HALF_UP);
        return km.toPlainString() + "公里";
    }
}
