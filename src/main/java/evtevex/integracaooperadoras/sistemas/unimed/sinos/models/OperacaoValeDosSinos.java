/*
 * Groups the header data of one operation with the exams that belong to it. The seven String
 * fields describe the operation itself, while listaExames carries its ExameValeDosSinos entries.
 * Every value is held exactly as set, with no validation, defaults or derived fields, so the list
 * and all header fields are null until assigned.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos.models;

import java.util.List;

public class OperacaoValeDosSinos {

    //CABEÇALHO
    private String tipoOperacao;
    private String nrCartaoBeneficiario;
    private String nrExecucaoOperadora;
    private String codigoProfissionalResponsavel;
    private String cbosProfissionalResponsavel;
    private String codigoFilial;
    private String codigoRequisicao;

    /**
     * Null until setListaExames is called, so callers iterating it must allow for that, and an
     * empty list is distinct from an unset one.
     */
    private List<ExameValeDosSinos> listaExames;


    public String getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(String tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public String getNrCartaoBeneficiario() {
        return nrCartaoBeneficiario;
    }

    public void setNrCartaoBeneficiario(String nrCartaoBeneficiario) {
        this.nrCartaoBeneficiario = nrCartaoBeneficiario;
    }

    public String getNrExecucaoOperadora() {
        return nrExecucaoOperadora;
    }

    public void setNrExecucaoOperadora(String nrExecucaoOperadora) {
        this.nrExecucaoOperadora = nrExecucaoOperadora;
    }

    public String getCodigoProfissionalResponsavel() {
        return codigoProfissionalResponsavel;
    }

    public void setCodigoProfissionalResponsavel(String codigoProfissionalResponsavel) {
        this.codigoProfissionalResponsavel = codigoProfissionalResponsavel;
    }

    public String getCbosProfissionalResponsavel() {
        return cbosProfissionalResponsavel;
    }

    public void setCbosProfissionalResponsavel(String cbosProfissionalResponsavel) {
        this.cbosProfissionalResponsavel = cbosProfissionalResponsavel;
    }

    /**
     * Hands out the stored list reference itself, so adding or removing exams through the returned
     * list changes this operation.
     */
    public List<ExameValeDosSinos> getListaExames() {
        return listaExames;
    }

    /**
     * Stores the caller's list reference as given, so the caller and this object share the same
     * list afterwards.
     */
    public void setListaExames(List<ExameValeDosSinos> listaExames) {
        this.listaExames = listaExames;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public String getCodigoRequisicao() {
        return codigoRequisicao;
    }

    public void setCodigoRequisicao(String codigoRequisicao) {
        this.codigoRequisicao = codigoRequisicao;
    }
}
