// Server stand-in: the newest app release the server offers.
package com.evvivo.h1h.server;

public class Version {
    public String version = "1.0", download_url = "", content = "";
}
