/*
 * Maps one row of the situacao table onto Java fields through the DataBase* annotations, keyed by
 * branch (filial) plus codigo. Each setter stores its value and then passes the Java property name
 * to addCampoAlterado, inherited from AbstractThreadBean. toVO builds a separate SituacaoVO from
 * this bean's values.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;

@DataBaseTable("situacao")
public class SituacaoBean extends AbstractThreadBean {

    /**
     * First half of the composite key, mapped to fil_codigo; it is also a foreign key and must be
     * non-null, like codigo and descricao.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("sit_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField("sit_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    @DataBaseField("sit_xmlintegracao")
    private String xmlIntegracao;
    
    /**
     * Starts as false rather than null, so a new bean reads as active. The initializer assigns the
     * field directly, so unlike setInativo it does not call addCampoAlterado.
     */
    @DataBaseField("sit_inativo")
    private Boolean inativo = false;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        // The name recorded is the Java property, "filial", not the column fil_codigo; every
        // setter in this class follows the same convention.
        addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    public String getXmlIntegracao() {
        return xmlIntegracao;
    }

    public void setXmlIntegracao(String xmlIntegracao) {
        this.xmlIntegracao = xmlIntegracao;
        addCampoAlterado("xmlIntegracao");
    }

    /**
     * The returned SituacaoVO gets only codigo, descricao and xmlIntegracao from this bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        SituacaoVO sit = new SituacaoVO();

        sit.setCodigo(codigo);
        sit.setDescricao(descricao);
        sit.setXmlIntegracao(xmlIntegracao);

        return sit;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
        addCampoAlterado("inativo");
    }

}
