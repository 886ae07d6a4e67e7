/*
 * Holds a tipomaterialcoleta row keyed by FilialVO and codigo, with a description and a numeric
 * uncertainty value; the accessors only read and assign.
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
 * Mapeamento VO da tabela tipomaterialcoleta (mesmas colunas de TipoMaterialColetaBean).
 */
@DataBaseTable(value = "tipomaterialcoleta")
public class TipoMaterialColetaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "tmc_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "tmc_descricao")
    private String descricao;

    /**
     * A Double mapped to tmc_valorincerteza. Because it is boxed it can be null, and as binary
     * floating point it holds a decimal such as 0.1 only approximately.
     */
    @DataBaseField(value = "tmc_valorincerteza")
    private Double incerteza;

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

    public Double getIncerteza() {
        return incerteza;
    }

    public void setIncerteza(Double incerteza) {
        this.incerteza = incerteza;
    }

}
