/*
 * Holds id, nickName, avatar, userId and mobile strings, with no behaviour.
 */
package com.evvivo.h1h.model;

public class GroupAdminInfo {
    public String id;
    public String nickName;
    public String avatar;
    public String userId;
    public String mobile;
}
