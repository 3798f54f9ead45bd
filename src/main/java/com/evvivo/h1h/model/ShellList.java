/*
 * Holds one page of ledger entries with the account value returned alongside.
 */
package com.evvivo.h1h.model;

import java.util.List;

public class ShellList extends Base {

    public List<ShellInfo> list;
    public String account ;

    public ShellList() {

    }


}
