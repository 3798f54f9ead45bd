/*
 * Holds one member's id, nickname, avatar, sex and birthday as strings.
 */
package com.evvivo.h1h.model;

public class MemberInfo extends Base {

    public String id;
    public String nickname;
    public String avatar;
    public String sex;
    public String birthday;
}
