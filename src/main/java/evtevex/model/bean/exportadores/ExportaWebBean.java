/*
 * Maps a row of exportaweb keyed by filial and a Long code, with a timestamp, an exported flag, an
 * operation and an operation type. Each setter stores its value and passes the field name to
 * addCampoAlterado. toVO builds nothing for this bean.
 */
package evtevex.model.bean.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable("exportaweb")
public class ExportaWebBean extends AbstractThreadBean {
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("ewe_codigo")
    @DataBasePrimaryKey
    private Long codigo;
    @DataBaseField("ewe_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField("ewe_exportado")
    private Boolean exportado;
    @DataBaseField("ewe_operacao")
    private String operacao;
    @DataBaseField("ewe_tipooperacao")
    private String tipoOperacao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Long getCodigo() {
        return codigo;
    }

    public void setCodigo(Long codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public Date getDataHora() {
        return dataHora;
    }

    /**
     * The parameter is spelled datahHora, but the name passed to addCampoAlterado is "dataHora",
     * which matches the field.
     */
    public void setDataHora(Date datahHora) {
        this.dataHora = datahHora;
        addCampoAlterado("dataHora");
    }

    /**
     * Named getExportado here, whereas the other export beans use isExportado for the same boxed
     * flag, so callers must use this name.
     */
    public Boolean getExportado() {
        return exportado;
    }

    public void setExportado(Boolean exportado) {
        this.exportado = exportado;
        addCampoAlterado("exportado");
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
        addCampoAlterado("operacao");
    }

    public String getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(String tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
        addCampoAlterado("tipoOperacao");
    }

    /**
     * Returns null instead of a VO, so a caller converting this bean gets nothing back.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }
}
