/*
 * Maps one installment of a supplier's quote to the "cotacaoentidadeparcela" table. The primary
 * key has four parts: branch, quote, entity and installment code. The first three are not-null
 * foreign keys.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("cotacaoentidadeparcela")
public class CotacaoEntidadeParcelaVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("cot_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CotacaoVO cotacao;

    @DataBaseField("ent_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private EntidadeVO entidade;

    /**
     * The installment number within the quote and entity. It is part of the key but is neither a
     * foreign key nor marked as the most important key.
     */
    @DataBaseField("cep_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    public CotacaoEntidadeParcelaVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public CotacaoVO getCotacao() {
        return cotacao;
    }

    public void setCotacao(CotacaoVO cotacao) {
        this.cotacao = cotacao;
    }

    public EntidadeVO getEntidade() {
        return entidade;
    }

    public void setEntidade(EntidadeVO entidade) {
        this.entidade = entidade;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

}
