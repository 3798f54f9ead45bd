/*
 * Describes one account ledger entry and builds the request for one page of entries.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.HashMap;

public class ShellInfo extends Base {

    public String id;

    public String uid ;

    public String type ;
    public String type_text ;
    public String amount ;
    public String remark ;
    public String create_time ;

    public HashMap<String, String> toGetAccountDetail() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "user.account_detail");
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        // The type filter is sent as it stands, while the user id comes from stored preferences.
        params.put("type", type);
        params.put("p", now_page+"");
        return params;
    }


}
