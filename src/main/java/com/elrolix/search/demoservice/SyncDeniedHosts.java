package com.elrolix.search.demoservice;

import com.google.gson.JsonArray;

/**
 * The sync server's answer: the hosts changed since the lastUpdate that was posted, and the
 * server's latest change time.
 */
public class SyncDeniedHosts {
    // id, category, url and access of each host, read into DeniedHosts[] by InsertDataOperation
    public JsonArray data;
    public int lastUpdate;
}
