/*
 * Maps a row of the examerequisicao table with web-collection details. The key has four parts:
 * filial, the requisição code, exame and collection material. The other columns hold collection
 * time, jejum, diurese data, the apoiado codes and free text. Setters assign the value and then
 * hand the Java field name to addCampoAlterado. The class implements raw Comparable, so lists of
 * these beans sort by exam code alone. toVO reduces a bean to its key fields in an
 * ExameRequisicaoWebVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTime;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoWebVO;

import java.util.Date;

@DataBaseTable("examerequisicao")
public class ExameRequisicaoWebBean extends AbstractThreadBean implements Comparable{

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * requisicao is a raw Integer code, yet it is still flagged as a foreign key, while the other
     * three key parts are VO objects.
     */
    @DataBaseField("req_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private Integer requisicao;
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private ExameVO exame;
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private MaterialColetaVO materialColeta;
    @DataBaseField("erw_datacoleta")
    @FieldTimeStamp
    private Date dataHoraColeta;
    @DataBaseField("erw_jejum")
    @FieldTime
    private Date jejum;
    /**
     * volumeDiurese is a boxed Double, so an unset volume stays null instead of 0.0.
     */
    @DataBaseField("erw_volumediurese")
    private Double volumeDiurese;
    @DataBaseField("erw_tempodiurese")
    @FieldTime
    private Date tempoDiurese;
    @DataBaseField("erw_codigoapoiado")
    private String codigoTuboApoiado;
    @DataBaseField("erw_codigoexameapoiado")
    private String codigoExameApoiado;
    @DataBaseField("erw_descricaomaterial")
    private String descricaoMaterial;
    @DataBaseField("erw_observacao")
    private String observacao;

    
    /**
     * Orders by exame.getCodigo() only. For exam codes 10 and 25 the result is negative, so 10
     * sorts first. Filial, requisicao and material are ignored, so two rows of the same exam
     * compare as equal. Both beans need a non-null exame with a non-null codigo, or the call
     * throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        // Any argument that is not an ExameRequisicaoWebBean, including null, is reported as equal
        // (0) instead of causing a ClassCastException.
        if(!(o instanceof ExameRequisicaoWebBean))
            return 0;
        return exame.getCodigo().compareTo(((ExameRequisicaoWebBean) o).getExame().getCodigo());
    }

    /**
     * Only the four key fields reach the VO. Collection time, jejum, diurese values, the apoiado
     * codes, descricaoMaterial and observacao are not copied.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameRequisicaoWebVO vo = new ExameRequisicaoWebVO();
        vo.setExame(getExame());
        vo.setFilial(getFilial());
        vo.setMaterialColeta(getMaterialColeta());
        vo.setRequisicao(getRequisicao());
        return vo;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial=filial;
        addCampoAlterado("filial");
    }

    public Integer getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(Integer requisicao) {
        this.requisicao=requisicao;
        addCampoAlterado("requisicao");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame=exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMaterialColeta() {
        return materialColeta;
    }

    public void setMaterialColeta(MaterialColetaVO materialColeta) {
        this.materialColeta=materialColeta;
        addCampoAlterado("materialColeta");
    }

    public Date getDataHoraColeta() {
        return dataHoraColeta;
    }

    public void setDataHoraColeta(Date dataHoraColeta) {
        this.dataHoraColeta=dataHoraColeta;
        addCampoAlterado("dataHoraColeta");
    }

    public Date getJejum() {
        return jejum;
    }

    public void setJejum(Date jejum) {
        this.jejum=jejum;
        addCampoAlterado("jejum");
    }

    public Double getVolumeDiurese() {
        return volumeDiurese;
    }

    public void setVolumeDiurese(Double volumeDiurese) {
        this.volumeDiurese=volumeDiurese;
        addCampoAlterado("volumeDiurese");
    }

    public Date getTempoDiurese() {
        return tempoDiurese;
    }

    public void setTempoDiurese(Date tempoDiurese) {
        this.tempoDiurese=tempoDiurese;
        addCampoAlterado("tempoDiurese");
    }

    public String getCodigoTuboApoiado() {
        return codigoTuboApoiado;
    }

    public void setCodigoTuboApoiado(String codigoTuboApoiado) {
        this.codigoTuboApoiado=codigoTuboApoiado;
        addCampoAlterado("codigoTuboApoiado");
    }

    public String getCodigoExameApoiado() {
        return codigoExameApoiado;
    }

    public void setCodigoExameApoiado(String codigoExameApoiado) {
        this.codigoExameApoiado=codigoExameApoiado;
        addCampoAlterado("codigoExameApoiado");
    }

    public String getDescricaoMaterial() {
        return descricaoMaterial;
    }

    public void setDescricaoMaterial(String descricaoMaterial) {
        this.descricaoMaterial=descricaoMaterial;
        addCampoAlterado("descricaoMaterial");
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao=observacao;
        addCampoAlterado("observacao");
    }

    
}
