/*
 * Mutable bean grouping the values of one result submission. It holds the attendance, key,
 * request, quantity, date, CRM, procedures, login and password, the plain and formatted results,
 * the collection time and a file, each with a plain getter and setter. Every field starts null and
 * nothing is validated.
 */
package evtevex.integracaohospitais.sistemas.ghosp;

import evtevex.integracaohospitais.util.ghosp.ResultadoFormatado;

import java.util.List;

/**
 * Dados do envio de um resultado ao GHosp (anexo do atendimento).
 */
public class GHospObject {

    private String atendimento;
    private String chave;
    private String solicitacao;
    /**
     * qtde is an Integer, so it stays null until set, and unboxing it while null throws a
     * NullPointerException.
     */
    private Integer qtde;
    /**
     * data and hora_coleta are plain strings, and nothing here checks or converts their format.
     */
    private String data;
    private String crm;
    private String fprocedimentos;
    private String login;
    private String senha;
    private String resultado;
    /**
     * The setter stores the given list itself, so later changes made by the caller show through
     * getResultadoFormatado.
     */
    private List<ResultadoFormatado> resultadoFormatado;
    private String hora_coleta;
    private String file;

    public String getAtendimento() {
        return atendimento;
    }

    public void setAtendimento(String atendimento) {
        this.atendimento = atendimento;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(String solicitacao) {
        this.solicitacao = solicitacao;
    }

    public Integer getQtde() {
        return qtde;
    }

    public void setQtde(Integer qtde) {
        this.qtde = qtde;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCrm() {
        return crm;
    }

    public void setCrm(String crm) {
        this.crm = crm;
    }

    public String getFprocedimentos() {
        return fprocedimentos;
    }

    public void setFprocedimentos(String fprocedimentos) {
        this.fprocedimentos = fprocedimentos;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public List<ResultadoFormatado> getResultadoFormatado() {
        return resultadoFormatado;
    }

    public void setResultadoFormatado(List<ResultadoFormatado> resultadoFormatado) {
        this.resultadoFormatado = resultadoFormatado;
    }

    public String getHora_coleta() {
        return hora_coleta;
    }

    public void setHora_coleta(String hora_coleta) {
        this.hora_coleta = hora_coleta;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

}
