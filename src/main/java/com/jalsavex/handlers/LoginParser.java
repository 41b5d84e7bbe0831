/*
 * Holds one process-wide login session and fills it from server replies. parse accepts either a
 * "header;" string of key=value pairs or a JSON body. For JSON it reads code and msg, then passes
 * the data object's client, server and app sections to three private steps in that order. The
 * client step updates credentials and sets sleepTimeL from the token's expiry. The server step
 * rebuilds the host list and writes it to files, and the app step replaces stored tag values
 * through DBMgr. initHost sets initHostNum, which splits configured hosts at the front of the list
 * from learned hosts after them.
 */
package com.jalsavex.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.jalsavex.BuildConfig;
import com.jalsavex.db.cls.DBMgr;
import com.jalsavex.db.datas.ExData;
import com.jalsavex.db.datas.Info;
import com.jalsavex.utils.DataUtils;
import com.jalsavex.utils.JsonHelper;
import com.jalsavex.utils.LibUtils;
import com.jalsavex.utils.MLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.query.Query;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LoginParser {

    private static final String TAG = LoginParser.class.getSimpleName();
    /**
     * volatile so the double-checked locking in Ins() never hands out a partly built instance.
     */
    private static volatile LoginParser loginParser;
    /**
     * Stays -1 when parsing fails or before any parse; isLoginOK treats 0 as success.
     */
    private int code = -1;
    private String tokenStr = null;
    private String clientPsStr = null;
    private String clientIdStr = null;

    private String sak = "";
    private String addrStr = "";
    private String ipStr = "";

    private String appSNStr = "";
    private String appKeyStr = "";
    private String appIDStr = "";
    private String confNameStr = "";

    private String apiStr = "";
    private String msgStr = "";

    private int expireDays = 0;
    /**
     * Delay in milliseconds set by parse: 10 s after errors, 5 min when the token time can't be
     * checked, 0 when the token has already expired.
     */
    private long sleepTimeL;
    /**
     * The first initHostNum entries come from initHost's configured list; later entries are
     * learned from the cache file or the server.
     */
    private List<String> hosts = new ArrayList<>();
    private String initKeyStr;
    private long prevParseTimeStamp;

    /**
     * SimpleDateFormat is not thread-safe; it is used here only to format log lines.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private AtomicBoolean initFlag = new AtomicBoolean(false);

    /**
     * Both indices may run past the list; the getters wrap them back into range and store the
     * corrected value.
     */
    private AtomicInteger apiHostIndex = new AtomicInteger(0);
    private AtomicInteger dataHostIndex = new AtomicInteger(0);
    private int initHostNum = 0;

    private StringBuilder apiHostBuilder = new StringBuilder();

    private LoginParser() {
    }

    public static LoginParser Ins() {
        if (loginParser == null) {
            synchronized (LoginParser.class) {
                if (loginParser == null) {
                    loginParser = new LoginParser();
                }
            }
        }
        return loginParser;
    }

    /**
     * After release the fields are null, so methods on the old reference such as isInited throw
     * NullPointerException; Ins() builds a fresh instance.
     */
    public void release() {
        initFlag = null;
        apiHostIndex = null;
        dataHostIndex = null;
        apiHostBuilder = null;

        sdf = null;

        if (hosts != null) {
            hosts.clear();
            hosts = null;
        }
        loginParser = null;
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    public void parse(Context ctx, String data, List<String> tags, List<String> counts) {
        // A null context or empty reply counts as failure, with a retry after 10 s.
        if (ctx == null || TextUtils.isEmpty(data)) {
            code = -1;
            sleepTimeL = 10 * 1000;
            return;
        }

        // For "header;Token=t;Userid=5;Userpwd=9" the three fields become t, 5 and 9. code still
        // stays -1 and the sleep 10 s. A value is cut at its second "=", so "Token=a=b" gives "a",
        // and "Token=" is skipped.
        if (data.startsWith("header;")) {
            code = -1;
            sleepTimeL = 10 * 1000;
            String[] dataStrArr = data.split(";");
            int lenth = dataStrArr == null ? 0 : dataStrArr.length;

            String keyStr, valueStr;

            // Starts at 1 to skip the "header" marker; keys other than the three below are
            // ignored.
            for (int i = 1; i < lenth; i++) {
                data = dataStrArr[i];
                if (TextUtils.isEmpty(data)) {
                    continue;
                }

                String[] pairStrArr = data.split("=");
                int pairLenth = pairStrArr == null ? 0 : pairStrArr.length;
                keyStr = "";
                valueStr = "";

                if (pairLenth >= 2) {
                    keyStr = pairStrArr[0];
                    valueStr = pairStrArr[1];
                }

                if (TextUtils.isEmpty(keyStr) || TextUtils.isEmpty(valueStr)) {
                    continue;
                }

                switch (keyStr) {
                    case "Token": {
                        tokenStr = valueStr;
                        break;
                    }
                    case "Userid": {
                        clientIdStr = valueStr;
                        break;
                    }
                    case "Userpwd": {
                        clientPsStr = valueStr;
                        break;
                    }
                }

            }

            // Runs even when no pair matched, passing whatever the credential fields already hold.
            DataUtils.wUsr(ctx, confNameStr, clientIdStr, clientPsStr, tokenStr);

            return;
        }

        JsonObject jObj = null;

        try {
            // Malformed text or a non-object JSON value throws here and leaves jObj null.
            jObj = JsonParser.parseString(data).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();

            // For an HTML error page, the title text becomes msgStr while code falls to -1 below.
            if (data != null && data.contains("<head><title>")) {
                try {
                    Document doc = Jsoup.parse(data);
                    Element title = doc.getElementsByTag("title").first();
                    msgStr = title.text();
                } catch (Exception e2) {
                }
            }
        }

        // A reply without a "code" field is treated as an error.
        code = jObj == null ? -1 : JsonHelper.getAsInt(jObj, "code", -1);
        if (code < 0) {
            MLog.eWithLog(TAG, "parse err");
            sleepTimeL = 10 * 1000;
            return;
        }

        msgStr = JsonHelper.getAsString(jObj, "msg");

        // A reply with no data object returns here, leaving sleepTimeL as the previous parse set
        // it.
        jObj = JsonHelper.getAsObject(jObj, "data");
        if (jObj == null) {
            return;
        }

        // Each step returns early when its section is absent, so the other sections are still
        // processed.
        parseClient(ctx, JsonHelper.getAsObject(jObj, "client"));
        parseServer(ctx, JsonHelper.getAsObject(jObj, "server"));
        parseAppTags(ctx, JsonHelper.getAsObject(jObj, "app"), tags, counts);
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private void parseClient(Context ctx, JsonObject jObj) {
        if (jObj == null) {
            return;
        }

        // time is server time in seconds, since it is multiplied by 1000 below.
        long timeL = JsonHelper.getAsLong(jObj, "time");
        long clientIdL = JsonHelper.getAsLong(jObj, "client_id", -1);
        long passwordL = JsonHelper.getAsLong(jObj, "password", -1);

        // Only positive values replace the stored id and password; a missing key gives -1 and
        // keeps the old ones.
        if (clientIdL > 0) {
            clientIdStr = String.valueOf(clientIdL);
        }

        if (passwordL > 0) {
            clientPsStr = String.valueOf(passwordL);
        }

        MLog.dWithLog(TAG, "this.clientIdStr = " + clientIdStr);
        MLog.dWithLog(TAG, "this.clientPsStr = " + (TextUtils.isEmpty(clientPsStr) ? "" : "***"));

        MLog.dWithLog(TAG, "clientIdL = " + clientIdL);
        MLog.dWithLog(TAG, "passwordL = " + (passwordL > 0 ? "***" : String.valueOf(passwordL)));

        // A missing or negative duration keeps the previous expireDays.
        int tmpDaysI = JsonHelper.getAsInt(jObj, "duration", -1);
        if (tmpDaysI >= 0) {
            expireDays = tmpDaysI;
        }

        String tmpTokenStr = JsonHelper.getAsString(jObj, "token");
        // Without a token the credentials are not saved, and the next attempt comes after 10 s.
        if (TextUtils.isEmpty(tmpTokenStr)) {
            sleepTimeL = 10 * 1000;
            return;
        }

        tokenStr = tmpTokenStr;
        MLog.dWithLog(TAG, "tokenStr=" + (TextUtils.isEmpty(tokenStr) ? "" : "***"));

        // Without server time the expiry can't be compared, so this returns before saving the
        // credentials and waits 5 min.
        if (timeL <= 0) {
            sleepTimeL = 5 * 60 * 1000;
            return;
        }

        // tokens prefixed with "A-" or "B-" carry one extra part before the expire time
        int lenth = 2;
        if (tmpTokenStr.startsWith("A-") || tmpTokenStr.startsWith("B-")) {
            lenth = 3;
        }

        // The expiry is the part at index lenth-1. "A-x-500" gives 500, and "x-500" also gives
        // 500. Extra trailing parts are ignored.
        String[] dataStrArr = tokenStr.split("-");
        int partCount = dataStrArr == null ? 0 : dataStrArr.length;
        if (partCount < lenth) {
            sleepTimeL = 5 * 60 * 1000;
            return;
        }

        lenth--;
        // A non-numeric expiry part throws NumberFormatException out of parse.
        long tokenExpireTimeL = Long.parseLong(dataStrArr[lenth]);
        tokenExpireTimeL = tokenExpireTimeL * 1000;

        Date serDate = new Date(timeL * 1000);
        Date curDate = new Date();
        Date tokenDate = new Date(tokenExpireTimeL);

        MLog.dWithLog(TAG, "tokenTime " + sdf.format(tokenDate));
        MLog.dWithLog(TAG, "ser Time " + sdf.format(serDate));
        MLog.dWithLog(TAG, "cur Time " + sdf.format(curDate));

        tokenExpireTimeL = tokenDate.getTime();

        // Expiry is checked first against the device clock, then against server time. For server
        // time 1000 s and expiry 1400 s, the wait is 400000 ms minus 130000 ms, or 270000 ms. A
        // gap of 130 s or less is used whole.
        if (tokenExpireTimeL <= curDate.getTime()) {
            sleepTimeL = 0;
        } else if (tokenExpireTimeL < serDate.getTime()) {
            sleepTimeL = 10 * 1000;
        } else {
            sleepTimeL = (tokenExpireTimeL - serDate.getTime());
            if (sleepTimeL > 130 * 1000) { //2min10sec
                sleepTimeL = sleepTimeL - 130 * 1000; //2min10sec
            }
        }

        // Credentials are saved only after the full token check has run.
        DataUtils.wUsr(ctx, confNameStr, clientIdStr, clientPsStr, tokenStr);
    }

    private void parseServer(Context ctx, JsonObject jObj) {
        if (jObj == null) {
            MLog.eWithLog(TAG, "parseServer data null");
            return;
        }

        // The local apiStr shadows the field; an empty value keeps the stored path.
        String apiStr = JsonHelper.getAsString(jObj, "api");
        if (!TextUtils.isEmpty(apiStr)) {
            this.apiStr = apiStr;
            MLog.dWithLog(TAG, "parseServer apiStr=" + apiStr);
        }

        JsonArray hostDatas = JsonHelper.getAsArray(jObj, "hosts");
        int lenth = hostDatas == null ? 0 : hostDatas.size();

        int newHostNum = 0;
        String urlStr = "";

        // Entries without a url starting with "http" are skipped; a non-object element throws.
        for (int i = 0; i < lenth; i++) {
            jObj = hostDatas.get(i).getAsJsonObject();
            urlStr = JsonHelper.getAsString(jObj, "url");
            if (TextUtils.isEmpty(urlStr) || !urlStr.startsWith("http")) {
                continue;
            }

            // Each url goes in directly after the configured hosts, so later urls end up ahead of
            // earlier ones. With initHostNum 1, list [c, old] and urls u1, u2, the list becomes
            // [c, u2, u1, old].
            hosts.add(initHostNum, urlStr);
            newHostNum++;
        }

        MLog.dWithLog(TAG, "newHostNum=" + newHostNum);

        // The list is trimmed to configured plus new hosts, so previously learned hosts are
        // dropped. In the example this leaves [c, u2, u1].
        if (newHostNum > 0) {
            newHostNum += initHostNum;

            MLog.dWithLog(TAG, "newHostNum after =" + newHostNum);

            List<String> oldHostsL = hosts;

            hosts = new ArrayList<>(newHostNum);

            for (int i = 0; i < newHostNum; i++) {
                hosts.add(oldHostsL.get(i));
            }

            oldHostsL.clear();
        }

        // Runs even when the server sent no hosts, rewriting the files from the current list.
        cacheHost(ctx);
    }

    private void parseAppTags(Context ctx, JsonObject tagObj, List<String> tags, List<String> counts) {
        if (tagObj == null) {
            MLog.eWithLog(TAG, "parseAppTags data null");
            return;
        }

        MLog.dWithLog(TAG, "parseAppTags");

        // tags and counts are parallel lists; counts needs an integer string for each tag, or the
        // loop below throws.
        int size = tags == null ? 0 : tags.size();
        if (size <= 0) {
            return;
        }

        long timeStamp = System.currentTimeMillis();

        // A count of 0 means no limit on stored values for that tag.
        int[] countsArr = new int[size];
        String tagKeyStr;
        int valueCount = 0;
        List<ExData> curExDatas = null;
        for (int i = 0; i < size; i++) {
            valueCount = Integer.valueOf(counts.get(i).trim());
            countsArr[i] = valueCount;
        }

        DBMgr ident = DBMgr.Ins(ctx);

        List<ExData> exDatas = new ArrayList<>();
        List<Info> infos = new ArrayList<>();

        ExData exData;
        Info info;

        String valueStr;
        boolean insertInfoFlag = false;
        // A single prepared query is reused, with parameter 0 set to each tag in turn.
        Query<ExData> curDataQuery = ident.getExDataQuery("");

        for (int i = 0; i < size; i++) {
            tagKeyStr = tags.get(i).trim();

            // The tag's stored values are read for comparison before they are deleted.
            curExDatas = curDataQuery.setParameter(0, tagKeyStr).list();
            valueCount = curExDatas == null ? 0 : curExDatas.size();

            // Deletion happens before the JSON is read, so a tag absent from the reply loses all
            // its stored values.
            ident.delExDatasForKey(tagKeyStr);

            JsonArray tagArray = JsonHelper.getAsArray(tagObj, tagKeyStr);
            int countI = tagArray == null ? 0 : tagArray.size();
            // With limit 3 and 5 values, 3 are kept; with limit 0 all 5 are kept; an empty array
            // gives 0.
            countI = countI > 0 && countsArr[i] != 0 ? Math.min(countsArr[i], countI) : countI;

            for (int ik = 0; ik < countI; ik++) {
                // A non-primitive array element throws here.
                valueStr = tagArray.get(ik).getAsString().trim();

                if (TextUtils.isEmpty(valueStr)) {
                    continue;
                }

                exData = new ExData();

                exData.setKey(tagKeyStr);
                exData.setValue(valueStr);

                // Set when the tag had no stored values, or when this value is not among them, by
                // ExData's equals.
                insertInfoFlag = valueCount <= 0;

                if (!insertInfoFlag) { //查看是否已经存在节点
                    insertInfoFlag = curExDatas.indexOf(exData) < 0;
                }

                exDatas.add(exData);
            }

            // The tag's Info is reused if one exists; its timestamp records the change.
            if (insertInfoFlag) {
                info = ident.queryInfoForKey(tagKeyStr);
                if (info == null) {
                    info = new Info();
                    info.setKey(tagKeyStr);
                }

                info.setTimeStamp(timeStamp);
                infos.add(info);

                insertInfoFlag = false;
            }
        }

        // Inserts are batched after every tag has been deleted and rebuilt.
        ident.insertExDatas(exDatas);
        ident.insertInfos(infos);

        ident.clearCaches();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public String getToken() {
        return tokenStr;
    }

    public void setToken(String tokStr) {
        tokenStr = tokStr;
    }

    public String getClientId() {
        return clientIdStr;
    }

    public void setClientId(String clientStr) {
        clientIdStr = clientStr;
    }

    public String getClientPs() {
        return clientPsStr;
    }

    public void setClientPs(String clientPsStr) {
        this.clientPsStr = clientPsStr;
    }

    public int getExpireDays() {
        return expireDays;
    }

    /**
     * expireDays starts at 0, so the session counts as expired until a positive duration is
     * parsed.
     */
    public boolean isExpired() {
        return expireDays <= 0;
    }

    public String getInitKey() {
        return initKeyStr;
    }

    public void setInitKeyStr(String keyStr) {
        initKeyStr = keyStr;
    }

    public void setSleepTime(long timeL) {
        sleepTimeL = timeL;
    }

    public long getSleepTime() {
        return sleepTimeL;
    }

    public boolean isLoginOK() {
        return code == 0;
    }

    public boolean isUnRegistered() {
        return code == 10502;
    }

    public boolean isInited() {
        return initFlag.get();
    }

    public void setInited(boolean isInited) {
        initFlag.set(isInited);
    }

    /**
     * The index wraps: with 3 hosts, 3 becomes 0 and -1 becomes 2. The result is the host followed
     * by the api path.
     */
    public String getCurApiHost() {
        int size = hosts == null ? 0 : hosts.size();

        if (size <= 0) {
            return "";
        }

        int index = apiHostIndex.get();
        index = index < 0 ? (size - 1) : (index >= size ? 0 : index);
        apiHostIndex.set(index);

        apiHostBuilder.setLength(0);
        apiHostBuilder.append(hosts.get(index));
        apiHostBuilder.append(apiStr);

        return apiHostBuilder.toString();
    }

    public int getCurApiHostNum() {
        return hosts == null ? 0 : hosts.size();
    }

    /**
     * One less than the list size, which gives -1 for an empty list.
     */
    public int getCurDataHostNum() {
        return hosts == null ? 0 : hosts.size() - 1;
    }

    public String switchNextApiHost() {
        apiHostIndex.incrementAndGet();
        return getCurApiHost();
    }

    /**
     * An index of 0 or one past the end resets to initHostNum when learned hosts exist, and to 0
     * otherwise. With 2 configured hosts among 4, index 0 becomes 2, 3 stays 3, and 4 becomes 2.
     */
    public String getCurDataHost() {
        int size = hosts == null ? 0 : hosts.size();
        if (size == 0) {
            return "";
        }

        int index = dataHostIndex.get();
        boolean newHostFlag = size > initHostNum;
        index = size > index && index != 0 ? index : (newHostFlag ? initHostNum : 0);
        dataHostIndex.set(index);

        return hosts.get(index);
    }

    public String switchNextDataHost() {
        dataHostIndex.incrementAndGet();
        return getCurDataHost();
    }

    /**
     * hostStr is ";"-separated. The api path keeps the field if set, otherwise uses the cache
     * file, otherwise the argument.
     */
    public void initHost(Context ctx, String hostStr, String apiStr) {
        String devPathStr = LibUtils.getDevRootPath(ctx, true);

        String[] dataStrArr = TextUtils.isEmpty(hostStr) ? null : hostStr.split(";");

        // Recomputed on every call, even when the list is already filled and left unchanged.
        initHostNum = dataStrArr == null ? 0 : dataStrArr.length;

        if (hosts.size() <= 0) {
            for (int i = 0; i < initHostNum; i++) {
                hostStr = dataStrArr[i];
                hosts.add(i, hostStr);
            }

            String hostRecord = LibUtils.rStringForPath(String.format("%s/%s", devPathStr, BuildConfig.HOST_CONF_NAME));
            MLog.dWithLog(TAG, "cacheHostStr = " + hostRecord);

            if (!TextUtils.isEmpty(hostRecord)) {
                dataStrArr = hostRecord.split("\n");
                int length = dataStrArr == null ? 0 : dataStrArr.length;
                String tmpStr;
                for (int i = 0; i < length; i++) {
                    tmpStr = dataStrArr[i];

                    if (TextUtils.isEmpty(tmpStr)) {
                        continue;
                    }

                    // Only cached lines starting with "http" are added, trimmed, after the
                    // configured hosts.
                    if (tmpStr.startsWith("http")) {
                        hosts.add(tmpStr.trim());
                    }

                }

            }

        }

        MLog.dWithLog(TAG, "cache host " + hosts);

        if (!TextUtils.isEmpty(this.apiStr)) {
            MLog.eWithLog(TAG, "inited api");
            return;
        }

        String tmpStr = LibUtils.rStringForPath(String.format("%s/%s", devPathStr, BuildConfig.API_CONF_NAME));
        this.apiStr = TextUtils.isEmpty(tmpStr) ? apiStr : tmpStr.trim();

        MLog.dWithLog(TAG, "cache api " + this.apiStr);
    }

    /**
     * Writes only learned hosts, one per line; with none, an empty string replaces the cache file.
     */
    private void cacheHost(Context ctx) {
        int size = hosts == null ? 0 : hosts.size();
        if (size <= 0) {
            return;
        }

        StringBuilder recordBuilder = new StringBuilder();
        for (int i = initHostNum; i < size; i++) {
            recordBuilder.append(hosts.get(i));
            recordBuilder.append("\n");
        }

        String devPathStr = LibUtils.getDevRootPath(ctx, true);

        LibUtils.wString2Path(String.format("%s/%s", devPathStr, BuildConfig.HOST_CONF_NAME), recordBuilder.toString());

        if (!TextUtils.isEmpty(apiStr)) {
            LibUtils.wString2Path(String.format("%s/%s", devPathStr, BuildConfig.API_CONF_NAME), apiStr);
        }
    }

    public String getConfName() {
        return confNameStr;
    }

    public void setConfName(String confName) {
        this.confNameStr = confName;
    }

    public String getAppID() {
        return appIDStr;
    }

    public void setAppID(String appID) {
        this.appIDStr = appID;
    }

    public String getAppKey() {
        return appKeyStr;
    }

    public void setAppKey(String appKey) {
        appKeyStr = appKey;
    }

    public String getAppSN() {
        return appSNStr;
    }

    public void setAppSN(String appSN) {
        this.appSNStr = appSN;
    }

    public long getPrevParseTimeStamp() {
        return prevParseTimeStamp;
    }

    public void setPrevParseTimeStamp(long timeStamp) {
        prevParseTimeStamp = timeStamp;
    }

    public String getIpStr() {
        return ipStr;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getSak() {
        return sak;
    }

    public void setSak(String sak) {
        this.sak = sak;
    }

}
