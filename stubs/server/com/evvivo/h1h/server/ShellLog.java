// Server stand-in: a change of a user's shells (贝壳) in one group: bought, paid for a loan, taken back.
package com.evvivo.h1h.server;

public class ShellLog {
    public String id, userId, readGroupId, remark = "";
    /** Signed: what the change adds to the balance (State#shells sums them). */
    public int score;
    public long createTime;
    /** A bought package (贝壳包) only: status "1" while held, "2" once the leader took it back; price and
     *  deposit in yuan, expired in months. Other changes leave status "". */
    public String status = "", price = "0", deposit = "0", expired = "0";
}
