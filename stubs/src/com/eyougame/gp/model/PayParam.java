// Stand-in for the game SDK (com.eyougame), a sign-in and billing service that is not served.
package com.eyougame.gp.model;

/** What one payment asks for. */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String googleSku;
    public String cpOrderId;
    public String cpNotifyUrl;
    public String ctext;
}
