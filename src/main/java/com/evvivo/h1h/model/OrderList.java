/*
 * Holds one page of orders together with the total, shipping fee and amount returned with it.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class OrderList extends Base {
    public List<OrderInfo> list;
    public String total;
    public String shipping_fee ;
    public String amount ;
    public OrderList() {
    }


}
