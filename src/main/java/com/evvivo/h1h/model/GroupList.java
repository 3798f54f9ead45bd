/*
 * Groups GroupInfo entries with a match flag and BorrowInfo records.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class GroupList extends Base {

    public List<GroupInfo> list;
    public String is_match;//参数，用户是否参加过读书会匹配
    public List<BorrowInfo> brecords;//借书列表
}
