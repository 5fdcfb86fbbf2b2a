/*
 * One push message as the push server publishes it (msgpack map with these field names). type 1
 * carries an AES/CBC payload encrypted with the device's or the group's key (iv in Base64); type 2
 * is a control message (action 3 = SYNC). style 1 is a common message whose payload decrypts to a
 * CommonContentMessage, style 2 a custom message whose payload is handed over as it is.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

public class PushMessage implements Serializable {
    public int type;
    public int style;
    public int action;
    public boolean isGroup;
    public String targetId;
    public String packageName;
    public String iv;
    public long date;
    public byte[] payload;
    /** filled on the device from the decrypted payload of a common message */
    public CommonContentMessage commonContentMessage;
}
