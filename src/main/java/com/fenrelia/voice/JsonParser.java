package com.fenrelia.voice;

public class JsonParser {
    public static String parseIatResult(String json) {
        return "";
    }
}
