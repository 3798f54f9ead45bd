// Server stand-in: image uploads (HttpUtil.uploadAvatar: a multipart POST with the part "image").
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

public class UploadMethods {
    static void register(StandInServer s) {
        s.gateway("upload", UploadMethods::upload);
    }

    /** Keeps the image in uploads under a new path and answers it as result.image.path. */
    static JSONObject upload(Req r) throws Exception {
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) return fail(-1, "请选择图片");
        String path = "http://img.readhub.example/upload/" + r.state.newId() + ".jpg";
        r.state.uploads.put(path, image);
        return ok(new JSONObject().put("image", new JSONObject().put("path", path)));
    }
}
