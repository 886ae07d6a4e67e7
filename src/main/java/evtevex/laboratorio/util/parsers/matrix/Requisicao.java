/*
 * Mutable holder for one requisition read from a Matrix results file, gathering patient data,
 * sample identity and a list of Exame entries that callers fill through addExame or the live list
 * from getExames. Five text setters trim their input, while filial, codRequisicao and tipoIdade
 * are stored exactly as given. idade is a plain int with no unit of its own.
 */
package evtevex.laboratorio.util.parsers.matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Requisição lida do arquivo de resultados do Lab. Matrix: paciente, amostra (filial e código da
 * requisição) e os exames com seus campos. Os campos de largura fixa são guardados sem os espaços
 * das pontas.
 */
class Requisicao {
    private String filial;
    private String codRequisicao;
    private String codigoPaciente;
    private String nomePaciente;
    private String laboratorio;
    private String origem;
    private String observacao;
    /**
     * Meaningful only together with tipoIdade, which is kept separately and untrimmed.
     */
    private int idade;
    private String tipoIdade;
    /**
     * Starts empty and is never reassigned here, so getExames always returns this same list and
     * changes through it are seen by every holder.
     */
    private List<Exame> exames = new ArrayList<Exame>();

    public String getFilial() {
        return filial;
    }

    public void setFilial(String filial) {
        this.filial = filial;
    }

    public String getCodRequisicao() {
        return codRequisicao;
    }

    /**
     * Spelled setCodrequisicao, with a lowercase r unlike the getter; stores the value untrimmed,
     * unlike the patient fields.
     */
    public void setCodrequisicao(String codRequisicao) {
        this.codRequisicao = codRequisicao;
    }

    public String getCodigoPaciente() {
        return codigoPaciente;
    }

    public void setCodigoPaciente(String codigoPaciente) {
        // Null stays null; for example "  123 " becomes "123", and a field of only spaces becomes
        // an empty string, not null.
        this.codigoPaciente = codigoPaciente == null ? null : codigoPaciente.trim();
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente == null ? null : nomePaciente.trim();
    }

    public String getLaboratorio() {
        return laboratorio;
    }

    public void setLaboratorio(String laboratorio) {
        this.laboratorio = laboratorio == null ? null : laboratorio.trim();
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem == null ? null : origem.trim();
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao == null ? null : observacao.trim();
    }

    public int getIdade() {
        return idade;
    }

    public void setIdade(int idade) {
        this.idade = idade;
    }

    public String getTipoIdade() {
        return tipoIdade;
    }

    public void setTipoIdade(String tipoIdade) {
        this.tipoIdade = tipoIdade;
    }

    /**
     * Devolve a própria lista de exames.
     */
    public List<Exame> getExames() {
        return exames;
    }

    public void addExame(Exame exame) {
        exames.add(exame);
    }
}
