/*
 * Maps a row of table "conveniocotaexame" to a bean that holds a quantity for one exam and one
 * collection material under a convenio in a branch. Its key has four columns: branch, convenio,
 * exam and collection material. The metodologia is required but not part of the key. Setters only
 * assign and record no changed-field names. toVO copies every field, reading each one through its
 * getter.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ConvenioCotaExameVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

@DataBaseTable("conveniocotaexame")
public class ConvenioCotaExameBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    /**
     * Despite its name this holds a ConvenioVO mapped to con_codigo; getCodigo and setCodigo
     * exchange that ConvenioVO, not an integer code.
     */
    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ConvenioVO codigo;

    @DataBaseField("exa_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exame;

    @DataBaseField("mco_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MaterialColetaVO materialColeta;

    /**
     * Marked not null but not primary key, so two rows that differ only in metodologia share one
     * key.
     */
    @DataBaseField("met_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MetodologiaVO metodologia;

    /**
     * Has no not-null annotation, so a null quantidade stays null here and in the VO.
     */
    @DataBaseField("cct_quantidade")
    private Double quantidade;

    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the codigo
     */
    public ConvenioVO getCodigo() {
        return codigo;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(ConvenioVO codigo) {
        this.codigo = codigo;
    }

    /**
     * @return the exame
     */
    public ExameVO getExame() {
        return exame;
    }

    /**
     * @param exame the exame to set
     */
    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    /**
     * @return the materialColeta
     */
    public MaterialColetaVO getMaterialColeta() {
        return materialColeta;
    }

    /**
     * @param materialColeta the materialColeta to set
     */
    public void setMaterialColeta(MaterialColetaVO materialColeta) {
        this.materialColeta = materialColeta;
    }

    /**
     * @return the metodologia, or an empty one when none is set
     */
    public MetodologiaVO getMetodologia() {
        // Builds a new empty MetodologiaVO on every call while the field is null; it is never
        // stored, so changes made to the returned object are lost and two calls return different
        // instances.
        return metodologia == null ? new MetodologiaVO() : metodologia;
    }

    /**
     * @param metodologia the metodologia to set
     */
    public void setMetodologia(MetodologiaVO metodologia) {
        this.metodologia = metodologia;
    }

    /**
     * @return the quantidade
     */
    public Double getQuantidade() {
        return quantidade;
    }

    /**
     * @param quantidade the quantidade to set
     */
    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    @Override
    public AbstractThreadBean toVO() {
        // Because metodologia is read through getMetodologia, the VO receives an empty
        // MetodologiaVO rather than null when none is set; the other five fields are passed
        // through as they are.
        ConvenioCotaExameVO convenioCotaExameVO = new ConvenioCotaExameVO();
        convenioCotaExameVO.setCodigo(this.getCodigo());
        convenioCotaExameVO.setExame(this.getExame());
        convenioCotaExameVO.setFilial(this.getFilial());
        convenioCotaExameVO.setMaterialColeta(this.getMaterialColeta());
        convenioCotaExameVO.setMetodologia(this.getMetodologia());
        convenioCotaExameVO.setQuantidade(this.getQuantidade());

        return convenioCotaExameVO;
    }

}
