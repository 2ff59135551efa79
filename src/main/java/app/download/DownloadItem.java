/*
 * Holds one download record and derives what the list shows from it: percent, size text and status
 * icon from status, totalSize and completedSize, and the piece data from the bitfield string.
 * toAria2Options turns the record plus AppSettings into engine option lines and fills gaps from
 * the settings. equals and hashCode compare every field through values(), so two items are equal
 * only when all columns match.
 */
package app.download;

import android.util.Base64;

import com.telrania.idm.R;

import java.util.Arrays;

import app.download.util.AppSettings;
import app.download.util.CommonUtilsKt;

/**
 * One row of DOWNLOAD_ITEM. The fields follow the columns in the order Room's code binds and reads
 * them; bitfield holds the engine's piece bitfield in Base64, then "|", then the partial pieces as
 * "piece,bytes;...".
 */
public class DownloadItem {
    public Long gid;
    public long queuePosition;
    public String url;
    public String referer;
    public String destination;
    public String fileName;
    public String filePath;
    public String fileType;
    public String suggestedName;
    public long totalSize;
    public long completedSize;
    public int connectionCount;
    public int activeConnections;
    public long elapsedTime;
    public long downloadSpeed;
    /**
     * getStatusIcon tests this against 0 to 3, and the percent and size methods test it against 3
     * (complete); any other value shows the error icon.
     */
    public int status;
    public int errorCode;
    public int numPieces;
    public String bitfield;
    public int pieceLength;
    public boolean resumable;
    public int downloadPercent;
    public String cookies;
    public long createTime;
    public long startTime;
    public long completedTime;
    /**
     * toAria2Options casts this to int before toSpeedBytes, so values beyond int range wrap.
     */
    public long speedLimit;
    public String userName;
    public String password;
    public Long expectedSize;
    public String retrySeq;
    public int peakSpeed;
    public String userAgent;
    public String checksum;
    public int downloadCategory;
    public long activeTime;
    public int downloadMethod;
    public long scheduleTime;
    public boolean scheduled;

    /**
     * The parameters follow the same column order as values(); keep the two in step when a column
     * is added.
     */
    public DownloadItem(Long gid, long queuePosition, String url, String referer, String destination,
                        String fileName, String filePath, String fileType, String suggestedName,
                        long totalSize, long completedSize, int connectionCount, int activeConnections,
                        long elapsedTime, long downloadSpeed, int status, int errorCode, int numPieces,
                        String bitfield, int pieceLength, boolean resumable, int downloadPercent,
                        String cookies, long createTime, long startTime, long completedTime,
                        long speedLimit, String userName, String password, Long expectedSize,
                        String retrySeq, int peakSpeed, String userAgent, String checksum,
                        int downloadCategory, long activeTime, int downloadMethod, long scheduleTime,
                        boolean scheduled) {
        this.gid = gid;
        this.queuePosition = queuePosition;
        this.url = url;
        this.referer = referer;
        this.destination = destination;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
        this.suggestedName = suggestedName;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.connectionCount = connectionCount;
        this.activeConnections = activeConnections;
        this.elapsedTime = elapsedTime;
        this.downloadSpeed = downloadSpeed;
        this.status = status;
        this.errorCode = errorCode;
        this.numPieces = numPieces;
        this.bitfield = bitfield;
        this.pieceLength = pieceLength;
        this.resumable = resumable;
        this.downloadPercent = downloadPercent;
        this.cookies = cookies;
        this.createTime = createTime;
        this.startTime = startTime;
        this.completedTime = completedTime;
        this.speedLimit = speedLimit;
        this.userName = userName;
        this.password = password;
        this.expectedSize = expectedSize;
        this.retrySeq = retrySeq;
        this.peakSpeed = peakSpeed;
        this.userAgent = userAgent;
        this.checksum = checksum;
        this.downloadCategory = downloadCategory;
        this.activeTime = activeTime;
        this.downloadMethod = downloadMethod;
        this.scheduleTime = scheduleTime;
        this.scheduled = scheduled;
    }

    /** The record id, or 0 before the record is stored. */
    public long getGid() {
        return gid == null ? 0 : gid;
    }

    /** The size the add screen saw, or -1 when it saw none. */
    public long getExpectedSize() {
        return expectedSize == null ? -1 : expectedSize;
    }

    public int computePercent() {
        // A complete record reports 100 whatever its sizes; otherwise integer division rounds
        // down, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25, and an unknown total (0 or less)
        // gives 0 rather than dividing by zero.
        if (status == 3) return 100;
        return totalSize > 0 ? (int) (completedSize * 100 / totalSize) : 0;
    }

    /** The percent done, or -1 while the total size is unknown. */
    public int getPercentOrUnknown() {
        // The status check comes first, so a complete record with no known total still reads 100,
        // not -1.
        return status != 3 && totalSize <= 0 ? -1 : computePercent();
    }

    public String getSizeText() {
        // Complete or unknown-total records show one size: when complete, the larger of total and
        // completed (total 0, completed 3000 shows the 3000); otherwise the bytes so far.
        if (status == 3 || totalSize <= 0) {
            return CommonUtilsKt.formatFileSize(status == 3 ? Math.max(totalSize, completedSize) : completedSize);
        }
        // In progress with a known total, e.g. 1024 of 4096 bytes, both sizes show with " / "
        // between them.
        return CommonUtilsKt.formatFileSize(completedSize) + " / " + CommonUtilsKt.formatFileSize(totalSize);
    }

    public int getStatusIcon() {
        // Status 4, and any value outside 0 to 3, falls to the error icon.
        switch (status) {
            case 0: return R.drawable.ic_download_active;
            case 1: return R.drawable.ic_download_waiting;
            case 2: return R.drawable.ic_download_paused;
            case 3: return R.drawable.ic_download_complete;
            default: return R.drawable.ic_download_error;
        }
    }

    /** The piece bitfield, most significant bit first, as the engine reported it. */
    public byte[] getDecodedData() {
        if (bitfield == null || bitfield.isEmpty()) return new byte[0];
        // Only the part before the first bar is Base64; without a bar the whole string is decoded,
        // and Base64.decode throws IllegalArgumentException on malformed text.
        int bar = bitfield.indexOf('|');
        return Base64.decode(bar < 0 ? bitfield : bitfield.substring(0, bar), Base64.NO_WRAP);
    }

    /** The partial pieces as "piece,bytes;...". */
    public String getDataSuffix() {
        // A null bitfield or one without a bar yields ""; for "<base64>|3,1024;" the result is
        // "3,1024;".
        int bar = bitfield == null ? -1 : bitfield.indexOf('|');
        return bar < 0 ? "" : bitfield.substring(bar + 1);
    }

    /** The engine's options for this download, one aria2 "key=value" a line. */
    public String toAria2Options(AppSettings settings) {
        StringBuilder options = new StringBuilder();
        // Record values win over the settings: a null destination or userAgent falls back to the
        // settings, but an empty string is not replaced, and option() then writes no line.
        option(options, "dir", destination != null ? destination : settings.getHomePath());
        option(options, "out", fileName);
        option(options, "user-agent", userAgent != null ? userAgent : settings.getUserAgent());
        option(options, "referer", referer);
        if (cookies != null && !cookies.isEmpty()) option(options, "header", "Cookie: " + cookies);
        option(options, "http-user", userName);
        option(options, "http-passwd", password);
        // The segment count from the settings is clamped to 1..16, e.g. 0 gives 1 and 32 gives 16,
        // and the same number sets both split and max-connection-per-server.
        int segments = Math.max(1, Math.min(16, settings.getSegmentCount()));
        option(options, "split", String.valueOf(segments));
        option(options, "max-connection-per-server", String.valueOf(segments));
        int limit = CommonUtilsKt.toSpeedBytes((int) speedLimit);
        // When toSpeedBytes gives 0 or less, no max-download-limit line is written.
        if (limit > 0) option(options, "max-download-limit", String.valueOf(limit));
        option(options, "checksum", checksum);
        return options.toString();
    }

    private static void option(StringBuilder options, String key, String value) {
        // Null or empty values add no line; newlines become spaces so a value cannot spill into a
        // second key line, e.g. "a\nb" is written as key=a b.
        if (value != null && !value.isEmpty()) {
            options.append(key).append('=').append(value.replace('\n', ' ')).append('\n');
        }
    }

    private Object[] values() {
        // The fields come in constructor order; equals and hashCode see only what is listed here,
        // so a field left out would not count toward equality.
        return new Object[]{gid, queuePosition, url, referer, destination, fileName, filePath,
                fileType, suggestedName, totalSize, completedSize, connectionCount, activeConnections, elapsedTime,
                downloadSpeed, status, errorCode, numPieces, bitfield, pieceLength, resumable,
                downloadPercent, cookies, createTime, startTime, completedTime, speedLimit, userName,
                password, expectedSize, retrySeq, peakSpeed, userAgent, checksum, downloadCategory,
                activeTime, downloadMethod, scheduleTime, scheduled};
    }

    @Override
    public boolean equals(Object other) {
        // Arrays.equals compares element by element with equals, so the boxed gid and expectedSize
        // compare by value and two nulls match.
        return this == other || (other instanceof DownloadItem && Arrays.equals(values(), ((DownloadItem) other).values()));
    }

    @Override
    public int hashCode() {
        // The hash follows every mutable field, so change an item only while it is not a key in a
        // hash-based set or map.
        return Arrays.hashCode(values());
    }
}
