package com.evvivo.h1h.model;

/**
 * Record of an optional Long id and six strings, set through the constructors or setters with no
 * null checks.
 */
public class SevenFieldRecord 
{

    private Long id;
    private String label;
    private String detail;
    private String note;
    private String extra;
    private String summary;
    private String tag;

    /**
     * Arguments are assigned in declaration order. All six text parameters are String, so swapping
     * two compiles without error and stores values in the wrong fields.
     */
    public SevenFieldRecord(Long id, String label, String detail, String note, String extra, String summary,
    		String tag) 
    {
        this.id = id;
        this.label = label;
        this.detail = detail;
        this.note = note;
        this.extra = extra;
        this.summary = summary;
        this.tag = tag;
    }
    
    
    /**
     * Same as the full constructor, except id stays null until setId is called.
     */
    public SevenFieldRecord(String label, String detail, String note, String extra, String summary,
    		String tag) 
    {
        this.label = label;
        this.detail = detail;
        this.note = note;
        this.extra = extra;
        this.summary = summary;
        this.tag = tag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public String getLabel() 
    {
		return label;
    }
    
    public void setDetail(String detail) {
        this.detail = detail;
    }
    
    public String getDetail() {
        return detail;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public String getNote() {
        return note;
    }
    
    public void setExtra(String extra) {
        this.extra = extra;
    }
    
    public String getExtra() {
        return extra;
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public String getSummary() {
        return summary;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public String getTag() {
        return tag;
    }
    
}
