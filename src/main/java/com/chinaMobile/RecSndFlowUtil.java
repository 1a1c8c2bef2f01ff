/*
 * Measures how many TCP bytes this app's uid received and sent since the previous measurement.
 * indicatFlow reads cumulative counters from per-uid files under proc/uid_stat, falling back to
 * TrafficStats when a read fails. getFlow subtracts baselines stored through SpDataUtil and saves
 * the new totals as the next baselines. returnBefore lowers those baselines by a delta, so the
 * same bytes are counted again on the next getFlow. Both methods are synchronized on the class, so
 * one read-subtract-save sequence cannot interleave with another.
 */
package com.chinaMobile;

import android.content.Context;
import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;

public class RecSndFlowUtil {

    private static final String TAG = "RecSndFlowUtil";

    public static class RecSndFlowInfo {
        private long rcvFlow;
        private long sndFlow;

        public RecSndFlowInfo(long rcvFlow, long sndFlow) {
            this.rcvFlow = rcvFlow;
            this.sndFlow = sndFlow;
        }

        public long getRcvFlow() {
            return rcvFlow;
        }

        public long getSndFlow() {
            return sndFlow;
        }
    }

    /**
     * Example: stored baselines 1000/400 and counters 1500/700 give 500/300, and 1500/700 become
     * the new baselines.
     */
    public static synchronized RecSndFlowInfo getFlow(Context context) {
        SpDataUtil spDataUtil = SpDataUtil.instance(context);
        long beforeRcvFlow = spDataUtil.getBeforeFlowRcv();
        long beforeSndFlow = spDataUtil.getBeforeFlowSnd();
        long[] flow = indicatFlow(context);
        long rcvFlow = flow[0] - beforeRcvFlow;
        long sndFlow = flow[1] - beforeSndFlow;
        // A counter below its baseline makes that difference negative. In that case both deltas
        // fall back to the raw totals, e.g. baseline 1000 and counter 300 report 300.
        if (rcvFlow < 0 || sndFlow < 0) {
            rcvFlow = flow[0];
            sndFlow = flow[1];
        }
        spDataUtil.saveFlowRcv(flow[0]);
        spDataUtil.saveFlowSnd(flow[1]);
        // Zero or negative results are reported as 0, so callers never see a negative delta.
        if (rcvFlow <= 0) {
            rcvFlow = 0;
        }
        if (sndFlow <= 0) {
            sndFlow = 0;
        }
        return new RecSndFlowInfo(rcvFlow, sndFlow);
    }

    /**
     * Example: baseline 1500 and a returned delta of 500 set the baseline to 1000, so a later
     * counter of 1700 reports 700 instead of 200.
     */
    public static synchronized void returnBefore(Context context, RecSndFlowInfo recSndFlowInfo) {
        if (context == null || recSndFlowInfo == null) {
            return;
        }
        SpDataUtil spDataUtil = SpDataUtil.instance(context);
        long beforeRcvFlow = spDataUtil.getBeforeFlowRcv();
        long beforeSndFlow = spDataUtil.getBeforeFlowSnd();
        spDataUtil.saveFlowRcv(beforeRcvFlow - recSndFlowInfo.getRcvFlow());
        spDataUtil.saveFlowSnd(beforeSndFlow - recSndFlowInfo.getSndFlow());
    }

    /**
     * Returns a two-element array: index 0 holds received bytes and index 1 holds sent bytes, each
     * clamped at 0.
     */
    private static long[] indicatFlow(Context context) {
        long rcvByte = 0;
        long sndByte = 0;
        int uid = MobileUtil.findUID(context);
        String rcvPath = "proc/uid_stat/" + uid + "/tcp_rcv";
        String sndPath = "proc/uid_stat/" + uid + "/tcp_snd";
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(rcvPath);
            reader = new BufferedReader(fileReader, 500);
            // An empty file makes readLine return null. The resulting exception is caught like any
            // parse failure, which switches to the TrafficStats value.
            rcvByte = Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            rcvByte = getTotalRxBytes(uid);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            fileReader = new FileReader(sndPath);
            reader = new BufferedReader(fileReader, 500);
            // Unlike the received value, this line is not trimmed, so surrounding whitespace fails
            // the parse and switches to TrafficStats.
            sndByte = Long.parseLong(reader.readLine());
        } catch (Exception e) {
            sndByte = getTotalTxBytes(uid);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LogM.i(TAG, "indicate flow: " + rcvByte +"  &  " + sndByte);
        return new long[] {rcvByte < 0 ? 0 : rcvByte,sndByte < 0 ? 0 : sndByte};
    }


    public static long getTotalRxBytes(int uid){
        // TrafficStats.UNSUPPORTED is mapped to 0, so an unsupported counter reads as zero traffic
        // rather than as the sentinel.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(uid));
    }
    public static long getTotalTxBytes(int uid){
        return TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidTxBytes(uid));
    }

}
