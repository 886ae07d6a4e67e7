/*
 * Builds the request body: a JSON object whose single key "registros" holds the given list of
 * records.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.json;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Body extends JSONObject {
    public Body(List<Registro> registros) throws JSONException {
        this.put("registros", registros);
    }
}
