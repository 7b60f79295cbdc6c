/*
 * Controls the sending side of the shared engine: codec and audio and video settings, start and
 * stop, captured-frame input and transmit profile selection. Profiles are read from the engine by
 * probing indices from 0 upward and cached in the profiles list; every profile lookup fills the
 * cache first if it is empty, and resetProfiles clears and rebuilds it. Entries are added in index
 * order from 0, so a list position equals the engine index reported for the current or selected
 * profile. Captured audio and video buckets are unpacked into buffer, size and format fields
 * before being passed to the engine.
 */
package tv.ip.myheart;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tv.ip.myheart.core.MyEngine;

public class MyHeartTransmissor {

    public final MyEngine engine;
    /**
     * Raw list holding Profile objects, filled lazily by getProfiles; names set through
     * setProfileName live only here and are lost on resetProfiles.
     */
    public final ArrayList profiles;

    public MyHeartTransmissor(MyEngine engine) {
        this.engine = engine;
        this.profiles = new ArrayList<Profile>();
    }

    public void configAudio(int audioMode) {
        engine.configAudioTx(audioMode);
    }
    public void configVideo(int videoQuality, int screenQuality, int fps, int screenFps) {
        engine.configVideoTx(videoQuality, screenQuality, fps, screenFps);
    }
    public Profile getCurrentProfile() {
        if (profiles.isEmpty()) {
            getProfiles();
        }
        // The engine's current index is used as a list position; a value at or beyond the cached
        // size gives null.
        int current = engine.currentProfile();
        if (current < profiles.size()) {
            return (Profile)profiles.get(current);
        }
        return null;
    }
    public int getMaxPktSize() {
        return engine.getMaxPktSize();
    }
    public List<Profile> getProfiles() {
        if (profiles.isEmpty()) {

            int index = 0;
            // Stops at the first index the engine reports as missing, so a gap ends the list.
            while (engine.profileExist(index)) {
                int bitrate = engine.profileBitrate(index);
                int fps = engine.profileVideoFps(index);
                int videoQuality;
                int highVideoQuality;
                // Stored as the profile's screenFps.
                int clipsSize = 5;

                // Maps bitrate in kbps to two resolution indices used by Profile.getSize; for
                // example 500 kbps falls in the 385 to 768 band, giving quality 3 (864x480) and
                // high quality 4 (1024x576). The second branch matches exactly 128 kbps only,
                // since lower values were caught by the first.
                if (bitrate < 128) {
                    videoQuality = 0;
                    highVideoQuality = videoQuality;
                } else if (bitrate <= 128) {
                    videoQuality = 0;
                    highVideoQuality = 1;
                } else if (bitrate <= 192) {
                    videoQuality = 1;
                    highVideoQuality = 1;
                } else if (bitrate <= 384) {
                    videoQuality = 1;
                    highVideoQuality = 2;
                } else if (bitrate <= 768) {
                    videoQuality = 3;
                    highVideoQuality = 4;
                } else if (bitrate <= 1536) {
                    videoQuality = 4;
                    highVideoQuality = 5;
                } else if (bitrate <= 2048) {
                    videoQuality = 5;
                    highVideoQuality = 5;
                } else {
                    videoQuality = 5;
                    highVideoQuality = 6;
                }

                Profile profile = new Profile(index, bitrate, videoQuality, highVideoQuality, fps, clipsSize);
                profiles.add(profile);
                index++;
            }
        }
        return profiles;
    }
    public Profile getSelectedProfile() {
        if (profiles.isEmpty()) {
            getProfiles();
        }
        int selected = engine.selectedProfile();
        // Returns null for a negative index or one past the cached list.
        if (selected >= 0 && selected < profiles.size()) {
            return (Profile)profiles.get(selected);
        }
        return null;
    }
    public boolean isRunning() {
        return engine.isRunningTx();
    }
    public void onAudioCaptured(AudioBucket input) {
        // Only the bucket's buffer, size and format fields reach the engine.
        engine.onAudioCaptured(input.getBuffer(), input.getSize(), input.getSampleRate(),
            input.getChannels(), input.getBytesPerSample());
    }
    public void onVideoCaptured(VideoBucket input) {
        engine.onVideoTxCaptured(input.getBuffer(), input.getSize(), input.getStrideY(), input.getStrideU(),
            input.getUvOffset(), input.getWidth(), input.getHeight());
    }
    public void onVideoCapturedH264(VideoBucket input) {
        engine.onVideoTxCapturedH264(input.getBuffer(), input.getSize(), input.isKeyframe(), input.isScreensharing());
    }
    public void onVideoCapturedH265(VideoBucket input) {
        engine.onVideoTxCapturedH265(input.getBuffer(), input.getSize(), input.isKeyframe());
    }
    public void resetProfiles() {
        // Clearing first is needed, since getProfiles refills only an empty list.
        profiles.clear();
        getProfiles();
    }
    public byte[] rotateVideo(VideoBucket input) {
        return engine.rotateVideo(input.getBuffer(), input.getSize(), input.getWidth(), input.getHeight(),
            input.getRotation());
    }
    public void setAutoProfileReduction(boolean result, double newFactor) {
        engine.setAutoProfileReduction(result, newFactor);
    }
    public boolean setProfile(int index) {
        // Returns whatever the engine reports; the cached list is not consulted.
        boolean result = engine.selectProfile(index);
        if (result) {
            return true;
        }
        return false;
    }
    public boolean setProfile(String profileName) {
        boolean selected = false;
        boolean success = false;

        if (profiles.isEmpty()) {
            getProfiles();
        }

        // Names match ignoring case and the loop stops at the first match; false comes back when
        // no profile has that name or the engine rejects the selection.
        for (Iterator it = profiles.iterator(); it.hasNext(); ) {
            Profile p = (Profile)it.next();
            if (profileName.equalsIgnoreCase(p.getName())) {
                success = engine.selectProfile(p.getIndex());
                selected = true;
            }

            if (selected) {
                break;
            }
        }

        if (!success)
            return false;

        return true;
    }
    public void setMaskVoicePreset(int preset) {
        engine.setMaskVoicePreset(preset);
    }
    public void setMaxPktSize(int maxPktSize) {
        engine.setMaxPktSize(maxPktSize);
    }
    public void setProfileName(int index, String name) {
        if (profiles.isEmpty()) {
            getProfiles();
        }
        // Indices past the cached list are ignored without notice.
        if (index < profiles.size())
        {
            ((Profile)profiles.get(index)).setName(name);
        }
    }

    public void setVideoCodecH264(boolean result) {
        engine.setVideoCodecH264(result);
    }
    public void setVideoCodecVP8(boolean result) {
        engine.setVideoCodecVP8(result);
    }
    public void setVideoCodecVP9(boolean result) {
        engine.setVideoCodecVP9(result);
    }
    public void start() {
        engine.startTx();
    }
    public void stop() {
        engine.stopTx();
    }

    /////////////////////////////////////////////////////////////////////////////
    ///  INNER CLASS TO SUPPORT PROFILES
    /////////////////////////////////////////////////////////////////////////////

    public class Profile {
        public final int index;
        public final int bitrateKbps;
        public String name = "";
        public final int videoQualityIndex;
        public final int videoHighQualityIndex;
        public final int videoFps;
        public final int screenFps;

        /**
         * The last argument is stored as screenFps; getProfiles passes 5 for each profile.
         */
        public Profile(int idx, int bitrateKbps, int videoQualityIdx, int videoHighQualityIdx, int _videoFps, int screenSpsIdx) {
            this.index = idx;
            this.bitrateKbps = bitrateKbps;
            this.videoQualityIndex = videoQualityIdx;
            this.videoHighQualityIndex = videoHighQualityIdx;
            this.videoFps = _videoFps;
            this.screenFps = screenSpsIdx;
        }

        public String description() {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale; index 2 at 384
            // kbps and 25 fps gives Idx: 2 (384 kbps @ 25 fps).
            return String.format(Locale.ENGLISH, "Idx: %d (%d kbps @ %d fps)", index, bitrateKbps, videoFps);
        }

        public int getBitrateKbps() {
            return bitrateKbps;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public int getScreenFps() {
            return screenFps;
        }

        /**
         * The argument shadows the profile's index field, so the size depends only on the value
         * passed, such as videoQualityIndex; values outside 0 to 6 give 256x144.
         */
        public Point getSize(int index) {
            switch (index) {
                case 0: return new Point(320, 176);
                case 1: return new Point(432, 240);
                case 2: return new Point(640, 360);
                case 3: return new Point(864, 480);
                case 4: return new Point(1024, 576);
                case 5: return new Point(1280, 720);
                case 6: return new Point(1920, 1080);
            }
            return new Point(256, 144);
        }

        public int getVideoFps() {
            return this.videoFps;
        }
        public int getVideoHighQualityIndex() {
            return videoHighQualityIndex;
        }
        public int getVideoQualityIndex() {
            return videoQualityIndex;
        }

        public void setName(String value) {
            this.name = value;
        }
    }
}
