/*
 * Assembles the outgoing JSON through a fixed call order: adicionarHeader once, then for each
 * record abrirRegistro, any number of adicionarExame, and fecharRegistro. The builder keeps the
 * header, the current exam list and the accumulated records as state. build then nests them as
 * message → {header, body → {registros}}.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {

    private Message message;
    private Header header;
    private Body body;
    private ArrayList<Exame> exames;
    private final ArrayList<Registro> registros = new ArrayList<>();

    public JSONObject build() throws JSONException {
        JSONObject json = new JSONObject();
        // A new Body is created on every call, so build can be called more than once and reflects
        // all records closed so far.
        body = new Body(registros);
        message = new Message(header, body);
        json.put("message", message);
        return json;
    }

    public void adicionarHeader(String operadoraOrigem, String prestadorOrigem, String sistemaOrigem,
            String dataHora) throws JSONException {
        header = new Header(operadoraOrigem, prestadorOrigem, sistemaOrigem, dataHora);
    }

    public void adicionarExame(Exame exame) {
        // abrirRegistro must run first; before that, exames is null and this call throws
        // NullPointerException.
        exames.add(exame);
    }

    public void abrirRegistro() {
        exames = new ArrayList<>();
    }

    public void fecharRegistro(String tipoOperacao, String nrCartaobeneficiario, String nrAutorizacaoOperadora, String anexo,
            String formatoArquivo) throws JSONException {
        // Turns the exams gathered since abrirRegistro into one Registro and appends it; the list
        // is emptied afterwards.
        registros.add(new Registro(tipoOperacao, nrCartaobeneficiario, nrAutorizacaoOperadora, exames, anexo, formatoArquivo));
        exames.clear();
    }
}
