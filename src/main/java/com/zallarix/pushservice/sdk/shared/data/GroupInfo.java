/*
 * Holds one group's id, integer status code and encryption key, and converts maps of them to and
 * from JSON text with Gson. A separate colon-joined form is written by toString and partly read
 * back by the one-argument constructor.
 */
package com.zallarix.pushservice.sdk.shared.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GroupInfo {
    public static final int STATUS_TO_REMOVE = 0;
    public static final int STATUS_TO_JOIN = 1;
    public static final int STATUS_TO_QUIT = 2;
    public static final int STATUS_JOINED = 4;
    public static final int STATUS_QUITTED = 5;
    public String id;
    public int status;
    public String encryptionKey;

    /**
     * Expects at least two colon-separated parts: "g1:4:k" gives id "g1" and status 4, while the
     * third part is ignored and encryptionKey stays null. Fewer than two parts throws
     * ArrayIndexOutOfBoundsException, and a non-integer status throws NumberFormatException.
     */
    public GroupInfo(String description) {
        String[] components = description.split(":");
        this.id = components[0];
        this.status = Integer.parseInt(components[1]);
    }

    public GroupInfo(String id, int status, String encryptionKey) {
        this.id = id;
        this.status = status;
        this.encryptionKey = encryptionKey;
    }

    @Override
    public String toString() {
        return id + ":" + status + ":" + encryptionKey;
    }

    public static String serialize(Map<String, GroupInfo> map) {
        return new Gson().toJson(map);
    }

    public static HashMap<String, GroupInfo> parse(String mapInString) {
        // Null, empty or whitespace-only input yields a new empty HashMap instead of calling Gson,
        // so callers get a map they can add to.
        if (mapInString == null || mapInString.trim().length() == 0) {
            return new HashMap<>();
        }
        Type type = new TypeToken<HashMap<String, GroupInfo>>() {
        }.getType();
        return new Gson().fromJson(mapInString, type);
    }
}
