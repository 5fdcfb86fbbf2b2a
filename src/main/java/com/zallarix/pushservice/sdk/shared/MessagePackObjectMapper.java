/*
 * Reads msgpack maps into the push data classes by field name. Fields the class does not have are
 * skipped; anything that can't be read gives null.
 */
package com.zallarix.pushservice.sdk.shared;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallarix.pushservice.sdk.misc.LogTool;

import org.msgpack.jackson.dataformat.MessagePackFactory;

public class MessagePackObjectMapper {

    private static final ObjectMapper sMapper = new ObjectMapper(new MessagePackFactory())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T parse(byte[] data, Class<T> clazz) {
        try {
            return sMapper.readValue(data, clazz);
        } catch (Exception e) {
            LogTool.e("MessagePackObjectMapper, cannot read " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
