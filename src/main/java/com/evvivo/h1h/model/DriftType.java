package com.evvivo.h1h.model;

import java.util.List;

/**
 * 可漂图书类型
 *
 */
public class DriftType {

    /**
     * 积分
     */
    public String score;


    /**
     * status
     */
    public String status;
    /**
     * pageTotal
     */
    public int pageTotal;

    /**
     * total
     */
    public int total;


    /**
     * 可漂列表
     */
    public List<DriftInfo> list;
}
