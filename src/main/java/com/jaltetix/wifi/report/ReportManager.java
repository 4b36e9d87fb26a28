/*
 * Builds user-behaviour event records stamped with time, device id, channel, network type,
 * operator and emulator flag, and uploads them. reportEvent wraps one record in a list.
 * reportEvents serializes that list to a JSON array, gzips it and Base64-encodes it, then hands
 * the string to RequestManager. onAdsEvent packs slot code, action and action name into the
 * properties map of one fixed event name and calls reportEvent. The only state kept is the lazily
 * created singleton.
 */
package com.jaltetix.wifi.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.DeviceInfoManager;
import com.jaltetix.wifi.manager.RequestManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;

public class ReportManager {
    private static final String logTag = "QXReportManager";
    private static ReportManager instance;

    /**
     * One uploaded event record; Gson uses these field names as the JSON keys, so renaming a field
     * changes the upload format.
     */
    private class ReportEvent {

        /**
         * Milliseconds since the epoch, taken when the record is built.
         */
        private long time = 0;
        private String uuid = null;
        private String app = "";
        private String channel = "";//渠道
        @Nonnull
        private String did = "";//device id
        private String cid = "";//ChannelId
        private String net = "";//网络环境
        private String op = "";//运营商
        private int isEmu = 0;//是否模拟器：0-否；1-是
        private String event = "";//事件名
        /**
         * Stays null when no properties are given, and Gson leaves null fields out of its output
         * by default.
         */
        private String value = null;//非必传

        public String getApp() {
            return app;
        }

        public String getChannel() {
            return channel;
        }

        public String getCid() {
            return cid;
        }

        @Nonnull
        public String getDid() {
            return did;
        }

        public String getEvent() {
            return event;
        }

        public int getIsEmu() {
            return isEmu;
        }

        public String getNet() {
            return net;
        }

        public String getOp() {
            return op;
        }

        public long getTime() {
            return time;
        }

        public String getUuid() {
            return uuid;
        }

        public String getValue() {
            return value;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setDid(@Nonnull String did) {
            this.did = did;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setIsEmu(int isEmu) {
            this.isEmu = isEmu;
        }

        public void setNet(String net) {
            this.net = net;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public String toString() {
            // Only used for logging; its keys such as "t" and "isemu" differ from the serialized
            // JSON keys.
            return "ReportEvent{" +
                    "t=" + time +
                    ", uuid='" + uuid + '\'' +
                    ", app='" + app + '\'' +
                    ", channel='" + channel + '\'' +
                    ", did='" + did + '\'' +
                    ", cid='" + cid + '\'' +
                    ", net='" + net + '\'' +
                    ", op='" + op + '\'' +
                    ", isemu=" + isEmu +
                    ", event='" + event + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    private ReportEvent buildEventData(String eventId, HashMap<String, String> properties) {
        ReportEvent data = new ReportEvent();
        data.setTime(System.currentTimeMillis());
        // uuid and did are both filled from the same getUuid() call result.
        data.setUuid(DeviceInfoManager.getInstance().getUuid());
        data.setApp("cn.smarthelper.wifi");
        data.setChannel(QXApplication.getInstance().getChannel());
        data.setDid(DeviceInfoManager.getInstance().getUuid());
        data.setCid("");
        data.setNet(CommonUtils.getNetworkTypeName(QXApplication.getInstance()));
        data.setOp(DeviceInfoManager.getInstance().getOperator(QXApplication.getInstance()));
        // The emulator check is stored as an int: 1 when it returns true, 0 otherwise.
        data.setIsEmu(DeviceInfoManager.getInstance().isEmulator(QXApplication.getInstance()) ? 1 : 0);
        data.setEvent(eventId);
        if (null != properties && !properties.isEmpty()) {
            Gson gson = new Gson();
            // The properties map becomes a JSON string; for example {slotCode=a1} becomes
            // "{\"slotCode\":\"a1\"}".
            data.setValue(gson.toJson(properties));
        }
        Logger.d(logTag, "creatEventReportData() data = " + data.toString());
        return data;
    }

    public static ReportManager getInstance() {
        if (null == instance) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * gzip压缩并base64编码，空字符串原样返回
     */
    private static String gzipBase64(String data) {

        // Both null and "" are returned as they are, without being compressed.
        if (TextUtils.isEmpty(data)) {
            return data;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
            // getBytes() uses the platform default charset.
            ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes());

            byte[] buffer = new byte[1024];
            int len = 0;
            // The input is copied into the gzip stream in chunks of up to 1024 bytes.
            while ((len = bis.read(buffer)) != -1) {
                gzipOutputStream.write(buffer, 0, len);
            }
            gzipOutputStream.flush();
            // Closing writes the gzip trailer; without it, toByteArray would hold an incomplete
            // gzip stream.
            gzipOutputStream.close();
        } catch (IOException e) {
            // 压缩失败时编码已写入的部分
        }
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }


    /**
     * 用户行为上报，列表为空时返回false
     */
    private boolean reportEvents(Context context, ArrayList<ReportEvent> eventDataList) {
        if (null == eventDataList || eventDataList.size() < 1) {
            return false;
        }
        // The whole list is serialized as a single JSON array before compression.
        String dataListStr = new Gson().toJson(eventDataList);
        dataListStr = gzipBase64(dataListStr);// 压缩
        Logger.d(logTag, "reportEvent() dataListStr = " + dataListStr);
        RequestManager requestManager = new RequestManager();
        // The compressed string is handed to uploadEventData together with a null third argument.
        requestManager.uploadEventData(context, dataListStr, null);
        // true only means the upload was handed off; it does not report whether the upload
        // succeeded.
        return true;
    }

    public void initialize(Context context) {
    }

    public void onAdsEvent(Context context,String slotCode,String action,String actionName)
    {
        Logger.d(logTag,"onChuanShanJiaAdsEvent() soltCode = "+slotCode+
                ",action = " + action +
                ",actionName = "+ actionName);
        // Ad events with no slot code are dropped; action and actionName are stored as given, even
        // if null.
        if(TextUtils.isEmpty(slotCode))
            return ;
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("slotCode",slotCode);
        map.put("action",action);
        map.put("actionName",actionName);
        reportEvent(context,"appChuanShanJiaAdsEvent",map);
    }

    /**
     * Returns false for a null or empty event name; otherwise it returns the result of
     * reportEvents for a one-item list.
     */
    public boolean reportEvent(Context context,String eventName, HashMap<String, String> eventValue) {
        if(TextUtils.isEmpty(eventName))
            return false;

        ArrayList<ReportEvent> list = new ArrayList<ReportEvent>();
        // eventValue may be null or empty; the record then has no value field.
        list.add(buildEventData(eventName,eventValue));
        Logger.d(logTag,"onEvent() event = " + eventName + ",eventValue = " + String.valueOf(eventValue));

        return reportEvents(context,list);
    }


}
