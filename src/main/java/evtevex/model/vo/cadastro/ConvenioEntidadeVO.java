package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;

/**
 * Entidade que representa a tabela convenioentidade<BR>
 * <B>Objetivo :</B><BR>Grava as Entidades de Convênio e se for <BR>utilizado, o tipo de
 * pagamento escolhido<BR>
 */
@DataBaseTable("convenioentidade")
public class ConvenioEntidadeVO extends AbstractThreadVO {

    /**
     * Maps the same convenioentidade table as ConvenioEntidadeBean, but only its key columns plus
     * fpg_codigo. The key is filial, convenio and entidade, all not-null.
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

    @DataBaseField("ent_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMostImportantKey
    private EntidadeVO entidade;

    /**
     * Nullable foreign key, and the only non-key column in this class.
     */
    @DataBaseField("fpg_codigo")
    @DataBaseForeignKey
    private FormaPagamentoVO formaPagamento;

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
        // Unlike the Bean, the setters here record no altered field; a change is a plain
        // assignment.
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
        this.entidade = entidade;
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
        this.formaPagamento = formaPagamento;
    }

}
