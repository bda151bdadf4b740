// Stand-in for outside code: a log record made of tags and a text body.
package com.galravan.mmfile;

import java.util.List;

public class MMLogInfo {

    public final List<String> tags;
    public final String body;

    public MMLogInfo(List<String> tags, String body) {
        this.tags = tags;
        this.body = body;
    }
}
