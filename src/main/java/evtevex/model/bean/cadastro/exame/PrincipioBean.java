/*
 * Holds a row of the principios table, keyed by filial and prc_codigo, with a description and a
 * message text. The setters assign a field and then record its property name through
 * addCampoAlterado. toVO builds a new PrincipioVO with filial, codigo and descricao and leaves
 * mensagem out.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.PrincipioVO;

@DataBaseTable("principios")
public class PrincipioBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    /**
     * Forms the key together with filial, so two records may share a codigo under different
     * filiais.
     */
    @DataBaseField("prc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("prc_descricao")
    private String descricao;
    @DataBaseField("prc_mensagem")
    private String mensagem;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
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

    public String getMensagem() {
        return mensagem;
    }

    /**
     * Like every setter here, it records the change on each call, even when the new text equals
     * the old one.
     */
    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
        addCampoAlterado("mensagem");
    }

    @Override
    public AbstractThreadBean toVO() {
        final PrincipioVO pri = new PrincipioVO();
        pri.setFilial(filial);
        pri.setCodigo(codigo);
        pri.setDescricao(descricao);

        return pri;
    }

}
