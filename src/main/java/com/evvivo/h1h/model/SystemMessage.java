/*
 * Keeps one message's values in plain fields; each getter returns just what the matching
 * constructor argument or setter last stored, with nothing parsed or derived.
 */
package com.evvivo.h1h.model;

/**
 * A system or trade message kept on the device: an optional Long id and six strings, set through the constructors or setters with no
 * null checks.
 */
public class SystemMessage 
{

    private Long id;
    private String title;
    private String type;
    private String create_time;
    private String content;
    private String redirect_url;
    private String data;

    /**
     * Arguments bind by position and six are String, so swapping two, such as content and
     * redirect_url, still compiles and stores each in the other's field.
     */
    public SystemMessage(Long id, String title, String type, String create_time, String content, String redirect_url,
    		String data) 
    {
        this.id = id;
        this.title = title;
        this.type = type;
        this.create_time = create_time;
        this.content = content;
        this.redirect_url = redirect_url;
        this.data = data;
    }
    
    
    /**
     * Leaves id null, so getId returns null until setId is called; the other arguments keep the
     * seven-argument order.
     */
    public SystemMessage(String title, String type, String create_time, String content, String redirect_url,
    		String data) 
    {
        this.title = title;
        this.type = type;
        this.create_time = create_time;
        this.content = content;
        this.redirect_url = redirect_url;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    /**
     * Passing null returns the object to the state the six-string constructor leaves.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() 
    {
		return title;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * Nothing here parses or checks the time text's format.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    
    public String getCreate_time() {
        return create_time;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }
    
    public String getRedirect_url() {
        return redirect_url;
    }
    
    public void setData(String data) {
        this.data = data;
    }
    
    public String getData() {
        return data;
    }
    
}
