/*
 * Reads tasks from the activity dump into TaskRecord entries. Each "TaskRecord" line supplies the
 * A=, StackId= and sz= fields. Kept tasks get a position counting from 1 in dump order, and the
 * first following "affinity=" line fills the task's pkg and closes it. Any exception ends the read
 * and returns the tasks collected so far, including the case of a TaskRecord line whose StackId=
 * or sz= text does not parse as an int.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;
import com.motorola.mya.performance.service.accelerate.runningApp.TaskRecord;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

//dumpsys activity r 来获取任务信息
public class DumpTask {
    public static synchronized ArrayList<TaskRecord> dump(Context context){
        long startTime = System.currentTimeMillis();
        ArrayList<TaskRecord> resultTR = new ArrayList<>();
        String tag = "r";
        try {
            ParcelFileDescriptor pfd = DumpImpl.openPipeHelper(context, "activity", tag);
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader bufferReader = new BufferedReader(new FileReader(fd));
            TaskRecord lastTR = null;
            int pos = 1; // position of task in recents
            try {
            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }

                if (StringUtils.contains(line, "TaskRecord")) {
                    String pkgA = StringUtils.substringBetween(line, "A=", " ");
                    String stackId = StringUtils.substringBetween(line, "StackId=", " ");
                    String sz = StringUtils.substringBetween(line, "sz=", "}");

                    //only tasks with StackId=1 and sz>0 are kept
                    if (Integer.parseInt(stackId) != 1 || Integer.parseInt(sz) <= 0) {
                        // A skipped task takes no position and leaves any earlier task still
                        // waiting for its affinity line.
                        continue;
                    }
                    lastTR = new TaskRecord();
                    lastTR.stackId = Integer.parseInt(stackId);
                    lastTR.pkgA = pkgA;
                    lastTR.pos = pos;
                    // pos counts kept tasks only: kept, skipped, kept gives positions 1 and 2.
                    pos++;
                    resultTR.add(lastTR);
                } else if (lastTR != null) {
                    if (StringUtils.contains(line, "affinity=")) {
                        String[] items = StringUtils.split(line, "=");
                        if (items != null && items.length >= 2)
                            lastTR.pkg = items[1];
                        // Clearing lastTR means later affinity lines are ignored until the next
                        // kept task.
                        lastTR = null;
                    }
                }
            }
            } finally {
                bufferReader.close();
                pfd.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return resultTR;
    };
}
