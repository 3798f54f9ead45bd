/*
 * Wraps a list of MemberInfo entries in a Base subclass.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class MemberList extends Base {

    public List<MemberInfo> list;
}
