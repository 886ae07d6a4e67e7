/*
 * Holds the data of the requesting professional: a name, a state field and the council name as
 * text, plus the council number and an occupation code as numbers. Setters store values without
 * checks.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;

public class SolicitaProcedimentoProfissionalSolicitanteIPSM {

    /**
     * Kept as a number, so any leading zeros in the code are lost once stored here.
     */
    private BigInteger cbos;
    private String nomeProfissional;
    private String uf;
    private String conselhoProfissional;
    /**
     * As a BigInteger it cannot hold a council number with letters or separators; it stays null
     * until set.
     */
    private BigInteger numeroConselhoProfissional;

    public BigInteger getCbos() {
        return cbos;
    }

    public void setCbos(BigInteger cbos) {
        this.cbos = cbos;
    }

    public String getNomeProfissional() {
        return nomeProfissional;
    }

    public void setNomeProfissional(String nomeProfissional) {
        this.nomeProfissional = nomeProfissional;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getConselhoProfissional() {
        return conselhoProfissional;
    }

    public void setConselhoProfissional(String conselhoProfissional) {
        this.conselhoProfissional = conselhoProfissional;
    }

    public BigInteger getNumeroConselhoProfissional() {
        return numeroConselhoProfissional;
    }

    public void setNumeroConselhoProfissional(BigInteger numeroConselhoProfissional) {
        this.numeroConselhoProfissional = numeroConselhoProfissional;
    }


}
