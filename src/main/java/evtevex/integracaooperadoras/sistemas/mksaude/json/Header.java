/*
 * Builds the message header as a JSON object with origin operator, provider, system and a
 * date-time string, all stored unchanged.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.json;

import org.json.JSONException;
import org.json.JSONObject;

public class Header extends JSONObject {

    public Header(String operadoraOrigem, String prestadorOrigem, String sistemaOrigem, String dataHora) throws JSONException {
        this.put("operadoraOrigem", operadoraOrigem);
        this.put("prestadorOrigem", prestadorOrigem);
        this.put("sistemaOrigem", sistemaOrigem);
        this.put("dataHora", dataHora);
    }
}
