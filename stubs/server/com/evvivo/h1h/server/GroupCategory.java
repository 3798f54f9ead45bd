// Server stand-in: a category a reading group sorts its drift books into (每个书社先有"未分类").
package com.evvivo.h1h.server;

public class GroupCategory {
    public String id, read_group_id, category_name;
}
