/*
 * Supplies the fields shared by the model classes that extend it: location, a selection flag, a
 * query status, paging counters and response status, error, info and total text.
 */
package com.evvivo.h1h.model;

/**
 * 实体基类
 *
 */
public class Base {

    public String latitude;
    public String longitude;

    /**
     * 是否选中
     */
    public boolean isChoosed;

    /**
     * 查询状态0未开始，1开始，2完成
     */
    public int queryStatus;

    public int r;

    /**
     * pageAll
     */
    public int total_pages;

    /**
     * now_page
     */
    public int now_page;

    /**
     * status
     */
    public String status;

    /**
     * error
     */
    public String error;

    /**
     * info
     */
    public String info;

    /**
     * total
     */
    public String total;
}
