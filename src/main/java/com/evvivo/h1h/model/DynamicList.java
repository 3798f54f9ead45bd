/*
 * Wraps a list of DynamicInfo entries in a Base subclass.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class DynamicList extends Base {

    public List<DynamicInfo> list;
}
