/*
 * Records a queue ticket (senha) together with the time it was taken and the time it was called;
 * isSenhaFoiUtilizada combines the first two to decide whether the ticket is in use.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;

import java.util.Date;

public class DadosSenhaChamada {

    private String senha;
    private Date dataRetirada;
    private Date dataChamada;

    /**
     * The no-argument form leaves all three fields null, so isSenhaFoiUtilizada returns false
     * until a senha and dataRetirada are set.
     */
    public DadosSenhaChamada() {
        senha = null;
        dataRetirada = null;
        dataChamada = null;

    }

    public DadosSenhaChamada(String senha,
                             Date dataRetirada,
                             Date dataChamada) {
        this.senha = senha;
        this.dataRetirada = dataRetirada;
        this.dataChamada = dataChamada;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Date getDataRetirada() {
        return dataRetirada;
    }

    public void setDataRetirada(Date dataRetirada) {
        this.dataRetirada = dataRetirada;
    }

    public Date getDataChamada() {
        return dataChamada;
    }

    public void setDataChamada(Date dataChamada) {
        this.dataChamada = dataChamada;
    }

    public boolean isSenhaFoiUtilizada() {
        // dataChamada plays no part here: a ticket with text and a dataRetirada counts as used
        // even if it was never called.
        return !Funcoes.textoVazio(senha) && (dataRetirada != null);
    }
}
