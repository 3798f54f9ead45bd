/*
 * Describes one book category within a read group and builds request maps that list categories,
 * edit or delete one, page through its books and move a book to another category. Each map names
 * the operation under "method" and reads the public fields at call time, so id, read_group_id and
 * the other needed fields must be set first.
 */
package com.evvivo.h1h.model;

import java.util.HashMap;

/**
 * 社区分类
 *
 */
public class GroupCategoryInfo extends Base {

    public String id;
    /**
     * category_name
     */
    public String category_name;

    public String read_group_id;

    /**
     * isbn
     */
    public String isbn;

    /**
     * target_category
     */
    public String target_category;

    public GroupCategoryInfo() {

    }

    public GroupCategoryInfo(String id, String category_name) {
        this.id = id;
        this.category_name = category_name;
    }

    /**
     * categoryList
     */
    public HashMap<String, String> toGetCategoryList() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "bookcategory.category_list");
        map.put("read_group_id", read_group_id);
        return map;
    }

    /**
     * categoryEdit
     */
    public HashMap<String, String> toGetCategoryEdit() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "bookcategory.edit");
        // The edit map includes id even when it is null, in which case it holds a null map value.
        map.put("id", id);
        map.put("read_group_id", read_group_id);
        map.put("category_name", category_name);
        return map;
    }

    /**
     * categoryDelete
     */
    public HashMap<String, String> toGetCategoryDelete() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "bookcategory.delete");
        // Delete and book listing send the same id under the key category_id, while edit sends it
        // as id.
        map.put("category_id", id);
        return map;
    }

    /**
     * categoryCategory
     */
    public HashMap<String, String> toGetCategoryBook() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "bookcategory.category");
        map.put("category_id", id);
        map.put("read_group_id", read_group_id);
        // now_page becomes text, e.g. 2 gives p="2".
        map.put("p", "" + this.now_page);
        return map;
    }

    /**
     * categoryRemove
     */
    public HashMap<String, String> toGetCategoryRemove() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "bookcategory.move");
        map.put("read_group_id", read_group_id);
        // The move request names the book by isbn and the destination by target_category; the
        // current category id is not sent.
        map.put("isbn", isbn);
        map.put("target_category", target_category);
        return map;
    }
}
