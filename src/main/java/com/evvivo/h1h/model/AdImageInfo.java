/*
 * Holds the fields of one advertisement image entry as public strings, along with the status,
 * paging and location fields inherited from Base.
 */
package com.evvivo.h1h.model;

/**
 * 广告图片
 *
 */
public class AdImageInfo extends Base {

    public String id;
    /**
     * title
     */
    public String title;
    /**
     * brief
     */
    public String brief;
    /**
     * 图片链接
     */
    public String pic_url;
    /**
     * 链接
     */
    public String link;
    /**
     * 创建时间
     */
    public String create_time;
    /**
     * 类型
     */
    public String type;
}
