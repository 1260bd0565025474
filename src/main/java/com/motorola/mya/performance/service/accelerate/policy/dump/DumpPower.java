/*
 * Builds wake lock records from the power service dump. Parsing starts at the "Wake Locks:" line
 * and ends at "Suspend Blockers:" or at end of stream. Each line in between that has a "uid=...,"
 * field becomes a record: it is handed the whole line through parse, then given its uid and the
 * first WorkSource entry. The inner finally closes the reader and the pipe on every path once they
 * are opened.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

//dumpsys power
public class DumpPower {
    public static synchronized ArrayList<WakelockRecord> dump(Context context){
        long startTime = System.currentTimeMillis();
        ArrayList<WakelockRecord> resultWake = new ArrayList<>();
        String tag = "";
        try {
            ParcelFileDescriptor pfd = DumpImpl.openPipeHelper(context, "power", tag);
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader bufferReader = new BufferedReader(new FileReader(fd));
            try {
            boolean isModuleStart = false;
            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }
                // The header line is also checked for a uid, because the test below runs on the
                // same pass.
                if (!isModuleStart)
                    isModuleStart = StringUtils.contains(line, "Wake Locks:");

                if (!isModuleStart)
                    continue;

                String uid = StringUtils.substringBetween(line, "uid=", ",");
                if (!StringUtils.isBlank(uid)){
                    WakelockRecord wl = new WakelockRecord();
                    wl.parse(line);
                    wl.uid = Integer.valueOf(uid);
                    resultWake.add(wl);

                    line = StringUtils.substringBetween(line, "WorkSource{", "}");
                    try {
                        if (!StringUtils.isBlank(line)){
                            String[] items = StringUtils.split(line, " ,");
                            // For example, "WorkSource{10123 com.example, 1000}" gives source
                            // 10123; a non-numeric first item only leaves source unset, and the
                            // record is still kept.
                            wl.source = Integer.valueOf(items[0]);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    continue;
                }

                if (StringUtils.contains(line, "Suspend Blockers:"))
                    break;
            }
            } finally {
                bufferReader.close();
                pfd.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return resultWake;
    };
}
