// Server stand-in: a category a shop sorts its goods into.
package com.evvivo.h1h.server;

public class Category {
    public String id, shop_id, name;
}
