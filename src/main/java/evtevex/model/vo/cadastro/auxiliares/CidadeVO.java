/*
 * Maps the cidades table, keyed by filial and an integer codigo, and holds the city's nome, uf,
 * codigoIbge and an emaillaudooficial column. It implements DadosEspeciaisNFSe by returning the
 * nome and the fixed label "Cidade". toBean copies every mapped field into a CidadeBean.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.bean.cadastro.CidadeBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

import java.io.Serializable;

@DataBaseTable(value = "cidades")
public class CidadeVO extends AbstractThreadVO implements DadosEspeciaisNFSe, Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * The most important of the two key fields.
     */
    @DataBaseField(value = "cid_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;
    @DataBaseField(value = "cid_nome")
    private String nome;
    @DataBaseField(value = "cid_uf")
    private String uf;
    /**
     * Held as an Integer in its own column, separate from the internal codigo key.
     */
    @DataBaseField(value = "cid_codigoibge")
    private Integer codigoIbge;
    @DataBaseField(value = "cid_emaillaudooficial")
    private String emaillaudooficial;

    public Integer getCodigoIbge() {
        return codigoIbge;
    }

    public void setCodigoIbge(Integer codigoIbge) {
        this.codigoIbge = codigoIbge;
    }

    public CidadeVO() {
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

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getEmaillaudooficial() {
        return emaillaudooficial;
    }

    public void setEmaillaudooficial(String emaillaudooficial) {
        this.emaillaudooficial = emaillaudooficial;
    }

    /**
     * Builds a new CidadeBean on each call and copies all six mapped fields into it directly from
     * the fields, not through the getters.
     */
    public CidadeBean toBean() {
        CidadeBean bean = new CidadeBean();

        bean.setCodigo(codigo);
        bean.setCodigoIbge(codigoIbge);
        bean.setFilial(filial);
        bean.setNome(nome);
        bean.setUf(uf);
        bean.setCodigoIbge(codigoIbge);
        bean.setEmaillaudooficial(emaillaudooficial);

        return bean;
    }

    /**
     * toString and getDescricaoCadastro both return nome, so text display and DadosEspeciaisNFSe
     * callers see the same name; both are null until setNome is called.
     */
    @Override
    public String toString() {
        return nome;
    }

    /**
     * Constant label, independent of the record.
     */
    @Override
    public String getDescricaoTabela() {
        return "Cidade";
    }

    @Override
    public String getDescricaoCadastro() {
        return nome;
    }
}
