/*
 * Wraps a header and a body into the JSON object stored under "message" by JSONBuilder.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.json;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends JSONObject {
    public Message(Header header, Body body) throws JSONException {
        this.put("header", header);
        this.put("body", body);
    }
}
