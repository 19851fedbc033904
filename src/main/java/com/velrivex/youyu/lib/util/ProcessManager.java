/*
 * Keeps one instance that doubles as the default uncaught-exception handler; init stores the
 * report details and remembers the earlier handler. When a thread dies, uncaughtException writes a
 * log built by saveCrash through FileUtils, then passes the same crash to the earlier handler, so
 * the normal crash behaviour still follows. Nothing is recorded for crashes before init.
 */
package com.velrivex.youyu.lib.util;

import android.app.Application;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Per-process crash recorder. init() installs a default uncaught-exception handler that writes
 * the crash (process name, app version, pid, device and stack trace) to a file in
 * external storage "ErrorLog/", where ErrorLogUploader picks it up on a later start, and then
 * hands the crash on to the handler that was installed before.
 */
public class ProcessManager implements Thread.UncaughtExceptionHandler
{
    private static ProcessManager instance;

    private Application application;
    private String processName;
    private String appVersion;
    private int pid;
    private Thread.UncaughtExceptionHandler previousHandler;

    private ProcessManager()
    {
    }

    public static ProcessManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ProcessManager.class)
            {
                if (instance == null)
                {
                    instance = new ProcessManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param pid the process id written into the log (the main process passes 0)
     */
    public void init(Application application, String processName, String appVersion, int pid)
    {
        this.application = application;
        this.processName = processName;
        this.appVersion = appVersion;
        this.pid = pid;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this object is already installed keeps a repeated init from storing itself
        // as previousHandler, which would make uncaughtException call itself without end.
        if (current != this)
        {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        // Any failure while writing, even an Error, is caught so the crash still reaches the
        // earlier handler.
        try
        {
            saveCrash(thread, throwable);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        if (previousHandler != null)
        {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrash(Thread thread, Throwable throwable)
    {
        long now = System.currentTimeMillis();
        // Colons in the process name are replaced, so process "app:push" at millis 1700 writes
        // "app_push_1700.log"; a null name falls back to "app".
        String fileName = (processName == null ? "app" : processName.replace(':', '_')) + "_" + now + ".log";
        String path = FileUtils.getExternalFilePath("ErrorLog", fileName);
        // Without a usable path the crash is not recorded, but the handler chain still runs.
        if (path == null || path.length() == 0)
        {
            return;
        }
        StringWriter stack = new StringWriter();
        PrintWriter writer = new PrintWriter(stack);
        throwable.printStackTrace(writer);
        writer.flush();
        StringBuilder content = new StringBuilder();
        content.append("time=").append(DateUtil.formatDateTime(now)).append('\n');
        content.append("process=").append(processName).append('\n');
        content.append("package=").append(application != null ? application.getPackageName() : "").append('\n');
        content.append("appVersion=").append(appVersion).append('\n');
        content.append("pid=").append(pid).append('\n');
        content.append("thread=").append(thread != null ? thread.getName() : "").append('\n');
        content.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        content.append(stack.toString());
        FileUtils.writeFile(path, content.toString(), false);
    }
}
