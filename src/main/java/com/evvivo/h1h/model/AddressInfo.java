/*
 * Holds one user delivery address and turns it into request parameter maps for listing, editing
 * and deleting addresses. Each builder returns a new HashMap whose "method" entry names the
 * operation. The list and edit maps also carry the user id, read from MyApplication.userSharePre
 * with "" passed as the fallback rather than from the user_id field.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.HashMap;

/**
 * 用户地址
 *
 */
public class AddressInfo extends Base {

    public String id;
    /**
     * 姓名
     */
    public String consignee;
    /**
     * 省
     */
	public String province;
    /**
     * 市
     */
	public String city;
    /**
     * 区
     */
	public String district;
    /**
     * 详细地址
     */
	public String address;
    /**
     * 手机
     */
    public String mobile;
    /**
     * 默认
     */
    public String sdefault;
    /**
     * 用户id
     */
    public String user_id;

    /**
     * 地址列表
     */
    public HashMap<String, String> toGetAddressList() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "address.addressList");
        map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return map;
    }

    /**
     * 编辑地址
     */
    public HashMap<String, String> toGetAddressEdit() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "address.edit");
        map.put("consignee", this.consignee);
        map.put("province", this.province);
        map.put("city", this.city);
        map.put("district", this.district);
        map.put("address", this.address);
        map.put("mobile", this.mobile);
        map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        // The edit map sends the address's own id as address_id; a null id is kept as a null map
        // value, since HashMap permits nulls.
        map.put("address_id", this.id);
        return map;
    }

    /**
     * 删除地址
     */
    public HashMap<String, String> toGetAddressDel() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "address.del");
        map.put("address_id", this.id);
        return map;
    }
}
