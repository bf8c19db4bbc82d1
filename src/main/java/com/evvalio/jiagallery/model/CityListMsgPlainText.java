/*
 * Payload of CityListResult: a numeric status and the list of CityListItem entries.
 */
package com.evvalio.jiagallery.model;

import java.util.List;

public class CityListMsgPlainText {
    public int status;
    public List<CityListItem> result;
}
