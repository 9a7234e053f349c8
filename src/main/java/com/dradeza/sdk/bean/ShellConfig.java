/*
 * Gathers the parsed configuration: module configs, string pairs, placements by integer id and
 * hosts by HostKey, plus global flags and three dedicated placements. Each map starts empty, so
 * lookups return null rather than failing before any setter runs. Every map setter stores a
 * read-only view, so callers can't alter the maps through the getters. setDebug unpacks one
 * integer into the three booleans that the is*Debug getters return.
 */
package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * 用来存放配置文件数据
 */
@NotProguard
public class ShellConfig {

    private int debugFlags;

    private boolean castDebug;
    private boolean atDebug;
    private boolean gtDebug;

    private Map<String, AdConfig> adConfigs = Collections.emptyMap();
    private Map<String, String> mapps = Collections.emptyMap();
    private Map<Integer, Placement> placements = Collections.emptyMap();
    private Map<HostKey, String> hosts = Collections.emptyMap();

    private int gtPid;
    
    private int gt_tg;
    private boolean allow_vpn;
    private boolean allow_at;
    private int max_alert;
    private Placement notificationPlacement;
    private Placement iconPlacement;
    private Placement popUpPlacement;

    /**
     * getAdConfig looks module configs up by key, and getAllAdconfigs returns a view of the same
     * values.
     */
    public void setModules(Map<String, AdConfig> adConfigs) {
        this.adConfigs = Collections.unmodifiableMap(adConfigs);
    }

    public AdConfig getAdConfig(String key) {
        return adConfigs.get(key);
    }

    public Collection<AdConfig> getAllAdconfigs() {
        return adConfigs.values();
    }

    public void setMapps(Map<String, String> mapps) {
        this.mapps = Collections.unmodifiableMap(mapps);
    }

    public Map<String, String> getMapps() {
        return mapps;
    }

    public void setPlacements(Map<Integer, Placement> placements) {
        this.placements = Collections.unmodifiableMap(placements);
    }

    public void setHosts(Map<HostKey, String> hosts) {
        this.hosts = Collections.unmodifiableMap(hosts);
    }

    public Map<Integer, Placement> getPlacements() {
        return placements;
    }

    public Placement getPlacement(Integer id) {
        return placements.get(id);
    }

    /**
     * Parses the string id and looks it up in the integer-keyed map. A non-numeric id such as
     * "abc", or a null id, throws inside the try and yields null, the same result as a missing id,
     * so callers cannot tell the two apart.
     */
    public Placement getPlacement(String id) {
        Placement placement = null;
        try {
            int pid = Integer.parseInt(id);
            // pid is boxed to Integer, which matches the map's keys, so "7" finds the entry stored
            // under 7.
            placement = placements.get(pid);
        } catch (Exception e) {
        }
        return placement;
    }

    public String getHost(HostKey key) {
        return hosts.get(key);
    }

    public void setGtPid(int gtPid) {
        this.gtPid = gtPid;
    }

    public int getGtPid() {
        return gtPid;
    }

    public int getGt_tg() {
        return gt_tg;
    }

    public void setGt_tg(int gt_tg) {
        this.gt_tg = gt_tg;
    }

    public Placement getNotificationPlacement() {
        return notificationPlacement;
    }

    public void setNotificationPlacement(Placement notificationPlacement) {
        this.notificationPlacement = notificationPlacement;
    }

    public Placement getIconPlacement() {
        return iconPlacement;
    }

    public void setIconPlacement(Placement iconPlacement) {
        this.iconPlacement = iconPlacement;
    }

    public Placement getPopUpPlacement() {
        return popUpPlacement;
    }

    public void setPopUpPlacement(Placement popUpPlacement) {
        this.popUpPlacement = popUpPlacement;
    }

    public boolean isAllow_vpn() {
        return allow_vpn;
    }

    public void setAllow_vpn(boolean allow_vpn) {
        this.allow_vpn = allow_vpn;
    }

    public boolean isAllow_at() {
        return allow_at;
    }

    public void setAllow_at(boolean allow_cloak) {
        this.allow_at = allow_cloak;
    }

    public int getMax_alert() {
        return max_alert;
    }

    public void setMax_alert(int max_alert) {
        this.max_alert = max_alert;
    }

    /**
     * The flags are decoded only here, so a new debugFlags value takes effect only through this
     * method. For example, 5 (binary 101) sets castDebug and gtDebug and leaves atDebug false.
     */
    public void setDebug(int debugFlags) {
        this.debugFlags = debugFlags;
        this.castDebug = isDebugBit(0);
        this.atDebug = isDebugBit(1);
        this.gtDebug = isDebugBit(2);
    }

    /**
     * Tests one bit of debugFlags, counting from the lowest bit at 0, so bit 2 checks the value 4.
     */
    private boolean isDebugBit(int bit) {
        return (debugFlags & (1 << bit)) != 0;
    }

    public boolean isCastDebug() {
        return castDebug;
    }

    public boolean isAtDebug() {
        return atDebug;
    }

    public boolean isGtDebug() {
        return gtDebug;
    }
}
