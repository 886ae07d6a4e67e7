/*
 * Holds one row of examesmatrix. Its key is a filial reference, an external lab reference and a
 * string exam code from mar_codexame. A numeric exam code, a description and an XML text are
 * optional columns. Each setter stores its value and then reports its field name through the
 * inherited addCampoAlterado. toVO fills an ExameMatrixVO with the three key fields only.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatrixVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

/**
 * Bean que modela as alterações realizadas na Tabela EXAMESMATRIX do banco de dados.
 */
@DataBaseTable(value = "examesmatrix")
public class ExameMatrixBean extends AbstractThreadBean {
    
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    /**
     * The external lab reference is part of the key, so the same exam code may appear once per
     * filial and lab pair.
     */
    @DataBaseField(value = "lae_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LabExternoVO labExterno;
    
    /**
     * This is a string key with no foreign-key annotation. The numeric code in codExameNumerico is
     * a separate column outside the key.
     */
    @DataBaseField(value = "mar_codexame")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;
    
    /**
     * This is an Integer, so it is null when unset; nothing here keeps it in step with codigo.
     */
    @DataBaseField(value = "mar_codexamenumerico")
    private Integer codExameNumerico;
    
    @DataBaseField(value = "mar_descricaoexame")
    private String descricao;

    /**
     * The XML is a plain String; this class stores it as given and does no parsing.
     */
    @DataBaseField(value = "mar_xml")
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
        // This reports "codigo" although the column is mar_codexame.
        this.addCampoAlterado("codigo");
    }
    
    public Integer getCodExameNumerico() {
        return this.codExameNumerico;
    }
    
    public void setCodExameNumerico(Integer codExameNumerico) {
        this.codExameNumerico = codExameNumerico;
        this.addCampoAlterado("codExameNumerico");
    }
    
    public String getDescricao() {
        return this.descricao;
    }
    
    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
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
        // codExameNumerico, descricao and xml are not passed to the VO; only the three key fields
        // are.
        ExameMatrixVO ema = new ExameMatrixVO();
        ema.setCodigo(this.codigo);
        ema.setFilial(this.filial);
        ema.setLabExterno(this.labExterno);
        return ema;
    }
}
