/*
 * Sends one named value with a timestamp as a type-4 report: header and device fields from
 * ReportBuilder, then name, value and time joined by their separators. The record is URL-encoded,
 * encrypted with Cipher, encoded by DisplayUtils and handed to ReportSender.send with STATS_URL;
 * any Exception is printed and the call returns normally.
 */
package com.obrivio.impl.stats;

import android.content.Context;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.stats.crypto.Cipher;
import com.obrivio.impl.net.ReportSender;
import com.obrivio.impl.store.DisplayUtils;

import java.net.URLEncoder;

public final class StatsReporter {
    private static String reportUrl;

    static {
        reportUrl = AdConstants.STATS_URL;
    }

    public static void report(Context context, String name, String value, long time) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            ReportBuilder.appendHeader(stringBuffer, 4);
            ReportBuilder.appendDeviceInfo(context, stringBuffer);
            stringBuffer.append(name).append(AdConstants.STATS_NAME_SEPARATOR).append(value).append(AdConstants.STATS_VALUE_SEPARATOR).append(time);
            String record = stringBuffer.toString();
            String payload = DisplayUtils.encode(Cipher.encrypt(URLEncoder.encode(record, AdConstants.STATS_CHARSET), AdConstants.STATS_CIPHER_KEY).getBytes());
            new ReportSender().send(reportUrl, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
