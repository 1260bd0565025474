/*
 * Finds uids in the sensor service dump whose entries mention any of the given package strings.
 * Nothing is examined until a line containing "Active sensors:" appears. A "| uid N | cache" line
 * sets the current uid and arms it. The first later line containing any of sensor_pkgs records
 * that uid once and disarms it until the next uid line. Once the section starts, reading continues
 * to end of stream.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

//dumpsys sensorservice
public class DumpSensorService {
    public static synchronized ArrayList<Integer> dump(Context context, ArrayList<String> sensor_pkgs){
        long startTime = System.currentTimeMillis();
        ArrayList<Integer> resultSensorUid = new ArrayList<>();
        String tag = "";
        try {
            ParcelFileDescriptor pfd = DumpImpl.openPipeHelper(context, "sensorservice", tag);
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader bufferReader = new BufferedReader(new FileReader(fd));
            try {
            boolean isModuleStart = false;
            // Starting disarmed keeps the initial uid -1 from ever being added.
            boolean isStop = true;
            int uid = -1;
            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }
                if (!isModuleStart)
                    isModuleStart = StringUtils.contains(line, "Active sensors:");

                if (!isModuleStart)
                    continue;

                String temp = StringUtils.substringBetween(line, "| uid ", " | cache");
                if (!StringUtils.isBlank(temp)){
                    uid = Integer.valueOf(temp);
                    isStop = false;
                    continue;
                }
                // A uid can appear more than once if several uid lines carry it; an empty
                // sensor_pkgs list yields no uids.
                for(int i = 0; i < sensor_pkgs.size(); i++) {
                    if (StringUtils.contains(line, sensor_pkgs.get(i)) && !isStop) {
                        resultSensorUid.add(uid);
                        isStop = true;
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
        return resultSensorUid;
    }
}
