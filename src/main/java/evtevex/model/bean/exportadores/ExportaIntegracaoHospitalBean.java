/*
 * Maps a row of exportaintegracaohospital keyed by filial and a BigInteger code, plus a timestamp,
 * operation, operation type and exported flag. Setters store the value and then pass the field's
 * name to addCampoAlterado. toVO copies just the key into an ExportaIntegracaoHospitalVO.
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
import evtevex.model.vo.exportadores.ExportaIntegracaoHospitalVO;

import java.math.BigInteger;
import java.util.Date;

@DataBaseTable("exportaintegracaohospital")
public class ExportaIntegracaoHospitalBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * BigInteger rather than Integer or Long, so the code has no fixed upper bound on the Java
     * side.
     */
    @DataBaseField("eih_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private BigInteger codigo;

    /**
     * Spelled datahora in lower case, so the accessors are getDatahora and setDatahora and the
     * tracked name is "datahora", unlike dataHora in the other export beans.
     */
    @DataBaseField("eih_datahora")
    @FieldTimeStamp
    private Date datahora;

    @DataBaseField("eih_operacao")
    private String operacao;

    @DataBaseField("eih_tipooperacao")
    private String tipoOperacao;

    @DataBaseField("eih_exportado")
    private Boolean exportado;

    

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;

        addCampoAlterado("filial");
    }

    public BigInteger getCodigo() {
        return codigo;
    }

    public void setCodigo(BigInteger codigo) {
        this.codigo = codigo;

        addCampoAlterado("codigo");
    }

    public Date getDatahora() {
        return datahora;
    }

    public void setDatahora(Date datahora) {
        this.datahora = datahora;

        addCampoAlterado("datahora");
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
     * Boxed Boolean, so it is null until setExportado is called with a value; unboxing a null
     * throws NullPointerException.
     */
    public Boolean isExportado() {
        return exportado;
    }

    public void setExportado(Boolean exportado) {
        this.exportado = exportado;

        addCampoAlterado("exportado");
    }

    /**
     * Only codigo and filial reach the VO; datahora, operacao, tipoOperacao and exportado are left
     * out.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExportaIntegracaoHospitalVO eih = new ExportaIntegracaoHospitalVO();

        eih.setCodigo(codigo);
        eih.setFilial(filial);

        return eih;
    }
}
