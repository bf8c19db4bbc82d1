/*
 * One city entry in CityListMsgPlainText's result list, grouped under a letter tag.
 */
package com.evvalio.jiagallery.model;

/**
 * {"tag":"A","areaname":"鞍山市/Anshan","area_id":"21231"}
 */
public class CityListItem {
    public String tag;
    public String areaname;
    public String area_id;
}
