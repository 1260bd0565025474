/*
 * Extracts pairs of flags and uid from the notification service dump. A "NotificationRecord" line
 * with a "flags=0x... color" field opens a pending record. The next line carrying "uid=... userId"
 * completes it and adds it to the list. Reading stops at "Usage Stats:" when no record is pending,
 * or at end of stream. On an exception the records completed so far are returned, and both streams
 * are closed in finally.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

//dumpsys notification
public class DumpNotification {
    public static synchronized ArrayList<NotificationRecord> dump(Context context){
        long startTime = System.currentTimeMillis();
        ArrayList<NotificationRecord> resultNR = new ArrayList<>();
        String tag = "";
        ParcelFileDescriptor pfd = null;
        BufferedReader bufferReader = null;
        try {
            pfd = DumpImpl.openPipeHelper(context, "notification", tag);
            FileDescriptor fd = pfd.getFileDescriptor();
            bufferReader = new BufferedReader(new FileReader(fd));

            NotificationRecord nr = null;
            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }
                // While a record is pending, further NotificationRecord lines are not checked; the
                // pending record keeps waiting for its uid line.
                if (nr == null && StringUtils.contains(line, "NotificationRecord")) {
                    String flag = StringUtils.substringBetween(line, "flags=0x", " color");
                    if (!StringUtils.isBlank(flag)){
                        nr = new NotificationRecord();
                        // Parsing as a long accepts values with the top bit set, which the int
                        // cast keeps as their low 32 bits. For example, "80000010" is 2147483664
                        // as a long and becomes -2147483632 as an int.
                        nr.flag = (int)Long.parseLong(flag, 16);
                    }
                    continue;
                } else if(nr != null){
                    String uid = StringUtils.substringBetween(line, "uid=", " userId");
                    if (!StringUtils.isBlank(uid)){
                        nr.uid = Integer.valueOf(uid);
                        resultNR.add(nr);
                        nr = null;
                        continue;
                    }
                }
                if (nr == null && StringUtils.contains(line, "Usage Stats:")) {
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (bufferReader != null) bufferReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (pfd != null) pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultNR;
    }
}
