/*
 * Writes the fixed fields of a report record into a caller's StringBuffer, each field followed by
 * the separator constant. appendHeader writes 79 and then a record type. appendDeviceInfo writes
 * the time, app key, channel, device and advertising ids, package, model, SDK level, release,
 * network type, language, 910 and variant. StatsReporter calls appendHeader first, then
 * appendDeviceInfo.
 */
package com.obrivio.impl.stats;

import android.content.Context;
import android.os.Build;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.store.ConfigKey;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.util.CreativeJoiner;

public final class ReportBuilder {
    private static String separator = AdConstants.REPORT_SEPARATOR;

    public static void appendDeviceInfo(Context context, StringBuffer stringBuffer) {
        stringBuffer.append(DisplayUtils.formatTime(System.currentTimeMillis()));
        stringBuffer.append(separator);
        stringBuffer.append(PrefsStore.getAppKey(context));
        stringBuffer.append(separator);
        String channel = PrefsStore.getChannel(context);
        // A null channel becomes an empty field so later fields keep their positions. Other values
        // are appended as given, and StringBuffer writes a null String as the text null.
        if (channel == null) {
            channel = "";
        }
        stringBuffer.append(channel);
        stringBuffer.append(separator);
        stringBuffer.append(DisplayUtils.getDeviceId(context));
        stringBuffer.append(separator);
        stringBuffer.append(CreativeJoiner.getAdvertisingId(context));
        stringBuffer.append(separator);
        stringBuffer.append(CreativeJoiner.getPackageName(context));
        stringBuffer.append(separator);
        stringBuffer.append(CreativeJoiner.getModel());
        stringBuffer.append(separator);
        stringBuffer.append(Build.VERSION.SDK_INT);
        stringBuffer.append(separator);
        stringBuffer.append(Build.VERSION.RELEASE);
        stringBuffer.append(separator);
        stringBuffer.append(CreativeJoiner.getNetworkType(context));
        stringBuffer.append(separator);
        stringBuffer.append(CreativeJoiner.getLanguage());
        stringBuffer.append(separator);
        stringBuffer.append(910);
        stringBuffer.append(separator);
        stringBuffer.append(ConfigKey.variant);
        // Ends with two separators, one closing the variant field and one after an empty field, so
        // whatever is appended next starts after that empty field.
        stringBuffer.append(separator).append(separator);
    }

    public static void appendHeader(StringBuffer stringBuffer, int type) {
        // With type 4 the header is 79, separator, 4, separator.
        stringBuffer.append(79);
        stringBuffer.append(separator);
        stringBuffer.append(type);
        stringBuffer.append(separator);
    }
}
