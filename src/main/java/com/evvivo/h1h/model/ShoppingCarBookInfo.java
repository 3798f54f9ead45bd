/*
 * Holds one line of a cart or order: goods id and name, image, price and quantity, all as text.
 */
package com.evvivo.h1h.model;

import java.io.Serializable;

public class ShoppingCarBookInfo extends Base implements Serializable {


    public String id;
    public String image;
    public String price;

    public String number;
    public String goods_id;
    public String goods_name;


    public ShoppingCarBookInfo() {

    }


}
