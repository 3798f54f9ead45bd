/*
 * Holds one search hit with its id, isbn, name, brief and image; it builds no requests.
 */
package com.evvivo.h1h.model;

public class SearchInfo extends Base {

    public String id;
    public String isbn;
    public String name;
    public String brief;
    public String image;

    public SearchInfo() {

    }
}
