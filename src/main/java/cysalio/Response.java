package cysalio;

import org.json.JSONObject;

/**
 * A reply of the server: status 0 when its body was read as JSON, -1 when there was no reply
 * that could be read.
 */
public final class Response {
    public final int status;
    private final JSONObject json;

    public Response(int status, JSONObject json) {
        this.status = status;
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
