/*
 * Appends timestamped log lines to a file at the root of external storage. writeToFile either does
 * the write on the caller's thread or queues it on one background looper thread owned by
 * LogToFileThreadLooper. The synchronized _writeToFile checks that storage is mounted, creates the
 * directory and file, builds the line and then bounds the file size. Above 10 MB the file is
 * emptied, above 2 MB it is rewritten with about its last 1 MB of chars, and otherwise the line is
 * appended. Every I/O error is swallowed, so a failed write only drops the line.
 */
package com.motorola.mya.performance.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LogToFileUtil {
    /**
     * The path is fixed when the instance is created, and the log file sits directly inside this
     * directory.
     */
    private final String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Process id written into the header of each line.
     */
    private final int pid = android.os.Process.myPid();
    /**
     * Compared with file.length(), which is in bytes. MAX_SIZE / 2 is the number of chars kept
     * when the file is trimmed.
     */
    private final int MAX_SIZE = 1024 * 1024 * 2; // 2M
    /**
     * Checked before MAX_SIZE, so a file this large is emptied rather than read into memory.
     */
    private final int EXCEPTION_SIZE = 1024 * 1024 * 10; // 10M
    private String filePath;

    private boolean writeToLogcat = true;
    private boolean writeToFile = true;
    private boolean writeInThread = true;


    public LogToFileUtil(boolean writeToLogcat, boolean writeToFile, String logName,
                         boolean writeInThread) {
        this.writeToLogcat = writeToLogcat;
        this.writeToFile = writeToFile;
        this.writeInThread = writeInThread;
        // logName is joined to the storage root with "/", so it may contain subfolders only if
        // they already exist, because only fileDir is created.
        filePath = fileDir + "/" + logName;
    }

    public LogToFileUtil(String logName, boolean writeInThread) {
        this(true, true, logName, writeInThread);
    }

    public LogToFileUtil(String logName) {
        this(logName, true);
    }

    /**
     * Returns at once when file writing is off. With writeInThread, tag and msg are captured and
     * the write runs later on the looper thread in post order. Otherwise the caller's thread does
     * the disk I/O.
     */
    public void writeToFile(final String tag, final String msg) {
        if (!this.writeToFile) {
            return;
        }
        if (writeInThread) {
            LogToFileThreadLooper.post(new Runnable() {
                @Override
                public void run() {
                    _writeToFile(tag, msg);
                }
            });
        } else {
            _writeToFile(tag, msg);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private synchronized void _writeToFile(String tag, String msg) {
        FileWriter fw = null;
        FileReader fileReader = null;
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return;
            }
            // create dir
            File dir = new File(fileDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // create file
            File file = new File(filePath);
            if (!file.exists() && !file.createNewFile()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            // The header is the time text, then the tag, two spaces and the pid.
            String time = new SimpleDateFormat("MM-dd HH:mm:ss SSS  ").format(new Date());
            sb.append(time);
            sb.append(tag)
                    .append("  ")
                    .append(pid);
            // A message that contains a newline starts on its own line below the header; a
            // single-line message follows the header after two spaces.
            if (msg.indexOf("\n") >= 0) {
                sb.append("\n");
            } else {
                sb.append("  ");
            }
            sb.append(msg).append("\n");
            long fileLen = file.length();

            if (fileLen > EXCEPTION_SIZE) { // too large, reset empty
                fw = new FileWriter(filePath, false);
            } else if (fileLen > MAX_SIZE) { // keep only the last MAX_SIZE / 2 chars
                fileReader = new FileReader(file);
                // The buffer is sized from the byte length. Multi-byte text decodes to fewer
                // chars, so len records how many were actually read.
                char[] buff = new char[(int) fileLen];
                int len = 0;
                int n;
                // Keeps reading until the buffer is full or read returns 0 or -1.
                while (len < buff.length
                        && (n = fileReader.read(buff, len, buff.length - len)) > 0) {
                    len += n;
                }
                // The reader is closed and nulled before the same path is reopened for truncation,
                // so the finally block does not close it a second time.
                fileReader.close();
                fileReader = null;
                fw = new FileWriter(filePath, false);
                // For example, len 2,200,000 keeps the substring from 2,200,000 - 1,048,576 =
                // 1,151,424; a len below 1,048,576 keeps everything.
                String content = String.valueOf(buff, 0, len).substring(
                        Math.max(0, len - MAX_SIZE / 2));
                // Drops the leading partial text. The kept content starts just after the first
                // "\n" found past index 0; if there is none, the tail is kept whole.
                int i = content.indexOf("\n");
                if (i > 0) {
                    content = content.substring(
                            i + "\n".length());
                }
                // The trimmed tail is written first, so the new line at the append below lands
                // after it.
                fw.append(content);
            } else {
                fw = new FileWriter(filePath, true);
            }
            fw.append(sb.toString());
            fw.flush();
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                // ignore
            }
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Shared single background looper. A null sHandler means the thread is not started yet or was
     * destroyed. The thread body, destroy, post and sendMessage touch sHandler, sLooper and the
     * pending list under mSync, but the first check in init does not.
     */
    public static class LogToFileThreadLooper {

        private static Handler sHandler;
        private static Looper sLooper;
        private static Object mSync = new Object();
        /**
         * FIFO list of Message or Runnable objects queued while no handler exists. It is drained
         * in order once the looper thread creates its handler.
         */
        private static List<Object> sPeningMessages = new LinkedList<Object>();

        /**
         * The unsynchronized check can let several callers each start a thread. Each thread
         * rechecks under mSync, and a thread that finds a handler already set exits without
         * looping.
         */
        public static void init() {
            if (sHandler != null) {
                return;
            }
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean isInited = false;
                    synchronized (mSync) {
                        if (sHandler == null) {
                            // Binds a looper to this new thread; the handler is created on it so
                            // that posted work runs on this thread.
                            Looper.prepare();
                            sLooper = Looper.myLooper();
                            sHandler = new Handler(sLooper);

                            if (sPeningMessages != null && !sPeningMessages.isEmpty()) {
                                for (Object obj : sPeningMessages) {
                                    if (obj == null) {
                                        continue;
                                    }
                                    if (obj instanceof Message) {
                                        sHandler.sendMessage((Message) obj);
                                    } else if (obj instanceof Runnable) {
                                        sHandler.post((Runnable) obj);
                                    }
                                }
                                sPeningMessages.clear();
                            }
                        } else {
                            isInited = true;
                        }
                    }
                    if (!isInited) {
                        // Blocks here dispatching queued work until destroy calls quitSafely.
                        Looper.loop();
                    }
                }
            });
            thread.setName("Thread looper");
            thread.start();
        }

        public static void destroy() {
            // Shutdown is deferred by one second on the main thread. quitSafely then lets work
            // already due run before the loop exits. Afterwards a post or sendMessage starts a new
            // thread through init.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (mSync) {
                        if (sLooper != null) {
                            sLooper.quitSafely();
                            sLooper = null;
                            sHandler = null;
                        }
                    }
                }
            }, 1 * 1000l);
        }

        /**
         * If the handler is still null after init, the thread has not yet taken mSync. The message
         * is buffered for the thread to replay. Each such call can start one more thread, and that
         * thread exits once it sees the handler set.
         */
        public static void sendMessage(Message msg) {
            init();
            synchronized (mSync) {
                if (sHandler == null) {
                    sPeningMessages.add(msg);
                    init();
                } else {
                    sHandler.sendMessage(msg);
                }
            }
        }

        public static void post(Runnable r) {
            init();
            synchronized (mSync) {
                if (sHandler == null) {
                    sPeningMessages.add(r);
                    init();
                } else {
                    sHandler.post(r);
                }
            }
        }
    }

}
