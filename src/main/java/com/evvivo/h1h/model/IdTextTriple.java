package com.evvivo.h1h.model;

/**
 * Plain record of an optional Long id and three strings. No field is checked for null.
 */
public class IdTextTriple 
{

    private Long id;
    private String label;
    private String detail;
    private String note;

    /**
     * All three text arguments are String, so swapping two still compiles and silently mixes up
     * the fields.
     */
    public IdTextTriple(Long id, String label, String detail, String note) {
        this.id = id;
        this.label = label;
        this.detail = detail;
        this.note = note;
    }
    
    /**
     * id stays null until setId is called.
     */
    public IdTextTriple(String label, String detail, String note) {
        this.label = label;
        this.detail = detail;
        this.note = note;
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
    
    public String getLabel() {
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

    
}
