/*
 * Gathers package names from the appwidget system service dump. The method opens a pipe to that
 * dump through DumpImpl.openPipeHelper and reads it line by line. It ignores everything up to and
 * including the "Widgets:" header. For each later line it keeps the non-blank text that
 * StringUtils.substringBetween returns for the markers "ComponentInfo{" and "/".
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

public class DumpWidget {

    /**
     * Synchronized, so concurrent callers read the dump one at a time; any exception is printed
     * and the list built so far is returned, which may be empty.
     */
    public synchronized static ArrayList<String> dump(Context mContext) {
        ArrayList<String> list = new ArrayList<>();
        try {
            ParcelFileDescriptor pfd = DumpImpl.openPipeHelper(mContext, "appwidget", "");
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader input = new BufferedReader(new FileReader(fd));
            String line;
            boolean header = false;
            // Reading stops at end of stream or as soon as the descriptor is no longer valid.
            while (fd.valid() && (line = input.readLine()) != null) {
                if (!header) {
                    if (StringUtils.equals(line, "Widgets:")) {
                        header = true;
                    }
                    continue;
                }
                String pkg = StringUtils.substringBetween(line, "ComponentInfo{", "/");
                if (!StringUtils.isBlank(pkg))
                    list.add(pkg);
            }
            input.close();
            pfd.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
}
