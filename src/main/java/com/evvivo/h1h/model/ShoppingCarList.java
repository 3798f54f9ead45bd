/*
 * Wraps the list of cart groups; unlike most model classes, it does not extend Base.
 */
package com.evvivo.h1h.model;

import java.io.Serializable;
import java.util.List;

public class ShoppingCarList implements Serializable {
    public List<ShoppingCarInfo> validList;
}
