/*
 * Holds a status entry per branch, mapped onto table situacao, with a required description, an
 * optional integration XML text and an inactive flag. Branch and code together form the key.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("situacao")
public class SituacaoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "sit_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * Annotated not null, unlike xmlIntegracao, so a description must be present while the XML may
     * be missing.
     */
    @DataBaseField(value = "sit_descricao")
    @DataBaseFieldNotNull
    private String descricao;
    @DataBaseField(value = "sit_xmlintegracao")
    private String xmlIntegracao;
    /**
     * Starts as false, so a newly built object counts as active until told otherwise; the setter
     * still accepts null, which replaces that default.
     */
    @DataBaseField(value = "sit_inativo")
    private Boolean inativo = false;
   
    
    /**
     * Construtor padrão
     */
    public SituacaoVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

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

    
    /**
     * Returns the XML as a raw String; nothing here parses or checks it.
     */
    public String getXmlIntegracao() {
        return xmlIntegracao;
    }

    public void setXmlIntegracao(String xmlIntegracao) {
        this.xmlIntegracao = xmlIntegracao;
    }

    
    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }
}
