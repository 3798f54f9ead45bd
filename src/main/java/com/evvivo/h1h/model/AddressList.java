/*
 * Groups a list of AddressInfo entries with a myPoi_id string; it has no behaviour.
 */
package com.evvivo.h1h.model;

import java.util.List;

/**
 * 用户地址列表
 *
 */
public class AddressList {

    public String myPoi_id;
    /**
     * 地址
     */
    public List<AddressInfo> list;
}
