package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;

/**
 * Entidade ConvenioEntidadeBean.java<BR>
 * <B>Objetivo :</B><BR>Representa o Bean de Cadastros de Convênio de um Entidade<BR>
 */
@DataBaseTable("convenioentidade")
public class ConvenioEntidadeBean extends AbstractThreadBean {

    /**
     * The key is the triple filial, convenio and entidade. All three are marked not-null, so a row
     * cannot be stored until each is set.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConvenioVO convenio;

    /**
     * Of the three key fields, only entidade is marked as the most important key.
     * ConvenioEntidadeVO marks the same field the same way, so keep the two in step.
     */
    @DataBaseField("ent_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMostImportantKey
    private EntidadeVO entidade;

    /**
     * Neither part of the key nor not-null, so formaPagamento may stay null.
     */
    @DataBaseField("fpg_codigo")
    @DataBaseForeignKey
    private FormaPagamentoVO formaPagamento;

    /**
     * This column and the three that follow are declared only on the Bean. ConvenioEntidadeVO maps
     * the same table without them.
     */
    @DataBaseField("cen_comissao")
    private Double percentualComissao;

    @DataBaseField("cen_tipoparcela")
    private String tipoParcela;

    @DataBaseField("cen_tipopagamento")
    private String tipoPagamento;

    @DataBaseField("cen_comissaodiafixo")
    private Integer diaComissao;

    /**
     * @return dia Comissao.
     */
    public Integer getDiaComissao() {
        return diaComissao;
    }

    /**
     * @param diaComissao the diaComissao to set
     */
    public void setDiaComissao(Integer diaComissao) {
        // The name recorded is the Java field name, not the column name. Each setter here passes
        // its own field name spelled exactly as declared, so renaming a field means changing this
        // string too.
        this.addCampoAlterado("diaComissao");
        this.diaComissao = diaComissao;
    }

    /**
     * @return retorna filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial Filial para set.
     */
    public void setFilial(FilialVO filial) {
        this.addCampoAlterado("filial");
        this.filial = filial;
    }

    /**
     * @return retorna convenio
     */
    public ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * @param convenio Convenio para set.
     */
    public void setConvenio(ConvenioVO convenio) {
        this.addCampoAlterado("convenio");
        this.convenio = convenio;
    }

    /**
     * @return retorna entidade
     */
    public EntidadeVO getEntidade() {
        return entidade;
    }

    /**
     * @param entidade Entidade para set.
     */
    public void setEntidade(EntidadeVO entidade) {
        this.addCampoAlterado("entidade");
        this.entidade = entidade;
    }

    /**
     * @return retorna percentualComissao
     */
    public Double getPercentualComissao() {
        return percentualComissao;
    }

    /**
     * @param percentualComissao Percentual Comissao para set.
     */
    public void setPercentualComissao(Double percentualComissao) {
        this.addCampoAlterado("percentualComissao");
        this.percentualComissao = percentualComissao;
    }

    /**
     * Metodo responsavel por recuperar o tipo da parcela.
     * @return Tipo da Parcela.
     */
    public String getTipoParcela() {
        return tipoParcela;
    }

    /**
     * Metodo responsavel por informar o tipo de parcela.
     * @param tipoParcela Tipo da Parcela.
     */
    public void setTipoParcela(String tipoParcela) {
        this.addCampoAlterado("tipoParcela");
        this.tipoParcela = tipoParcela;
    }

    /**
     * Metodo responsavel por recuperar o tipo do Pagamento.
     * @return Tipo do Pagamento.
     */
    public String getTipoPagamento() {
        return tipoPagamento;
    }

    /**
     * Metodo responsavel por informar o tipo de Pagamento.
     * @param tipoPagamento Tipo do Pagamento.
     */
    public void setTipoPagamento(String tipoPagamento) {
        this.addCampoAlterado("tipoPagamento");
        this.tipoPagamento = tipoPagamento;
    }

    /**
     * @return retorna formaPagamento
     */
    public FormaPagamentoVO getFormaPagamento() {
        return formaPagamento;
    }

    /**
     * @param formaPagamento Forma Pagamento para set.
     */
    public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
        this.addCampoAlterado("formaPagamento");
        this.formaPagamento = formaPagamento;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractThreadBean toVO() {
        // Copies only the three key fields and formaPagamento, the only fields the VO declares.
        // The commission, parcel type, payment type and fixed day values stay on the Bean.
        ConvenioEntidadeVO cen = new ConvenioEntidadeVO();
        cen.setConvenio(this.convenio);
        cen.setEntidade(this.entidade);
        cen.setFilial(this.filial);
        // References are passed as they are, so the Bean and the VO share the same FilialVO,
        // ConvenioVO, EntidadeVO and FormaPagamentoVO instances.
        cen.setFormaPagamento(this.formaPagamento);
        return cen;
    }

}
