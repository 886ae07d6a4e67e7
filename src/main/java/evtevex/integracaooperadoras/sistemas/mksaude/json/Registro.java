/*
 * Builds one record as a JSON object: operation type, beneficiary card number, operator
 * authorization number, its exam list, attachment and file format. The second constructor also
 * adds an execution sequence.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.json;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Registro extends JSONObject {

    public Registro(String tipoOperacao, String nrCartaobeneficiario, String nrAutorizacaoOperadora,
            List<Exame> exames, String anexo, String formatoArquivo) throws JSONException {
        this.put("tipoOperacao", tipoOperacao);
        // The JSON key is "nrCartaoBeneficiario" with a capital B, unlike the parameter name.
        this.put("nrCartaoBeneficiario", nrCartaobeneficiario);
        this.put("nrAutorizacaoOperadora", nrAutorizacaoOperadora);
        this.put("exames", exames);
        this.put("anexo", anexo);
        this.put("formatoArquivo", formatoArquivo);
    }

    public Registro(String tipoOperacao, String nrCartaobeneficiario, String nrAutorizacaoOperadora,
            List<Exame> exames, String anexo, String formatoArquivo, String sequenciaExecucao) throws JSONException {
        this.put("tipoOperacao", tipoOperacao);
        this.put("nrCartaoBeneficiario", nrCartaobeneficiario);
        this.put("nrAutorizacaoOperadora", nrAutorizacaoOperadora);
        this.put("exames", exames);
        this.put("anexo", anexo);
        this.put("formatoArquivo", formatoArquivo);
        // Here the sequence is a String under "sequenciaExecucao", whereas Exame writes an int
        // under "sequencialExecucao".
        this.put("sequenciaExecucao", sequenciaExecucao);
    }

}
