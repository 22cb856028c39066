package com.ultra.bean;

import org.json.JSONObject;

/**
 * One server of the server list. The empty bean (no server) has id 0 and null texts.
 */
public class VpnServerBean {

    private int id;
    private String name;
    private String country;
    private String server;
    private boolean vip;
    private boolean isDefault;
    private int connectMinutes;
    private int rewardMinutes;
    private int addTimeMinutes;

    public VpnServerBean() {
    }

    /** Reads one entry of the server-list JSON. */
    public VpnServerBean(JSONObject o) {
        id = o.optInt("id");
        name = o.optString("name");
        country = o.optString("country");
        server = o.optString("server");
        vip = o.optBoolean("vip");
        isDefault = o.optBoolean("default");
        connectMinutes = o.optInt("connect_minutes");
        rewardMinutes = o.optInt("reward_minutes");
        addTimeMinutes = o.optInt("add_time_minutes");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The ISO country code, lower case. */
    public String getCountry() {
        return country;
    }

    /** The server's IPv4 address. */
    public String getServer() {
        return server;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /** Free minutes a connection lasts. */
    public int getConnectMinutes() {
        return connectMinutes;
    }

    /** Minutes a rewarded ad adds. */
    public int getRewardMinutes() {
        return rewardMinutes;
    }

    /** Minutes the add-time button adds. */
    public int getAddTimeMinutes() {
        return addTimeMinutes;
    }
}
