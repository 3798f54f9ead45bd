/*
 * Wraps a list of CategoryInfo entries, together with Base's fields.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class CategoryList extends Base{
	public List<CategoryInfo> list;
}
