/*
 * Orders CityInfo by firstSpell with String.compareTo, which is case-sensitive, so uppercase sorts
 * before lowercase.
 */
package com.evvivo.h1h.utils;

import com.evvivo.h1h.model.CityInfo;

import java.util.Comparator;

/**
 * 城市按首字母排序
 */
public class CityComparator implements Comparator<CityInfo> {

    @Override
    public int compare(CityInfo lhs, CityInfo rhs) {
        return lhs.firstSpell.compareTo(rhs.firstSpell);
    }
}
