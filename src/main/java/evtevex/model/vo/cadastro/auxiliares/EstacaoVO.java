/*
 * Holds one row of the estacoes table. The only key is the integer codigo, so a station is
 * identified without its filial, unlike the filial-keyed records. The remaining fields store
 * per-station settings as Boolean flags, strings and integers. Each accessor copies its value
 * unchanged.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Estacao de trabalho cadastrada para a filial.
 */
@DataBaseTable(value = "estacoes")
public class EstacaoVO extends AbstractThreadVO {

    /**
     * The single primary key, so two stations in different filiais cannot share a code under this
     * mapping.
     */
    @DataBaseField(value = "est_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "est_descricao")
    private String descricao;

    /**
     * This and the other Boolean settings are wrappers. Each may be null, and unboxing a null one
     * throws NullPointerException.
     */
    @DataBaseField(value = "est_web")
    private Boolean web;

    @DataBaseField(value = "est_expfiliais")
    private Boolean exportaFilial;

    @DataBaseField(value = "est_backup")
    private String backup;

    @DataBaseField(value = "est_integrar")
    private Boolean integrar;

    /**
     * Holds the value of the column est_pathintegracao as a String, under the field name
     * timeoutIntegracao.
     */
    @DataBaseField(value = "est_pathintegracao")
    private String timeoutIntegracao;

    /**
     * An Integer mapped to est_tempointegrar. Its unit is not stated here, so callers must use it
     * as the rest of the program does.
     */
    @DataBaseField(value = "est_tempointegrar")
    private Integer tempoIntegracao;

    /**
     * Tagged with the column fil_codigo but carries neither a primary-key nor a foreign-key
     * marker. Here the filial is a plain attribute of the station, not part of its key.
     */
    @DataBaseField(value = "fil_codigo")
    private FilialVO filial;

    @DataBaseField(value = "est_integracaohospital")
    private Boolean integracaoHospital;

    /**
     * Holds free text from est_xmlhospital with no length or format check in this class.
     */
    @DataBaseField(value = "est_xmlhospital")
    private String xmlHospital;

    /**
     * A nullable Integer from est_tamanhointegracao. Its range is not enforced here.
     */
    @DataBaseField(value = "est_tamanhointegracao")
    private Integer tamanhoIntegracao;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Boolean getWeb() {
        return web;
    }

    public void setWeb(Boolean web) {
        this.web = web;
    }

    public Boolean getExportaFilial() {
        return exportaFilial;
    }

    public void setExportaFilial(Boolean exportaFilial) {
        this.exportaFilial = exportaFilial;
    }

    public String getBackup() {
        return backup;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public Boolean getIntegrar() {
        return integrar;
    }

    public void setIntegrar(Boolean integrar) {
        this.integrar = integrar;
    }

    public String getTimeoutIntegracao() {
        return timeoutIntegracao;
    }

    public void setTimeoutIntegracao(String timeoutIntegracao) {
        this.timeoutIntegracao = timeoutIntegracao;
    }

    public Integer getTempoIntegracao() {
        return tempoIntegracao;
    }

    public void setTempoIntegracao(Integer tempoIntegracao) {
        this.tempoIntegracao = tempoIntegracao;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Boolean getIntegracaoHospital() {
        return integracaoHospital;
    }

    public void setIntegracaoHospital(Boolean integracaoHospital) {
        this.integracaoHospital = integracaoHospital;
    }

    public String getXmlHospital() {
        return xmlHospital;
    }

    public void setXmlHospital(String xmlHospital) {
        this.xmlHospital = xmlHospital;
    }

    public Integer getTamanhoIntegracao() {
        return tamanhoIntegracao;
    }

    public void setTamanhoIntegracao(Integer tamanhoIntegracao) {
        this.tamanhoIntegracao = tamanhoIntegracao;
    }

}
