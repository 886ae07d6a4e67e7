/*
 * Maps a formapagto row keyed by branch and code, and also holds a set of installment beans that
 * is not a mapped column. Mapped setters record their field in the inherited changed-field set.
 * toVO copies only branch, code and description.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;

import java.util.HashSet;
import java.util.Set;

/**
 * Forma de pagamento (tabela formapagto), chave filial e codigo. As parcelas
 * (formapagtoparcelas) sao carregadas pelo FormaPagamentoDao.
 */
@DataBaseTable("formapagto")
public class FormaPagamentoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("fpg_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField("fpg_descricao")
    private String descricao;

    /**
     * Starts as an empty HashSet, so iteration order is unspecified, and getParcelas returns this
     * same set for callers to fill. AbstractThreadBean.clonar copies only the changed-field set,
     * so a clone shares this set with the original.
     */
    @FieldTransient
    private Set<FormaPagamentoParcelaBean> parcelas = new HashSet<FormaPagamentoParcelaBean>();

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }

    public Set<FormaPagamentoParcelaBean> getParcelas() {
        return parcelas;
    }

    public void setParcelas(Set<FormaPagamentoParcelaBean> parcelas) {
        // Replaces the whole set without calling addCampoAlterado, so installment changes never
        // enter the changed-field set. Passing null leaves getParcelas returning null.
        this.parcelas = parcelas;
    }

    @Override
    public AbstractThreadBean toVO() {
        FormaPagamentoVO vo = new FormaPagamentoVO();
        vo.setFilial(filial);
        vo.setCodigo(codigo);
        vo.setDescricao(descricao);
        return vo;
    }
}
