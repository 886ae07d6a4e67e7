/*
 * Maps a row of tabelaprecoexames, a price table identified by filial plus codigo, with a required
 * description, a required valorCh and an optional tabelaAns. Every accessor just reads or assigns
 * its field.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "tabelaprecoexames")
public class TabelaPrecoExameVO  extends AbstractThreadVO {

    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "fil_codigo")
    private FilialVO filial;

    /**
     * codigo is part of the key but, unlike filial, carries no not-null mark.
     */
    @DataBasePrimaryKey
    @DataBaseField(value = "tpe_codigo")
    private Integer codigo;

    @DataBaseFieldNotNull
    @DataBaseField(value = "tpe_descricao")
    private String descricao;

    /**
     * valorCh is a boxed Double with no default, so it reads null until set, even though its
     * column is marked not null.
     */
    @DataBaseFieldNotNull
    @DataBaseField(value = "tpe_valorch")
    private Double valorCh;

    /**
     * tabelaAns has neither a not-null mark nor a default, so it may stay null.
     */
    @DataBaseField(value = "tpe_tabelaans")
    private String tabelaAns;

    public String getTabelaAns() {
        return tabelaAns;
    }

    public void setTabelaAns(String tabelaAns) {
        this.tabelaAns = tabelaAns;
    }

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

    public Double getValorCh() {
        return valorCh;
    }

    public void setValorCh(Double valorCh) {
        this.valorCh = valorCh;
    }
}
