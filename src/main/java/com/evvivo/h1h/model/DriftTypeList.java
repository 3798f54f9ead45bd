/*
 * Groups a BookInfo, its DriftType lists, a series book list and a total count; it has no
 * behaviour.
 */
package com.evvivo.h1h.model;

import java.util.List;

/**
 * 可漂图书类型
 *
 */
public class DriftTypeList {
    /**
     * 积分书书籍
     */
    public BookInfo bookInfo;
    /**
     * 列表
     */
    public List<DriftType> types;
    /**
     * 系列
     */
    public List<BookInfo> seriesList;
    public int total;
}
