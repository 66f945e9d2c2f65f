/*
 * Fixed values shared by the push-message classes: sender id, service class name, message extra
 * key and deleted-messages text.
 */
package com.belnovo.icity;

public class GCM_Constans {
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String SERVICE_PACKAGE = "com.belnovo.icity.GCM_IntentService";
    public static final String MSG_INTENT_NAME = "message";
    public static final String DELETE_MESSAGE = "Message deleted!";
}
