/*
 * Holds one row of examesreacao. Its key is a filial reference, an external lab reference, a
 * string exam code and an Integer material code. Two descriptions and an XML text are optional
 * columns. Each setter stores its value and then passes its field name to the inherited
 * addCampoAlterado. toVO copies the four key fields into an ExameReacaoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameReacaoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

/**
 * Bean que modela as alterações realizadas na Tabela EXAMESREACAO do banco de dados.
 */
@DataBaseTable(value = "examesreacao")
public class ExameReacaoBean extends AbstractThreadBean {
    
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
     * This is a string exam code from rea_codexame and is a key field without a foreign-key
     * annotation.
     */
    @DataBaseField(value = "rea_codexame")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;
    
    /**
     * The material key here is an Integer, unlike the String material code in ExamePardiniBean.
     */
    @DataBaseField(value = "rea_codmaterial")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer material;
    
    @DataBaseField(value = "rea_descricaoexame")
    private String descricaoExame;
    
    /**
     * This is optional text stored beside the numeric material code; it is not part of the key.
     */
    @DataBaseField(value = "rea_descricaomaterial")
    private String descricaoMaterial;

    /**
     * The optional XML is kept as a String with no parsing in this class.
     */
    @DataBaseField(value = "rea_xml")
    private String xml;
    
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
    
    public String getCodigo() {
        return this.codigo;
    }
    
    public void setCodigo(String codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }
    
    public Integer getMaterial() {
        return this.material;
    }
    
    /**
     * The Integer type accepts null; the not-null rule appears only as the annotation on the
     * field.
     */
    public void setMaterial(Integer material) {
        this.material = material;
        this.addCampoAlterado("material");
    }
    
    public String getDescricaoExame() {
        return this.descricaoExame;
    }
    
    public void setDescricaoExame(String descricaoExame) {
        this.descricaoExame = descricaoExame;
        this.addCampoAlterado("descricaoExame");
    }
    
    public String getDescricaoMaterial() {
        return this.descricaoMaterial;
    }
    
    public void setDescricaoMaterial(String descricaoMaterial) {
        this.descricaoMaterial = descricaoMaterial;
        this.addCampoAlterado("descricaoMaterial");
    }

    public String getXml() {
        return this.xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
        this.addCampoAlterado("xml");
    }
    
    @Override
    public AbstractThreadBean toVO() {
        // descricaoExame, descricaoMaterial and xml are not copied; only the four key fields go
        // into the VO.
        ExameReacaoVO exr = new ExameReacaoVO();
        exr.setCodigo(this.codigo);
        exr.setFilial(this.filial);
        exr.setLabExterno(this.labExterno);
        exr.setMaterial(this.material);
        return exr;
    }
}
