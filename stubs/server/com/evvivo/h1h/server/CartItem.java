// Server stand-in: one line of a user's shopping cart.
package com.evvivo.h1h.server;

public class CartItem {
    /** The cart id the app sends back as "id" / "cart_id". */
    public String id, user_id, goods_id;
    public int number = 1;
}
