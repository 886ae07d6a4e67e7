/*
 * Holds one row of the detalhetabelapreco table: a price entry for an exam, identified by price
 * table, branch, exam and collection material, with a value, a code, a prohibited flag, a
 * percentage and an optional porte reference. Every setter stores its argument and then passes the
 * field's Java name to the inherited addCampoAlterado, so each change is reported by name.
 * Assigning a field any other way skips that report.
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
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("detalhetabelapreco")
public class DetalheTabelaPrecoBean extends AbstractThreadBean {

    @DataBaseField("tpe_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private TabelaPrecoExameVO tabelaPreco;

    @DataBaseField("dtp_valor")
    private Double valorCh;

    @DataBaseField("dtp_codamb")
    private String codigoAmb;

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    @DataBaseField("exa_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exame;

    @DataBaseField("mco_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matColeta;

    @DataBaseField("dtp_proibido")
    private Boolean proibido;

    @DataBaseField("dtp_percentual")
    private Double percentual;

    /**
     * Marked as a foreign key but neither primary key nor not null, so a detail row may have no
     * porte. In TabelaPrecoPorteBean a porte row is keyed by branch, price table and a string
     * code.
     */
    @DataBaseField("tpp_porte")
    @DataBaseForeignKey
    private TabelaPrecoPorteVO porte;

    public TabelaPrecoExameVO getTabelaPreco() {
        return tabelaPreco;
    }

    /**
     * The literal given to addCampoAlterado is the Java field name, not the column name. It has to
     * be kept equal to the field name if the field is renamed.
     */
    public void setTabelaPreco(TabelaPrecoExameVO tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
        addCampoAlterado("tabelaPreco");
    }

    public Double getValorCh() {
        return valorCh;
    }

    public void setValorCh(Double valorCh) {
        this.valorCh = valorCh;
        addCampoAlterado("valorCh");
    }

    public String getCodigoAmb() {
        return codigoAmb;
    }

    public void setCodigoAmb(String codigoAmb) {
        this.codigoAmb = codigoAmb;
        addCampoAlterado("codigoAmb");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        addCampoAlterado("matColeta");
    }

    public Boolean getProibido() {
        return proibido;
    }

    public void setProibido(Boolean proibido) {
        this.proibido = proibido;
        addCampoAlterado("proibido");
    }

    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
        addCampoAlterado("percentual");
    }

    public TabelaPrecoPorteVO getPorte() {
        return porte;
    }

    public void setPorte(TabelaPrecoPorteVO porte) {
        this.porte = porte;
        addCampoAlterado("porte");
    }

    @Override
    public AbstractThreadBean toVO() {
        return null;
    }
}
