/*
 * Lists one package's services from the activity services dump. Each line containing
 * "ServiceRecord" starts a new record, which is added to the result at once. The lines after it
 * fill createdFromFg, the owning process's uid text and one entry per bound client, using
 * DumpUtil.getProcessRecordUid for the process fields. Parsing stops at "Connection bindings to
 * services:" or at end of stream, and any exception returns the records built so far.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

//dumpsys activity -p <pkg> services
public class DumpServices {
    public static synchronized ArrayList<ServiceRecord> dump(Context context, String pkg){
        long startTime = System.currentTimeMillis();
        ArrayList<ServiceRecord> resultSR = new ArrayList<>();
        String tag = "-p";
        try {
            ParcelFileDescriptor pfd = DumpImpl.openPipeHelper(context, "activity", tag, pkg, "services");
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader bufferReader = new BufferedReader(new FileReader(fd));
            try {
            ServiceRecord lastSR = null;

            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }

                if (StringUtils.contains(line, "ServiceRecord")){
                    lastSR = new ServiceRecord();
                    resultSR.add(lastSR);
                    continue;
                }

                // Lines before the first ServiceRecord are only checked for the end marker.
                if (lastSR != null) {
                    //service 在前台启动
                    if (StringUtils.contains(line, "createdFromFg=")) {
                        // Splitting on space and '=' puts each value right after its key; for
                        // example, "createdFromFg=true" gives ["createdFromFg", "true"].
                        String[] items = StringUtils.split(line, " =");
                        for (int p = 0; items != null && p < items.length; ++p) {
                            if (StringUtils.equals(items[p], "createdFromFg")) {
                                lastSR.createdFromFg = Boolean.parseBoolean(items[p + 1]);
                                break;
                            }
                        }
                        continue;
                    } else if (StringUtils.contains(line, "app=ProcessRecord")) {
                        String uid = DumpUtil.getProcessRecordUid(line);
                        // A later app=ProcessRecord line for the same record overwrites meUid.
                        lastSR.meUid = uid;
                        continue;
                    } else if (StringUtils.contains(line, "AppBindRecord")) {
                        String uid = DumpUtil.getProcessRecordUid(line);
                        // Each AppBindRecord line adds one entry, which is null when the line has
                        // no text between "/" and "}".
                        lastSR.bindUid.add(uid);
                        continue;
                    }
                }
                if (StringUtils.contains(line, "Connection bindings to services:"))
                    break;
            }
            } finally {
                bufferReader.close();
                pfd.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return resultSR;
    }
}
