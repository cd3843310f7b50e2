package com.fenrelia.voice;

import java.io.File;
import java.util.Map;

public class VoiceUtils {
    public static void startVoice(String path) {
    }

    public static void stopVoice(String type) {
    }

    public static void playVoice(String path) {
    }

    public static void playVoiceStop() {
    }

    public static void setVoiceVolume(String value) {
    }

    public static void delFile(String path) {
    }

    public static void upload(String remotepath, Map<String, File> files, Map<String, String> params) {
    }

    public static void download(String remotepath, String filepath) {
    }
}
