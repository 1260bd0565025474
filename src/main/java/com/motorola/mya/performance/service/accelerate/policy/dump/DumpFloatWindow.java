/*
 * Collects window names from the window-token dump read through DumpImpl.openPipeHelper. A line
 * mentioning WindowToken but not AppWindowToken arms the parser. The single next line is then
 * searched for Window{...} entries, and the parser is disarmed again, so only the line right after
 * each non-app token is used. Whatever was gathered before an exception is returned.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

//dumpsys window displays tokens
public class DumpFloatWindow {

    public static synchronized ArrayList<String> dump(Context context){
        long startTime = System.currentTimeMillis();
        ArrayList<String> resultWindow;
        resultWindow = new ArrayList<>(5);
        try {
            ParcelFileDescriptor pfd = DumpImpl.openPipeHelper(context, "window displays", "tokens");
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader bufferReader = new BufferedReader(new FileReader(fd));
            boolean isModuleStart = false;
            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }
                if (!isModuleStart) {
                    // A token line sets the flag only when it is not an AppWindowToken; either way
                    // the token line itself is never parsed for windows.
                    if (StringUtils.contains(line, "WindowToken"))
                        isModuleStart = !StringUtils.contains(line, "AppWindowToken");
                    continue;
                }
                if (isModuleStart) {
                    String[] windows =  StringUtils.substringsBetween(line, "Window{", "}");
                    String[] item;
                    String win;
                    if (windows != null) {
                        for (int i = 0; i < windows.length; ++i) {
                            // For example, "Window{a1b2 u0 com.example.Overlay}" yields "a1b2 u0
                            // com.example.Overlay", and the third field "com.example.Overlay" is
                            // kept; entries with fewer than three fields are skipped.
                            item = windows[i].split(" ");
                            if (item != null && item.length >= 3) {
                                win = item[2];
                                resultWindow.add(win);
                            }
                        }
                    }
                    // look for the next non-app WindowToken
                    isModuleStart = false;
                }
            }
            bufferReader.close();
            pfd.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return resultWindow;
    }
}
