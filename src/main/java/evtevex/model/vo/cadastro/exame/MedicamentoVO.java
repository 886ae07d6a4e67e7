/*
 * Carries one row of the medicamentos table, keyed by the FilialVO plus the integer codigo; both
 * are annotated as primary key and not null. Every other field is an optional text column with a
 * plain getter and setter. The class overrides no equals, hashCode or toString.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela medicamentos (mesmas colunas de MedicamentoBean).
 */
@DataBaseTable(value = "medicamentos")
public class MedicamentoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    /**
     * With filial, one of the only two fields annotated not null; the text columns may all stay
     * null.
     */
    @DataBaseField(value = "mto_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "mto_descricao")
    private String descricao;

    @DataBaseField(value = "mto_fabricante")
    private String fabricante;

    @DataBaseField(value = "mto_indicacao")
    private String indicacao;

    /**
     * The field and its accessors are named integracao, but the mapped column is mto_interacao.
     * Look it up by column under that spelling and by property under getIntegracao.
     */
    @DataBaseField(value = "mto_interacao")
    private String integracao;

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

    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public String getIndicacao() {
        return indicacao;
    }

    public void setIndicacao(String indicacao) {
        this.indicacao = indicacao;
    }

    public String getIntegracao() {
        return integracao;
    }

    public void setIntegracao(String integracao) {
        this.integracao = integracao;
    }

}
