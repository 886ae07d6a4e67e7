/*
 * Splits a batch barcode into branch, agreement (convenio) and batch number, or holds the three
 * values given directly. isValido reports whether all three are non-empty.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

/**
 * Decodificador do codigo do lote de exames.
 */
public class DescritorCodigoLote {

    private String codigoFilial;
    private String codigoLote;
    private String codigoConvenio;

    public DescritorCodigoLote(String codigoFilial,
            String codigoLote,
            String codigoConvenio) {
        this.codigoFilial = codigoFilial;
        this.codigoLote = codigoLote;
        this.codigoConvenio = codigoConvenio;
    }

    /**
     * For 12 digits, "010123000456" gives branch "01", agreement "0123" and batch "000456" before
     * removeZerosEsquerda. For 15 digits, the batch takes the last nine characters. Any other
     * input leaves all three fields null.
     */
    public DescritorCodigoLote(String codigoDozeDigitos) {
        if (!Funcoes.textoVazio(codigoDozeDigitos) && codigoDozeDigitos.matches("\\d{12}")) {
            codigoFilial = StringUtil.removeZerosEsquerda(codigoDozeDigitos.substring(0, 2));
            codigoConvenio = StringUtil.removeZerosEsquerda(codigoDozeDigitos.substring(2, 6));
            codigoLote = StringUtil.removeZerosEsquerda(codigoDozeDigitos.substring(6, 12));
        } else if (!Funcoes.textoVazio(codigoDozeDigitos) && codigoDozeDigitos.matches("\\d{15}")) {
            codigoFilial = StringUtil.removeZerosEsquerda(codigoDozeDigitos.substring(0, 2));
            codigoConvenio = StringUtil.removeZerosEsquerda(codigoDozeDigitos.substring(2, 6));
            codigoLote = StringUtil.removeZerosEsquerda(codigoDozeDigitos.substring(6, 15));
        }
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public String getCodigoLote() {
        return codigoLote;
    }

    public String getCodigoConvenio() {
        return codigoConvenio;
    }

    public boolean isValido() {
        return !Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(codigoLote) && !Funcoes.textoVazio(codigoConvenio);
    }
}
