/*
 * Holds one shared Gson instance for parsing JSON into a given class, and reads a whole file as
 * UTF-8 text.
 */
package com.mm.beauty.json;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GsonUtils {
    public static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String readFile(String path) {
        try {
            // Reads the whole file into memory at once. Malformed UTF-8 bytes become replacement
            // characters instead of raising an error.
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
