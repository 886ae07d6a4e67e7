/*
 * Mutable holder for one record's filial, requisition, patient, convênio, exam, material, user,
 * message, export and status data, with a getter and setter for each field. The constructor is
 * private, so instances come only from getInstancia. Each field starts at its Java default: null
 * for text, 0 for numbers and false for flags. Only the message getter changes a value on read.
 */
package evtevex.laboratorio.exportacao;

import evtevex.util.Funcoes;

public class ConsultarIDSDTO {

    private String codFilial;
    private String codRequisicao;
    private String nomePaciente;
    /**
     * Held as an int, while the filial, requisition, exam and material codes are strings.
     */
    private int codConvenio;
    private String codExame;
    private String codMaterial;
    private String descricaoExame;
    /**
     * Kept as text; no date format is checked or applied here.
     */
    private String datahora;
    private String codUSuario;
    /**
     * Plain flag with no logic attached in this class; it defaults to false.
     */
    private boolean reenviar;
    private String mensagem;
    private boolean exportado;
    private int codigo;
    private String abreviaturaMaterial;
    private String dataHoraExportado;
    private String situacao;

    /**
     * Hidden so creation goes through getInstancia, which returns a new, unrelated object on every
     * call.
     */
    private ConsultarIDSDTO(){}

    public static ConsultarIDSDTO getInstancia(){
        return new ConsultarIDSDTO();
    }

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }

    public String getCodRequisicao() {
        return codRequisicao;
    }

    public void setCodRequisicao(String codRequisicao) {
        this.codRequisicao = codRequisicao;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public int getCodConvenio() {
        return codConvenio;
    }

    public void setCodConvenio(int codConvenio) {
        this.codConvenio = codConvenio;
    }

    public String getCodExame() {
        return codExame;
    }

    public void setCodExame(String codExame) {
        this.codExame = codExame;
    }

    public String getCodMaterial() {
        return codMaterial;
    }

    public void setCodMaterial(String codMaterial) {
        this.codMaterial = codMaterial;
    }

    public String getDescricaoExame() {
        return descricaoExame;
    }

    public void setDescricaoExame(String descricaoExame) {
        this.descricaoExame = descricaoExame;
    }

    public String getDatahora() {
        return datahora;
    }

    public void setDatahora(String datahora) {
        this.datahora = datahora;
    }

    public String getCodUSuario() {
        return codUSuario;
    }

    public void setCodUSuario(String codUSuario) {
        this.codUSuario = codUSuario;
    }

    public boolean isReenviar() {
        return reenviar;
    }

    public void setReenviar(boolean reenviar) {
        this.reenviar = reenviar;
    }

    /**
     * Returns "" whenever Funcoes.textoVazio judges the stored message empty, so callers never
     * receive that empty value itself.
     */
    public String getMensagem() {
        return Funcoes.textoVazio(mensagem) ? "" : mensagem;
    }

    /**
     * Stored exactly as given; the mapping to "" happens only when the message is read.
     */
    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public boolean isExportado() {
        return exportado;
    }

    public void setExportado(boolean exportado) {
        this.exportado = exportado;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getAbreviaturaMaterial() {
        return abreviaturaMaterial;
    }

    public void setAbreviaturaMaterial(String abreviaturaMaterial) {
        this.abreviaturaMaterial = abreviaturaMaterial;
    }

    public String getDataHoraExportado() {
        return dataHoraExportado;
    }

    public void setDataHoraExportado(String dataHoraExportado) {
        this.dataHoraExportado = dataHoraExportado;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }
}
