// Server stand-in: a book known by its ISBN (BookInfo's field names).
package com.evvivo.h1h.server;

public class Book {
    public String isbn, title, author = "", publisher = "", pubdate = "", price = "", pages = "", summary = "",
            image = "";
    /** For a volume of a multi-volume set: the ISBN the set shares (its volumes are keyed by their isbnExt). */
    public String series = "";
}
