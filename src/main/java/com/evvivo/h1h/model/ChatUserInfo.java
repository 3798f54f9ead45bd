package com.evvivo.h1h.model;

/**
 * A chat user kept on the device: an optional Long id, the user id, nickname and avatar. No field is checked for null.
 */
public class ChatUserInfo 
{

    private Long id;
    private String uid;
    private String nickname;
    private String avatar;

    /**
     * All three text arguments are String, so swapping two still compiles and silently mixes up
     * the fields.
     */
    public ChatUserInfo(Long id, String uid, String nickname, String avatar) {
        this.id = id;
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }
    
    /**
     * id stays null until setId is called.
     */
    public ChatUserInfo(String uid, String nickname, String avatar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public String getUid() {
        return uid;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public String getAvatar() {
        return avatar;
    }

    
}
