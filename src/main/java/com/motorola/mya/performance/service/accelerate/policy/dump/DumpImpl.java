/*
 * Runs a system service dump through a pipe and reads it back. openPipeHelper starts
 * Debug.dumpService on a background AsyncTask that writes into the pipe's write end. It returns
 * the read end at once, so the caller reads while the dump is still being written. dump and the
 * other dump classes consume that stream line by line.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DumpImpl {
    /**
     * Returns the whole output with each line ended by "\n", or "dump error!" if opening or
     * reading fails.
     */
    public static synchronized String dump(Context context, String cmds, String... args){
        long startTime = System.currentTimeMillis();
        try {
            ParcelFileDescriptor pfd = openPipeHelper(context, cmds, args);
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader bufferReader = new BufferedReader(new FileReader(fd));
            StringBuffer sb = new StringBuffer();
            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append( "\n");
            }
            bufferReader.close();
            pfd.close();
            return sb.toString();
        } catch (Exception e){
            e.printStackTrace();
        }
        return "dump error!";
    }

    public static <T> ParcelFileDescriptor openPipeHelper(final Context context, final String cmds, final String... args) throws FileNotFoundException {
        try {
            final ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
            AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>()
            {
                @Override
                protected Object doInBackground(Object... params)
                {
                    Debug.dumpService(cmds, fds[1].getFileDescriptor(), args);
                    try
                    {
                        // Closing the write end is what lets the reader see end-of-stream; without
                        // it, readLine would block forever.
                        fds[1].close();
                    }
                    catch(IOException ignored)
                    {
                    }
                    return null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
            // The caller owns the read end and must close it.
            return fds[0];
        } catch(IOException e) {
            // A failure to create the pipe surfaces as FileNotFoundException, the only checked
            // exception this method declares.
            throw new FileNotFoundException("failure making pipe");
        }
    }
}
