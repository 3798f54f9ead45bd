/*
 * Holds one page of listings in list, plus the place, cart count and publish values returned with
 * it.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class MarketList extends Base {

    public List<MarketInfo> list;

    public String address;
    public String poi_name;
    public String cart_count;
    public String publish;


    public MarketList() {
    }


}
