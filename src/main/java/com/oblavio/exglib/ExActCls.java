/*
 * Runs the app's background account work on one shared fixed thread pool, behind a lazily created
 * singleton: a repeating login loop, a registration update, a registration check, an update
 * download-and-install, a process watcher, a log upload and a public-IP refresh. The login,
 * registration-update, process-watch, feedback and IP entry points keep both the Runnable and its
 * Future, so each stop method can interrupt the worker and make the task drop its references.
 * Results reach callers only as Handler messages with numeric or MSG "what" codes. The latest
 * login or registration code is saved in the database, so a later registration check can answer
 * from that cache without a network round trip. release() stops everything and clears the
 * singleton, and the next Ins() then builds a new instance with a new pool.
 */
package com.oblavio.exglib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jalsavex.ActCls;
import com.jalsavex.datas.UpdateApp;
import com.jalsavex.db.cls.DBMgr;
import com.jalsavex.db.datas.ExData;
import com.jalsavex.db.datas.Info;
import com.jalsavex.handlers.LoginParser;
import com.jalsavex.handlers.RegisterParser;
import com.jalsavex.utils.DataUtils;
import com.jalsavex.utils.LibUtils;
import com.jalsavex.utils.MLog;
import com.oblavio.R;
import com.oblavio.utils.APPLib;
import com.oblavio.utils.AppMain;
import com.oblavio.utils.MSG;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 每次登录会检测注册和更新信息
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
public class ExActCls {

    /**
     * 日志Tag
     */
    private static final String TAG = ExActCls.class.getSimpleName();

    /**
     * 单例
     */
    private static volatile ExActCls ins;

    /**
     * 登录任务对象
     */
    private LoginTask loginTaskObj;

    /**
     * 注册更新任务对象
     */
    private UpdateRegTask updateRegTaskObj;

    /**
     * 检测升级任务标识
     */
    private AtomicBoolean checkUpdateFlag;

    /**
     * 登录任务结果
     */
    private Future<LoginTask> loginTask;

    /**
     * 注册更新任务结果
     */
    private Future<UpdateRegTask> updateRegTask;

    /**
     * 任务线程池
     */
    private ExecutorService taskPool;

    /**
     * 登录任务标识
     */
    private AtomicBoolean loginFlag;

    /**
     * 检测进度任务对象
     */
    private CheckProgressTask checkProgressTaskObj;

    /**
     * 检测进度任务结果
     */
    private Future<?> checkProgressTask;

    /**
     * 反馈日志任务对象
     */
    private FeedBackLogTask feedBackLogTaskObj;

    /**
     * 反馈日志任务结果
     */
    private Future<?> feedBackLogTask;

    /**
     * 获取 IP 数据任务对象
     */
    private HandleUsrIPTask handleUsrIPTaskObj;

    /**
     * 获取 IP 数据任务结果
     */
    private Future<?> handleUsrIPTask;

    /**
     * 构造器
     */
    private ExActCls() {
        // The pool gets half the processor count plus one threads: 4 cores give 3 threads and 1
        // core gives 1. The login loop and the process watcher each occupy a thread for as long as
        // they run, so with few threads other submitted tasks wait in the queue behind them.
        int nThread = Runtime.getRuntime().availableProcessors();
        nThread = nThread / 2 + 1;
        taskPool = Executors.newFixedThreadPool(nThread);
        // loginFlag is true while a login task is live. stopLogin and LoginTask.release clear it.
        // checkUpdateFlag lets only one CheckUpdateTask be pending at a time, and
        // CheckUpdateTask.release resets it.
        loginFlag = new AtomicBoolean(false);
        checkUpdateFlag = new AtomicBoolean(false);
    }

    /**
     * 单例
     *
     * @return 实例
     */
    public static ExActCls Ins() {
        // Double-checked locking. The volatile field makes the fully built instance visible to
        // other threads, and the lock makes sure only one thread constructs it. It is built again
        // only after release() sets ins back to null.
        if(ins == null) {
            synchronized(ExActCls.class) {
                if(ins == null) {
                    ins = new ExActCls();
                }
            }
        }

        return ins;
    }

    /**
     * 停止 Thread
     */
    public void stop() {
        // Ends only the login loop. The pool and any other running tasks are left as they are.
        stopLogin();
    }

    /**
     * 资源释放
     */
    public void release() {
        // Each task is stopped first so its Runnable drops its context and handler and its Future
        // is cancelled. shutdownNow then interrupts whatever is still running, including
        // CheckRegTask and CheckUpdateTask, whose Futures are never stored.
        stopLogin();
        stopCheckProgress();
        stopUpdateReg();
        stopHandleUsrIP();
        stopFeedBack();

        if(taskPool != null) {
            taskPool.shutdownNow();
            taskPool = null;
        }

        LoginParser.Ins().release();
        DBMgr.Ins(AppMain.ctx()).release();
        // After this an old reference to the instance has a null taskPool, so its submit methods
        // would throw NullPointerException. Callers must go back through Ins() to get a working
        // instance.
        ins = null;
    }

    /**
     * 结束登录任务
     */
    public void stopLogin() {
        MLog.d(TAG, "stopLogin");
        // The flag is cleared before cancelling so that login() can submit a replacement straight
        // away. cancel(true) interrupts the worker, and a LoginTask blocked in Thread.sleep leaves
        // through its catch and finally blocks. release() also sets isRunning to false, so the
        // do-while loop ends after its current round.
        loginFlag.set(false);

        if(loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }

        if(loginTaskObj != null) {
            loginTaskObj.release();
            loginTaskObj = null;
        }
    }

    /**
     * <p>根据错误码发送验证结果消息</p>
     *
     * @param context 上下文
     * @param handler 消息中转
     * @param code    错误码
     */
    private void sendCheckRegResultImpl(Context context, Handler handler, int code) {
        String sTips;

        // Negative codes give the unknown text, 10082 and 10502 give the error text, and every
        // other value, including 0, gives the ok text. For example, 10070 is reported as ok. The
        // text is sent with what = 18.
        if(code < 0) {
            sTips = context.getString(R.string.reg_unknown);

        } else {
            switch(code) {
                case 10082:
                case 10502:
                    sTips = context.getString(R.string.reg_err);
                    break;

                default:
                    sTips = context.getString(R.string.reg_ok);
                    break;
            }
        }

        LibUtils.sendMsg(handler, sTips, 18);
    }

    /**
     * 缓存登录码
     *
     * @param context 上下文
     * @param code    登录码
     */
    private void cacheLoginCode(Context context, int code) {
        // The code is stored as a decimal string under the key read from R.string.login_code. For
        // example, -1 is stored as "-1". CheckRegTask parses it back with Integer.valueOf.
        ExData data = new ExData();
        data.setKey(context.getString(R.string.login_code));
        data.setValue(String.valueOf(code));
        DBMgr.Ins(context).insertExData(data);
    }

    /**
     * <p>用户登录</p>
     *
     * @param context         上下文
     * @param force           强制登录标识
     * @param handler         消息接收
     * @param clientId        Client ID
     * @param clientPs        Client Password
     * @param holdToken       Hold Token
     * @param checkRegResult  是否发送检测注册结果
     */
    @SuppressWarnings("unchecked")
    public void login(Context context, boolean force, Handler handler, String clientId, String clientPs,
                      String holdToken, boolean checkRegResult) {
        MLog.dWithLog(TAG, String.format("login loginFlag=%b force=%b", loginFlag.get(), force));

        // A new task starts only when none is live or when force is true. A non-forced call made
        // while a login runs is ignored, together with its credentials. A forced call cancels the
        // running task and replaces it.
        if(!loginFlag.get() || force) {
            stopLogin();
            loginFlag.set(true);
            loginTaskObj = new LoginTask(this, context, handler, clientId, clientPs, holdToken, checkRegResult);
            // submit(Runnable) returns Future<?>, so this cast is unchecked. The Future is kept
            // only so it can be cancelled, and its get() would return null.
            loginTask = (Future<LoginTask>) taskPool.submit(loginTaskObj);
        }
    }

    /**
     * 结束注册更新任务
     */
    private void stopUpdateReg() {
        if(updateRegTask != null) {
            updateRegTask.cancel(true);
            updateRegTask = null;
        }

        if(updateRegTaskObj != null) {
            updateRegTaskObj.release();
            updateRegTaskObj = null;
        }
    }

    /**
     * <p>更新注册任务</p>
     *
     * @param context 上下文
     * @param handler 消息接收
     */
    @SuppressWarnings("unchecked")
    public void updateReg(Context context, Handler handler) {
        // Any earlier registration update is cancelled, so at most one runs through this field at
        // a time.
        stopUpdateReg();
        updateRegTaskObj = new UpdateRegTask(this, context, handler);
        updateRegTask = (Future<UpdateRegTask>) taskPool.submit(updateRegTaskObj);
    }

    /**
     * <p>检测 App 升级</p>
     *
     * @param context       上下文
     * @param updateText    升级数据字符串
     */
    private void checkUpdate(Context context, String updateText) {
        // While one update task is queued or running, further login responses do not queue
        // another. The flag is reset only in CheckUpdateTask.release, which runs in its finally
        // block.
        if(!checkUpdateFlag.get()) {
            checkUpdateFlag.set(true);
            taskPool.submit(new CheckUpdateTask(this, context, updateText));
        }
    }

    /**
     * 结束检测进度任务
     */
    public void stopCheckProgress() {
        // release() runs before cancel so the watcher's loop flag is already false when the
        // interrupt arrives, and the loop ends at its next check.
        if(checkProgressTaskObj != null) {
            checkProgressTaskObj.release();
            checkProgressTaskObj = null;
        }

        if(checkProgressTask != null) {
            checkProgressTask.cancel(true);
            checkProgressTask = null;
        }
    }

    /**
     * <p>检测进度任务</p>
     *
     * @param context 上下文
     */
    public void checkProgress(Context context) {
        stopCheckProgress();
        checkProgressTaskObj = new CheckProgressTask(this, context);
        checkProgressTask = taskPool.submit(checkProgressTaskObj);
    }

    /**
     * 开启检测 APP 是否已注册
     *
     * @param context   上下文
     * @param handler   消息传递
     */
    public void checkReg(Context context, Handler handler) {
        // The Future is not kept, so no stop method can cancel this task. Only shutdownNow in
        // release() can interrupt it.
        taskPool.submit(new CheckRegTask(this, context, handler));
    }

    /**
     * 结束反馈日志任务
     */
    public void stopFeedBack() {
        if(feedBackLogTaskObj != null) {
            feedBackLogTaskObj.release();
            feedBackLogTaskObj = null;
        }

        if(feedBackLogTask != null) {
            feedBackLogTask.cancel(true);
            feedBackLogTask = null;
        }
    }

    /**
     * 反馈日志任务
     *
     * @param context   上下文
     * @param handler   消息接受者
     */
    public void feedBackLog(Context context, Handler handler) {
        // A new feedback request cancels an upload still in progress before starting a new one.
        stopFeedBack();
        feedBackLogTaskObj = new FeedBackLogTask(context, handler);
        feedBackLogTask = taskPool.submit(feedBackLogTaskObj);
    }

    /**
     * 结束更新IP数据任务
     */
    private void stopHandleUsrIP() {
        if(handleUsrIPTask != null) {
            handleUsrIPTask.cancel(true);
            handleUsrIPTask = null;
        }

        if(handleUsrIPTaskObj != null) {
            handleUsrIPTaskObj.release();
            handleUsrIPTaskObj = null;
        }
    }

    /**
     * 开启更新登录 IP 数据任务
     * @param handler   消息传递
     */
    public void handleUsrIP(Handler handler) {
        // Any earlier IP refresh is cancelled first, so only the newest one keeps its handler.
        stopHandleUsrIP();
        handleUsrIPTaskObj = new ExActCls.HandleUsrIPTask(handler);
        handleUsrIPTask = taskPool.submit(handleUsrIPTaskObj);
    }

    /**
     * 更新登录IP地址数据
     */
    private static class HandleUsrIPTask implements Runnable {

        /**
         * 消息传递
         */
        private Handler handler;

        /**
         * 构造器
         *
         * @param handler   消息传递
         */
        public HandleUsrIPTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * 资源释放
         */
        public void release() {
            handler = null;
        }

        @Override
        public void run() {
            LoginParser parser = LoginParser.Ins();
            String ip = parser.getIpStr();
            String address = parser.getAddrStr();

            // A public-IP lookup runs only when the cached IP or address is empty or contains
            // "xxx". Element 0 of the result becomes the IP and element 1 the address.
            // UPDATE_IP_ADDR is sent in every case, so the receiver should read the values back
            // from LoginParser.
            if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(address) || ip.contains("xxx") ||
                    address.contains("xxx")) {
                String[] tmpData = LibUtils.getPubIP();
                parser.setIpStr(tmpData[0]);
                parser.setAddrStr(tmpData[1]);
            }

            LibUtils.sendMsg(handler, MSG.UPDATE_IP_ADDR);
        }

    }

    /**
     * 反馈日志任务
     */
    private static class FeedBackLogTask implements Runnable {

        /**
         * 上下文
         */
        private Context context;

        /**
         * 消息接收
         */
        private Handler handler;

        /**
         * 构造器
         *
         * @param context   上下文
         * @param handler   消息接收
         */
        public FeedBackLogTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        /**
         * 资源释放
         */
        public void release() {
            context = null;
            handler = null;
        }

        @Override
        public void run() {
            // Up to four uploads in a row, with no delay between them. With n = 3, the failure
            // checks see 3, 2 and 1 and retry, and the fourth failure sees 0 and stops. A success
            // on any attempt exits at once.
            boolean isUploaded = false;
            String result;

            try {
                int n = 3;

                while(true) {
                    isUploaded = ActCls.uploadLog(context);

                    if(!isUploaded && n-- > 0) {
                        continue;
                    }

                    Thread.sleep(1);
                    break;
                }

            } catch(Exception e) {
                e.printStackTrace();

            } finally {
                // The finally block always sends a FEEDBACK_RESULT message with the feedback text
                // followed by the success or failure text. This includes the case where uploadLog
                // threw, in which isUploaded is still false. The task then releases itself.
                result = String.format("%s %s\n\n\n\n", context
                        .getString(R.string.feeback),
                        context.getString(isUploaded ? R.string.success
                                : R.string.failure));
                LibUtils.sendMsg(handler, result, MSG.FEEDBACK_RESULT);
                release();
            }
        }

    }

    /**
     * 检测APP是否注册成功
     * 注: 该方法是通过上次登录的返回码进行判断的
     */
    private static class CheckRegTask implements Runnable {

        /**
         * <p>上下文</p>
         * 用于读取数据库
         */
        private Context context;

        /**
         * 消息中转
         */
        private Handler handler;

        /**
         * Host绑定类
         */
        private ExActCls hostCls;

        /**
         * 构造器
         *
         * @param   cls     Host绑定类
         * @param   context 读取数据库
         * @param   handler 消息中转
         */
        public CheckRegTask(ExActCls cls, Context context, Handler handler) {
            this.hostCls = cls;
            this.context = context;
            this.handler = handler;
        }

        /**
         * 资源释放
         */
        public void release() {
            hostCls = null;
            context = null;
            handler = null;
        }

        /**
         * 发送验证结果消息
         * @param code  错误码
         */
        public void sendCheckRegMsg(int code) {
            // hostCls is null after release(), so a late call sends nothing.
            if(hostCls != null) {
                hostCls.sendCheckRegResultImpl(context, handler, code);
            }
        }

        @Override
        public void run() {

            try {
                LoginParser parser = LoginParser.Ins();

                // If the parser already reports a successful login, 0 is sent and the ok text is
                // shown. Otherwise the answer comes from the cached login code.
                if(!parser.isLoginOK()) {
                    DBMgr mgr = DBMgr.Ins(context);
                    int code;
                    ExData data = mgr.queryExDataForKey(context.getResources()
                            .getString(R.string.login_code));
                    String sTmp = data == null ? null : data.getValue();
                    // A missing row or a blank value counts as -1. A value that is not numeric
                    // makes Integer.valueOf throw, the catch below takes it, and no message is
                    // sent.
                    sTmp = TextUtils.isEmpty(sTmp) ? -1 + "" : sTmp.trim();
                    code = Integer.valueOf(sTmp);

                    // code > -1 的情况为上次登录已存在error code
                    if(code < 0) {

                        // A negative cached code means no server verdict is stored yet. A forced
                        // login with null credentials falls back to the cached account and is told
                        // to report its first outcome. Without a network, -1 is sent and the
                        // unknown text is shown.
                        if(LibUtils.isNetAvailable(context)) {
                            hostCls.login(context, true, handler, null, null, null, true);

                        } else {
                            sendCheckRegMsg(-1);
                        }

                        Thread.sleep(1);

                    } else {
                        // A stored non-negative code is reported directly. For example, a cached
                        // "10502" gives the error text and a cached "0" gives the ok text.
                        sendCheckRegMsg(code);
                    }

                } else {
                    sendCheckRegMsg(0);
                }

            } catch(Exception e) {
                e.printStackTrace();

            } finally {
                release();
            }
        }

    }

    /**
     * <p>检测进程任务</p>
     * <p>发现非本应用的进程时停止 Login Task</p>
     */
    private static class CheckProgressTask implements Runnable {

        /**
         * 标识是否处于运行中
         */
        private boolean isRunning;

        /**
         * 上下文
         */
        private Context context;

        /**
         * Host绑定类
         */
        private ExActCls hostCls;

        /**
         * 构造器
         *
         * @param cls       Host绑定类
         * @param context   上下文
         */
        public CheckProgressTask(ExActCls cls, Context context) {
            this.context = context;
            this.hostCls = cls;
        }

        /**
         * 资源释放
         */
        public void release() {
            isRunning = false;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {

            try {
                ActivityManager am = (ActivityManager) context.getSystemService(
                                            Context.ACTIVITY_SERVICE);
                String packageName = context.getPackageName();
                // The loop runs until release() clears isRunning or a foreign process is seen.
                // There is no pause between polls of the process list.
                isRunning = true;

                while(isRunning) {
                    List<ActivityManager.RunningAppProcessInfo> runningApps =
                            am.getRunningAppProcesses();
                    int nApps = runningApps.size();

                    for(int i = 0; i < nApps; i++) {
                        String name = runningApps.get(i).processName;
                        MLog.d(TAG, "CheckProgressTask packagename = " + name);

                        // The first process whose name is not this app's package stops the login
                        // loop and ends the watcher, and the rest of the list is not checked.
                        if(!name.equals(packageName)) {
                            hostCls.stopLogin();
                            isRunning = false;
                            break;
                        }
                    }
                }

                Thread.sleep(1);

            } catch(Exception e) {
                e.printStackTrace();

            } finally {
                release();
            }
        }

    }

    /**
     * 检测升级任务
     */
    private static class CheckUpdateTask implements Runnable {

        /**
         * 上下文
         */
        private Context context;

        /**
         * 升级数据字符串
         */
        private String updateText;

        /**
         * Host绑定类
         */
        private ExActCls hostCls;

        /**
         * 构造器
         *
         * @param cls           Host绑定类
         * @param context       上下文
         * @param updateText    升级数据字符串
         */
        public CheckUpdateTask(ExActCls cls, Context context, String updateText) {
            this.hostCls = cls;
            this.updateText = updateText;
            this.context = context;
        }

        /**
         * 资源释放
         */
        public void release() {

            if(hostCls != null) {
                // Resetting the flag here lets the next login response with data queue a new
                // update check.
                this.hostCls.checkUpdateFlag.set(false);
            }

            this.context = null;
            this.updateText = null;
            this.hostCls = null;
        }

        @Override
        public void run() {
            StringBuilder urlBuilder = new StringBuilder();
            StringBuilder tmpBuilder = new StringBuilder();

            try {
                LoginParser parser = LoginParser.Ins();
                // The login response text is parsed into update entries. A null list counts as
                // zero entries, so nothing is downloaded.
                List<UpdateApp> updateApps = new UpdateParser().parse(context, updateText);
                int updateURLsNum = updateApps == null ? 0 : updateApps.size();
                MLog.d(TAG, String.format("CheckUpdateTask updateUrlNum=%d", updateURLsNum));
                int nHost = parser.getCurDataHostNum();
                // 本地安装包存储路径
                String devicePath = LibUtils.getDevRootPath(context, true);

                // The device root path plus a separator is a fixed prefix, and curLen records its
                // length. Each entry appends only its file name and is then cut back to that
                // prefix.
                tmpBuilder.append(devicePath).append(File.separator);
                int curLen = tmpBuilder.length();

                // 遍历升级应用配置信息
                for(int i = 0, nTries; i < updateURLsNum; i++) {
                    UpdateApp ua = updateApps.get(i);

                    // 解析文件保存路径
                    String fileUrl = ua.getUrl();
                    // The file name is everything after the last "/" in the URL. For example,
                    // "apk/new.apk" is saved as prefix + "new.apk".
                    tmpBuilder.append(fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
                    String appFilePath = tmpBuilder.toString();

                    boolean isAbsoluteUrl = fileUrl.startsWith("http");
                    // A URL that starts with "http" is tried 3 times as it is. A relative URL gets
                    // one try per data host. For example, with 2 hosts "apk/new.apk" is tried on
                    // the current host and then, after switching, on the next host. With 0 hosts
                    // it is not tried at all.
                    nTries = isAbsoluteUrl ? 3 : nHost;
                    String host;
                    String downloadUrl = fileUrl;
                    boolean isDownloaded = false;

                    // 下载失败时切换数据主机重试
                    for(int j = 0; j < nTries; j++) {
                        host = parser.getCurDataHost();

                        if(!isAbsoluteUrl) {
                            // A relative path is joined to the current host for each try, so after
                            // switchNextDataHost the next try goes to a different host.
                            urlBuilder.setLength(0);
                            urlBuilder.append(host).append(File.separator);
                            urlBuilder.append(fileUrl);
                            downloadUrl = urlBuilder.toString();
                        }

                        isDownloaded = LibUtils.wNet2Path(downloadUrl, appFilePath);

                        if(isDownloaded) {
                            break;
                        }

                        // The shared parser's current host moves on after every failed try, even
                        // for absolute URLs, so later login and image requests also use the new
                        // host.
                        parser.switchNextDataHost();
                    }

                    MLog.d(TAG, String.format("download %s %b.\n", downloadUrl, isDownloaded));

                    // Only a file that downloaded successfully is passed to the system installer.
                    // Failed entries are skipped, and the loop goes on to the next one.
                    if(isDownloaded) {
                        // APK安装
                        LibUtils.installAPKUseSys(context, appFilePath);
                    }

                    // 重置长度
                    tmpBuilder.setLength(curLen);
                }

            } catch(Exception e) {
                e.printStackTrace();

            } finally {
                release();
            }
        }

    }

    /**
     * 注册更新任务
     */
    private static class UpdateRegTask implements Runnable {

        /**
         * 上下文
         */
        private Context context;

        /**
         * 消息中转
         */
        private Handler handler;

        /**
         * 登录数据解析器
         */
        private LoginParser loginParser;

        /**
         * 上下文资源管理器
         */
        private Resources res;

        /**
         * Host绑定类
         */
        private ExActCls hostCls;

        /**
         * 构造器
         *
         * @param cls       Host绑定类
         * @param context   上下文
         * @param handler   消息中转
         */
        public UpdateRegTask(ExActCls cls, Context context, Handler handler) {
            this.hostCls = cls;
            this.context = context;
            this.handler = handler;
            // The parser singleton and the Resources are captured at construction. release()
            // clears them, and sendRegErrMsg would then fail.
            this.loginParser = LoginParser.Ins();
            this.res = context.getResources();
        }

        /**
         * 释放资源
         */
        public void release() {
            res = null;
            loginParser = null;
            handler = null;
            context = null;
            hostCls = null;
        }

        /**
         * 错误消息
         */
        public void sendRegErrMsg() {
            sendRegErrMsg(loginParser.getCode(), loginParser.getMsgStr());
        }

        /**
         * 错误消息
         *
         * @param code  错误码
         * @param msg   错误信息
         */
        public void sendRegErrMsg(int code, String msg) {
            // The tips format takes, in order: the version name, the error (10502 shown as the
            // unregistered text, any other code as its number), the MAC, the address and the IP.
            // The result is sent with what = 16.
            String title = res.getString(R.string.no_act_tips,
                    LibUtils.getVerName(context, context.getPackageName()),
                    code == 10502 ? context.getString(R.string.unregistered) :
                            String.valueOf(code), LibUtils.getMac(context),
                    loginParser.getAddrStr(), loginParser.getIpStr());

            Bundle bundle = new Bundle();
            bundle.putString(res.getString(R.string.data), title);
            LibUtils.sendMsg(handler, bundle, 16);
        }

        @Override
        public void run() {

            try {
                String[] authConn = DataUtils.genKey();
                // genKey's array layout is type first, then one or two values. A null or empty
                // array goes straight to the error message, with the parser's current code and
                // text.
                int len = authConn == null ? 0 : authConn.length;

                if(len <= 0) {
                    sendRegErrMsg();
                    return;
                }

                String authType = authConn[0];

                // Only "add" and "update" are accepted as the type. Anything else produces the
                // error message without any registration request.
                if(!authType.equals("add") && !authType.equals("update")) {
                    sendRegErrMsg();
                    return;
                }

                // HTTP注册数据返回字符串
                String regCallBackData = null;

                // With 3 elements, both values are sent. With 2 elements, an empty string takes
                // the first value's place. Any other length leaves the response null, which leads
                // to the error message below.
                switch(len) {
                    case 3:
                        regCallBackData = ActCls.register(context, loginParser.getAppID(),
                                loginParser.getAppKey(), authConn[1], authConn[2], authConn[0]);
                        break;

                    case 2:
                        regCallBackData = ActCls.register(context, loginParser.getAppID(),
                                loginParser.getAppKey(), "", authConn[1], authConn[0]);
                        break;
                }

                if(!TextUtils.isEmpty(regCallBackData)) {
                    RegisterParser regParser = new RegisterParser();
                    regParser.parse(regCallBackData);
                    int code = regParser.getCode();
                    String msg = regParser.getMsgStr();
                    // The server's code is cached before it is checked, so CheckRegTask later sees
                    // the registration result whether it succeeded or not.
                    hostCls.cacheLoginCode(context, code);

                    if(code == 0) {
                        // On success, the cached config and the stored client id, password and
                        // token are cleared, so the next login does not reuse the old account.
                        // Then what = 14 is sent with the success text.
                        DataUtils.clearConfCache(context,
                                loginParser.getConfName());
                        loginParser.setClientPs("");
                        loginParser.setClientId("");
                        loginParser.setToken("");
                        String title = res.getString(R.string.dev_reg_ok);
                        Bundle bundle = new Bundle();
                        bundle.putString(res.getString(R.string.data), title);
                        LibUtils.sendMsg(handler, bundle, 14);
                        // Returning here skips the debug log, but the finally block still releases
                        // the task.
                        return;

                    } else {
                        sendRegErrMsg(code, msg);
                    }

                } else {
                    sendRegErrMsg();
                }

                MLog.d(TAG, regCallBackData);
                Thread.sleep(1);

            } catch(Exception e) {
                e.printStackTrace();

            } finally {
                release();
            }
        }

    }

    /**
     * 登录任务
     */
    private static class LoginTask implements Runnable {

        /**
         * 线程运行标识
         */
        private boolean isRunning;

        /**
         * 消息中转
         */
        private Handler handler;

        /**
         * 登录数据解析器
         */
        private LoginParser loginParser;

        /**
         * 数据库管理器
         */
        private DBMgr dbMgr;

        /**
         * 上下文
         */
        private Context context;

        /**
         * 标签
         */
        private List<String> dataTags;

        /**
         * Host绑定类
         */
        private ExActCls hostCls;

        /**
         * Client ID
         */
        private String clientIdStr;

        /**
         * Client Password
         */
        private String clientPsStr;

        /**
         * Hold Token
         */
        private String tokenStr;

        /**
         * 检测注册结果
         */
        private boolean sendCheckRegResult;

        /**
         * 登录任务构造器
         *
         * @param cls               Host绑定类
         * @param context           上下文
         * @param handler           消息传递
         * @param clientId          Client ID
         * @param clientPs          Client Password
         * @param holdToken         Hold Token
         * @param checkRegResult    是否发送检测注册结果
         */
        public LoginTask(ExActCls cls, Context context, Handler handler, String clientId, String
                         clientPs, String holdToken, boolean checkRegResult) {
            this.hostCls = cls;
            this.context = context;
            this.handler = handler;
            // isRunning starts true so the do-while in run() keeps looping until release() or a
            // stop condition clears it.
            this.isRunning = true;
            this.loginParser = LoginParser.Ins();
            this.dbMgr = DBMgr.Ins(context);

            String sTmp = "launcher_text, launcher_text_time, launcher_ads_img";
            // The split keeps the spaces after the commas, so the entries are "launcher_text", "
            // launcher_text_time" and " launcher_ads_img". checkDataTagUpdated trims them before
            // the database lookup.
            this.dataTags = Arrays.asList(sTmp.split(","));
            this.clientIdStr = clientId;
            this.clientPsStr = clientPs;
            this.tokenStr = holdToken;
            this.sendCheckRegResult = checkRegResult;
        }

        /**
         * 标识任务结束
         */
        public void release() {
            MLog.dWithLog(TAG, "LoginTask release " + AppMain.isBackground());

            if(hostCls != null) {
                // Clearing the host's loginFlag lets a later non-forced login() start a new task
                // once this one ends.
                hostCls.loginFlag.set(false);
            }

            dataTags = null;
            dbMgr = null;
            isRunning = false;
            loginParser = null;
            handler = null;
            context = null;
            hostCls = null;
        }

        /**
         * 检测tag,然后决定是否显示
         */
        public void checkDataTagUpdated() {

            // These fields are null after release(), so a call made after the task ended does
            // nothing.
            if(loginParser == null || dbMgr == null || dataTags == null) {
                return;
            }

            // 资源信息
            Resources res = context.getResources();
            long prevParseTimeStamp = loginParser.getPrevParseTimeStamp();
            String text = null;
            String textTime = null;
            Info info = null;
            int nTags = dataTags.size();
            String sKey;
            long lastTimeStamp = prevParseTimeStamp;

            for(int i = 0; i < nTags; i++) {
                String dataTag = dataTags.get(i).trim();
                info = dbMgr.queryInfoForKey(dataTag);
                sKey = info == null ? null : info.getKey();
                if(info != null) {
                    // lastTimeStamp becomes the largest timestamp over all tags found, and it is
                    // never lower than the previous parse time. Only tags newer than the previous
                    // parse time are read and sent again.
                    lastTimeStamp = Math.max(lastTimeStamp, info.getTimeStamp());
                }

                // 判断是否已更新
                if(!TextUtils.isEmpty(sKey) && info.getTimeStamp() > prevParseTimeStamp) {
                    List<ExData> lstDatas = dbMgr.queryExDatasForKey(sKey);
                    int nData = lstDatas == null ? 0 : lstDatas.size();

                    if(nData > 0) {

                        if("launcher_text".equals(sKey)) {

                            // 只取一条数据
                            for(int j = 0; j < nData; j++) {
                                // The first non-empty value is taken. If every value is empty,
                                // text keeps the last value seen, and the text message below is
                                // then not sent.
                                ExData item = lstDatas.get(j);
                                text = item.getValue();

                                if(!TextUtils.isEmpty(text)) {
                                    break;
                                }
                            }

                        } else if("launcher_text_time".equals(sKey)) {

                            // 只取一条数据
                            for(int j = 0; j < nData; j++) {
                                ExData item = lstDatas.get(j);
                                textTime = item.getValue();

                                if(!TextUtils.isEmpty(textTime)) {
                                    break;
                                }
                            }

                        } else if("launcher_ads_img".equals(sKey)) {
                            // Empty values are dropped, and relative paths get the current data
                            // host in front, with "/" added when missing. Both "img/a.png" and
                            // "/img/a.png" become host + "/img/a.png". UPDATE_IMGS is sent even if
                            // every value was empty and the list is empty.
                            Bundle bundle = new Bundle();
                            String imgsKey = res.getString(R.string.img_urls_key);
                            String value;
                            ArrayList<String> imgUrls = new ArrayList<String>(nData);

                            for(int j = 0; j < nData; j++) {
                                value = lstDatas.get(j).getValue();

                                if(!TextUtils.isEmpty(value)) {

                                    // 非 http(s):// 开头的地址补全数据主机
                                    if(!value.startsWith("http")) {
                                        value = loginParser.getCurDataHost() + (value.startsWith("/") ? "" : "/") + value;
                                    }

                                    imgUrls.add(value);
                                }
                            }

                            bundle.putStringArrayList(imgsKey, imgUrls);
                            LibUtils.sendMsg(handler, bundle, MSG.UPDATE_IMGS);
                            MLog.d(TAG, "send launcher ads img msg");
                        }
                    }
                }
            }

            // The text message needs both the text and its time from this same pass. A time value
            // that is not numeric makes Long.valueOf throw up into run()'s catch, which ends the
            // login loop.
            if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(textTime)) {
                Bundle bundle = new Bundle();
                bundle.putLong(res.getString(R.string.launcher_text_time), Long.valueOf(textTime));
                bundle.putString(res.getString(R.string.launcher_text), text);
                LibUtils.sendMsg(handler, bundle, MSG.UPDATE_TEXT);
                MLog.d(TAG, "send launcher text msg");
            }

            // 记录所有标签中最新的时间戳
            loginParser.setPrevParseTimeStamp(lastTimeStamp);
        }

        /**
         * 发送检测注册结果
         *
         * @param code 错误码
         */
        private void sendCheckRegResult(int code) {

            // This is one-shot: only the first outcome of this task is reported, so later loop
            // rounds do not repeat the registration result.
            if(sendCheckRegResult) {
                sendCheckRegResult = false;

                if(hostCls != null) {
                    hostCls.sendCheckRegResultImpl(context, handler, code);
                }
            }
        }

        @Override
        public void run() {

            // Before the first successful login, the cached data and the tag info are wiped, so
            // old timestamps cannot hide fresh tag data.
            if(!loginParser.isInited()) {
                dbMgr.clearCaches();
                dbMgr.clearInfosData();
            }

            // 缓存上一次 hold 后的错误码
            int holdCodeTmp = loginParser.getCode();

            // The data hosts and the API path are set up again on every run, before any request is
            // made.
            loginParser.initHost(context, "http://api1.tvservice.example;http://api2.tvservice.example", "/api/wk36h8dv");

            APPLib.initData(loginParser);
            String sTmp = "1, 1, 0";
            // The split keeps the leading spaces, and the list is passed to parse exactly as it
            // is: "1", " 1", " 0".
            List<String> reported = Arrays.asList(sTmp.split(","));

            // 只读取一次数据
            String appId = loginParser.getAppID();
            String appKey = loginParser.getAppKey();

            String confName = loginParser.getConfName();
            MLog.dWithLog(TAG, "confName = " + confName);
            // The cached account for this config name is loaded into the parser. The fallbacks
            // below read from it.
            DataUtils.rUsr(context, confName);

            // 未传入时使用缓存中的账号数据
            boolean isNullID = clientIdStr == null;
            boolean isNullPS = clientPsStr == null;

            if(isNullID) {
                clientIdStr = loginParser.getClientId();
            }

            if(isNullPS) {
                clientPsStr = loginParser.getClientPs();
            }

            // The holdToken argument is always replaced here by the cached token.
            tokenStr = loginParser.getToken();

            try {
                int connFailedCount = 0;

                do {
                    String loginCallBackData = ActCls.clientLogin(context, appId,
                            appKey, clientIdStr, clientPsStr, tokenStr, false, 0L, false, 0L, true, 0L);

                    loginParser.parse(context, loginCallBackData, dataTags, reported);

                    // 有返回数据时检测App升级
                    if(!TextUtils.isEmpty(loginCallBackData)) {
                        // Every non-empty response is also handed to the update check. The check
                        // runs only when no earlier one is still pending.
                        hostCls.checkUpdate(context, loginCallBackData);
                    }

                    int code = loginParser.getCode();
                    MLog.dWithLog(TAG, "login code = " + code);

                    // 处理 hold 10070 失效
                    if(10070 == code) {
                        MLog.eWithLog(TAG, "hold token expired, read cache for try again");
                        // Code 10070: the cache is reloaded. If it holds a token, the cached id,
                        // password and token are adopted and the round counts as a transient
                        // failure (-1). The next try waits 10000 ms if the token did not change,
                        // or 0 ms if it did. For example, an old token "A" and a cached "A" give
                        // 10000 ms. If the cached token is empty, the code stays 10070 and the
                        // loop stops below.
                        DataUtils.rUsr(context, confName);

                        String tmpTk = loginParser.getToken();

                        if(!TextUtils.isEmpty(tmpTk)) {
                            clientIdStr = loginParser.getClientId();
                            clientPsStr = loginParser.getClientPs();
                            code = -1;
                            loginParser.setSleepTime(!TextUtils.isEmpty(tokenStr) && tokenStr.equals(tmpTk) ?
                                    10 * 1000 : 0);
                            tokenStr = tmpTk;
                        }
                    }

                    if(code != 0) {

                        // code > 0 或 连续失败超过3次, 停止登录
                        if(code > 0 || connFailedCount >= 3) {
                            MLog.eWithLog(TAG, "device can't used");
                            isRunning = false;
                            hostCls.cacheLoginCode(context, code);
                            sendCheckRegResult(code);

                            // no_act_tips: 版本, 错误信息, 机器码, 地址, IP
                            Resources res = context.getResources();
                            String title = res.getString(R.string.no_act_tips,
                                    LibUtils.getVerName(context, context.getPackageName()),
                                    context.getString(loginParser.isUnRegistered()
                                            ? R.string.unregistered : R.string.login_err_tips),
                                    LibUtils.getMac(context), loginParser.getAddrStr(),
                                    loginParser.getIpStr());

                            Bundle bundle = new Bundle();
                            bundle.putString(res.getString(R.string.data), title);
                            LibUtils.sendMsg(handler, bundle, 5);
                            break;
                        }

                        // 4 次失败登录后, 才会显示 NoActivivation
                        connFailedCount++;

                    } else {

                        // A successful login with zero expiry days sends what = 4 and ends the
                        // loop. The code is not cached, and no registration result is reported.
                        if(loginParser.getExpireDays() == 0) {
                            isRunning = false;
                            LibUtils.sendMsg(handler, 4);
                            break;
                        }

                        ActCls.cacheReq(context, loginCallBackData);

                        // 首次登录成功或上次登录失败时通知
                        if(!loginParser.isInited() || holdCodeTmp != 0) {
                            loginParser.setInited(true);
                            LibUtils.sendMsg(handler, 3);
                            holdCodeTmp = 0;
                        }

                        checkDataTagUpdated();

                        // 保存传入的账号数据
                        if(!isNullID) {

                            if(!TextUtils.isEmpty(clientIdStr)) {
                                loginParser.setClientId(clientIdStr);
                            }
                        }

                        clientIdStr = loginParser.getClientId();

                        if(!isNullPS) {

                            if(!TextUtils.isEmpty(clientPsStr)) {
                                loginParser.setClientPs(clientPsStr);
                            }
                        }

                        clientPsStr = loginParser.getClientPs();
                        tokenStr = loginParser.getToken();
                        hostCls.cacheLoginCode(context, code);
                        sendCheckRegResult(0);
                        // A success resets the failure count, so only consecutive failures lead to
                        // a stop.
                        connFailedCount = 0;
                    }

                    MLog.dWithLog(TAG, String.format("LoginTask sleep %d", loginParser.getSleepTime()));
                    // The pause between rounds comes from the parser, which may have set it from
                    // the response or from the 10070 handling. Interrupting the thread during this
                    // sleep ends the task through the catch block.
                    Thread.sleep(loginParser.getSleepTime());
                } while(isRunning && !AppMain.isBackground());

                MLog.dWithLog(TAG, "LoginTask Over");

            } catch(Exception e) {
                e.printStackTrace();
                MLog.eWithLog(TAG, "LoginTask err " + e.getMessage());

            } finally {
                // release() always runs, which clears loginFlag and drops every reference, whether
                // the loop stopped, went to the background or threw.
                release();
            }
        }

    }

}
