/*
 * Holds one row of tabelaprecoexamesporte: a porte value inside a price table, keyed by branch,
 * price table and a string porte code, with a numeric value. Each setter assigns its field and
 * reports its Java name to addCampoAlterado. toVO copies all four fields into a
 * TabelaPrecoPorteVO, the type that the detail beans reference through their tpp_porte column.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.TabelaPrecoPorteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("tabelaprecoexamesporte")
public class TabelaPrecoPorteBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    @DataBaseField("tpe_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private TabelaPrecoExameVO tabelaPreco;

    /**
     * The porte code is a String, unlike the integer codes of the other beans. It shares the
     * column name tpp_porte with the detail beans' porte reference.
     */
    @DataBaseField("tpp_porte")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;

    /**
     * The only non-key field, and it has no not-null marker.
     */
    @DataBaseField("tpp_valor")
    private Double valor;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public TabelaPrecoExameVO getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPrecoExameVO tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
        addCampoAlterado("tabelaPreco");
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
        addCampoAlterado("valor");
    }

    /**
     * Passes codigo, filial, tabelaPreco and valor straight through, so the VO holds the same
     * references as the bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        TabelaPrecoPorteVO tab = new TabelaPrecoPorteVO();
        tab.setCodigo(codigo);
        tab.setFilial(filial);
        tab.setTabelaPreco(tabelaPreco);
        tab.setValor(valor);
        return tab;
    }
}
