/*
 * Describes one shop category and builds the query strings for a shop's categories and for one
 * category's goods.
 */
package com.evvivo.h1h.model;

public class ShopCategoryInfo extends Base {

    public String id;
    public String name;

    public String shopId;

    public ShopCategoryInfo() {

    }

    public ShopCategoryInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * 商店图书分类列表
     */
    public String toGetShopCategoryList() throws Exception {
        return "?shopId=" + shopId;
    }


    /**
     * 获取分类下的商品列表
     */
    public String toGetShopCategoryGoods() throws Exception {
        // For id "3", shopId "9" and page 1 this gives "?id=3&shopId=9&p=1"; set shopId before
        // building either string.
        return "?id=" + id + "&shopId=" + shopId + "&p=" + now_page;
    }
}
