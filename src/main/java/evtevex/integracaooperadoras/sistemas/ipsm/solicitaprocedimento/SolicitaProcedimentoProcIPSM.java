/*
 * Describes one requested procedure by a text code, a text description and a numeric table code.
 * The procedure code is a String, so leading zeros or letters are kept exactly as given.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;

public class SolicitaProcedimentoProcIPSM {

    private String descricaoProcedimento;
    private String codigoProcedimento;
    /**
     * Numeric and null while unset, so a caller reading it must check for null before using it.
     */
    private BigInteger codigoTabela;

    public String getDescricaoProcedimento() {
        return descricaoProcedimento;
    }

    public void setDescricaoProcedimento(String descricaoProcedimento) {
        this.descricaoProcedimento = descricaoProcedimento;
    }

    public String getCodigoProcedimento() {
        return codigoProcedimento;
    }

    public void setCodigoProcedimento(String codigoProcedimento) {
        this.codigoProcedimento = codigoProcedimento;
    }

    public BigInteger getCodigoTabela() {
        return codigoTabela;
    }

    public void setCodigoTabela(BigInteger codigoTabela) {
        this.codigoTabela = codigoTabela;
    }
}
