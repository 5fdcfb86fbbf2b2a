/*
 * Content of a common (notification) message: what the notification shows and what a tap opens
 * (an activity class name, else a URL, else the launcher), with extras as a JSON object string.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

public class CommonContentMessage implements Serializable {
    public String notificationTitle;
    public String notificationText;
    public String intent;
    public String url;
    public String intentExtras;
    public boolean silent;
}
