/*
 * Maps a row of tabelaprecoexamesporte, holding one value per porte code within a price table. The
 * key is filial, the price table reference stored through tpe_codigo, and the porte code itself,
 * while valor is the only non-key column.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "tabelaprecoexamesporte")
public class TabelaPrecoPorteVO  extends AbstractThreadVO {

    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "fil_codigo")
    private FilialVO filial;


    /**
     * The TabelaPrecoExameVO reference is stored through the tpe_codigo column, the same column
     * that holds codigo in that class.
     */
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "tpe_codigo")
    private TabelaPrecoExameVO tabelaPreco;

    /**
     * Here codigo is a String read from tpp_porte, unlike the Integer codigo of the price table it
     * belongs to.
     */
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseField(value = "tpp_porte")
    private String codigo;

    /**
     * valor has no default and no not-null mark, so it reads null until set.
     */
    @DataBaseField(value = "tpp_valor")
    private Double valor;


    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public TabelaPrecoExameVO getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPrecoExameVO tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }
}
