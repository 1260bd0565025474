/*
 * Works out which audio-focus holders are actually playing. A first pass over the audio service
 * dump turns each line after "Audio Focus stack entries" into one item, recording package, uid and
 * whether the entry holds full focus. Only if some entry was found does a second pass scan the
 * audio_flinger dump. It checks each "Output thread ... (MIXER):" block with
 * scanEntityOutputThreadMixer, and the first block reported busy marks every focus-holding item
 * active. Exceptions end parsing quietly, and the items gathered so far are returned.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

//dumpsys audio, dumpsys media.audio_flinger
public class DumpMusicActive {
    public static synchronized ArrayList<MusicActiveItem> dump(Context context){
        ArrayList<MusicActiveItem> resultMusicActive = new ArrayList<>();
        BufferedReader bufferReader = null;
        ParcelFileDescriptor pfd = null;
        String tag = "";
        try {
            pfd = DumpImpl.openPipeHelper(context, "audio", tag);
            FileDescriptor fd = pfd.getFileDescriptor();
            bufferReader = new BufferedReader(new FileReader(fd));
            boolean isModuleStart = false;
            MusicActiveItem musicActiveItem = null;
            while(fd.valid()){
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.isEmpty())
                    continue;
                if (line.contains("Audio Focus stack entries")) {
                    isModuleStart = true;
                    continue;
                }
                if (!isModuleStart)
                    continue;
                if (isModuleStart) {
                    // The focus section ends at the first non-empty line not starting with
                    // "source:", which stops the first pass entirely.
                    if (!line.trim().startsWith("source:"))
                        break;
                    String pkg = StringUtils.substringBetween(line, "pack:", "--");
                    String gain = StringUtils.substringBetween(line, "gain:", "--");
                    String loss = StringUtils.substringBetween(line, "loss:", "--");
                    String uid = StringUtils.substringBetween(line, "uid:", "--");
                    if (pkg != null && pkg.trim() != null) {
                        musicActiveItem = new MusicActiveItem(pkg.trim());
                        if (gain != null && !gain.trim().isEmpty() && loss != null && !loss.trim().isEmpty()) {
                            // An entry holds focus only when gain is "GAIN" and loss is "none";
                            // missing or blank values mean no focus.
                            musicActiveItem.mGetFocus = gain.trim().equals("GAIN") && loss.trim().equals("none") ? true : false;
                        } else {
                            musicActiveItem.mGetFocus = false;
                        }
                        if (uid != null && !uid.trim().isEmpty()) {
                            try {
                                // mUid stays 0 when the uid field is absent or not a number.
                                musicActiveItem.mUid = Integer.valueOf(uid.trim());
                            } catch (Exception e) {
                            }
                        }
                        musicActiveItem.mActive = false;
                        resultMusicActive.add(musicActiveItem);
                    }
                }
            }
            // With no focus entries there is nothing to mark, so the second dump is skipped.
            if (resultMusicActive.size() > 0) {
                // The first pipe is closed before the variables are reassigned, because finally
                // only closes the current reader and descriptor.
                bufferReader.close();
                bufferReader = null;
                pfd.close();
                pfd = DumpImpl.openPipeHelper(context, "media.audio_flinger", tag);
                fd = pfd.getFileDescriptor();
                bufferReader = new BufferedReader(new FileReader(fd));
                while (fd.valid()) {
                    String line = bufferReader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.isEmpty()) continue;
                    if (!line.startsWith("Output thread") || !line.endsWith("(MIXER):")) continue;
                    // The scan consumes lines from the same reader; if it returns false, the
                    // search for the next MIXER thread resumes where the scan stopped.
                    if (scanEntityOutputThreadMixer(bufferReader)) {
                        for (MusicActiveItem music : resultMusicActive) {
                            if (music.mGetFocus) {
                                music.mActive = true;
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e){
        } finally {
            try {
                if (bufferReader != null) {
                    bufferReader.close();
                }
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        return resultMusicActive;
    };

    /**
     * Reads one output-thread block and returns true only for a DEEP_BUFFER stream that is not in
     * standby and has at least one active track. A non-DEEP_BUFFER or unlabelled AudioStreamOut
     * line returns false at once. Once Standby, the stream type and the track count have all been
     * seen, the next check decides and the loop ends. Read errors and malformed lines return
     * false.
     */
    private static boolean scanEntityOutputThreadMixer(BufferedReader bufferReader) {
        boolean mixerActive = false;
        String line;
        String standby = null;
        String attr = null;
        Integer acitveTracks = null;
        while (true) {
            try {
                line = bufferReader.readLine();
                if (line == null) break;
                if (line.trim().startsWith("Standby:")) {
                    standby = line.substring(line.indexOf(":") + 1);
                } else if (line.trim().startsWith("AudioStreamOut")) {
                    attr = StringUtils.substringBetween(line,"(",")");
                    if (attr == null)
                        return mixerActive;
                    if (attr.equals("DEEP_BUFFER")) {
                        continue;
                    } else {
                        return mixerActive;
                    }
                } else if (line.contains("Tracks of which")) {
                    Scanner scanner = new Scanner(line);
                    // For example, "  4 Tracks of which 2 are active" reads 4, skips "Tracks",
                    // "of" and "which", and takes 2 as the active count.
                    scanner.nextInt();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    acitveTracks = scanner.nextInt();
                    scanner.close();
                }
                // The decision waits until all three values are known; a DEEP_BUFFER line has
                // already bypassed this check through continue.
                if (attr == null || standby == null || acitveTracks == null) continue;
                if (standby.trim().equals("no") && acitveTracks.intValue() > 0) {
                    mixerActive = true;
                    break;
                }
                break;
            } catch (Exception e) {
                e.printStackTrace();
                return mixerActive;
            }
        }
        return mixerActive;
    }

    public static class MusicActiveItem {
        public String mPkgName;
        public boolean mActive;
        public boolean mGetFocus;
        public int mUid;

        public MusicActiveItem(String pkgName) {
            mPkgName = pkgName;
        }
    }
}
