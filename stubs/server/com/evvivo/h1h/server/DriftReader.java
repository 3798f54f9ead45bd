// Server stand-in: a user's drift-reader registration (读者信息: real name, mobile, a note such as an ID card).
package com.evvivo.h1h.server;

public class DriftReader {
    public String userId, name, mobile, brief = "";
}
