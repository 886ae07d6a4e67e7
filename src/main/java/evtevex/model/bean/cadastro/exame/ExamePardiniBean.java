/*
 * Holds one row of examespardini. Its four-part key is a material code and an exam code, both
 * strings, plus filial and external lab references. xml and descricao are optional columns outside
 * the key. Each setter stores its value and then passes its field name to the inherited
 * addCampoAlterado. toVO copies the four key fields into an ExamePardiniVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExamePardiniVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

/**
 * Bean que modela as alterações realizadas na Tabela EXAMESPARDINI do banco de dados.
 */
@DataBaseTable(value = "examespardini")
public class ExamePardiniBean extends AbstractThreadBean {
    
    /**
     * Here material is a String code, whereas ExameReacaoBean keeps its material key as an
     * Integer.
     */
    @DataBaseField(value = "ehp_codmaterial")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String material;
    
    /**
     * This string exam code is a key field with no foreign-key annotation, like material above.
     */
    @DataBaseField(value = "ehp_codexame")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;
    
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField(value = "lae_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LabExternoVO labExterno;

    /**
     * The optional XML text carries no not-null annotation and may stay null.
     */
    @DataBaseField(value = "ehp_xml")
    private String xml;
    
    /**
     * The description is optional and lies outside the key.
     */
    @DataBaseField(value = "ehp_descricaoexame")
    private String descricao;
    
    public String getMaterial() {
        return this.material;
    }
    
    public void setMaterial(String material) {
        this.material = material;
        // This reports "material" while the column is ehp_codmaterial.
        this.addCampoAlterado("material");
    }
    
    public String getCodigo() {
        return this.codigo;
    }
    
    public void setCodigo(String codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }
    
    public FilialVO getFilial() {
        return this.filial;
    }
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }
    
    public LabExternoVO getLabExterno() {
        return this.labExterno;
    }
    
    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
        this.addCampoAlterado("labExterno");
    }

    public String getXml() {
        return this.xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
        this.addCampoAlterado("xml");
    }
    
    public String getDescricao() {
        return this.descricao;
    }
    
    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }
    
    @Override
    public AbstractThreadBean toVO() {
        // xml and descricao are left out; only the four key fields reach the VO.
        ExamePardiniVO epa = new ExamePardiniVO();
        epa.setCodigo(this.codigo);
        epa.setFilial(this.filial);
        epa.setLabExterno(this.labExterno);
        epa.setMaterial(this.material);
        return epa;
    }
}
