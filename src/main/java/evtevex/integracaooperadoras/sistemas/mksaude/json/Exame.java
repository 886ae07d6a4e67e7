/*
 * Builds one exam entry as a JSON object with the table code, exam code and quantity; the second
 * constructor also adds an execution sequence number.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.json;

import org.json.JSONException;
import org.json.JSONObject;

public class Exame extends JSONObject {

    public Exame(String codigoTabela, String codigoExame, int qtde) throws JSONException {
        this.put("codigoTabela", codigoTabela);
        this.put("codigoExame", codigoExame);
        this.put("qtde", qtde);
    }

    public Exame(String codigoTabela, String codigoExame, int qtde, int sequenciaExecucao) throws JSONException {
        this.put("codigoTabela", codigoTabela);
        this.put("codigoExame", codigoExame);
        this.put("qtde", qtde);
        // The key written here is "sequencialExecucao", which is spelled differently from the
        // parameter name and from the key Registro uses.
        this.put("sequencialExecucao", sequenciaExecucao);
    }

}
