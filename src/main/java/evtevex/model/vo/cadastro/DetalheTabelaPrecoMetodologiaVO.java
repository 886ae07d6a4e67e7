/*
 * Maps one row of detalhetabelaprecometodologia, a per-methodology price detail. Its five-part key
 * is branch, price table, exam, collection material and methodology, all required foreign keys.
 * Each key combination holds the priced values: a value, an AMB code, a prohibited flag, a
 * percentage and an optional size entry. It has only getters and setters, with no computation or
 * checks.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

@DataBaseTable("detalhetabelaprecometodologia")
public class DetalheTabelaPrecoMetodologiaVO extends AbstractThreadVO {

  @DataBaseField("fil_codigo")
  @DataBasePrimaryKey
  @DataBaseForeignKey
  @DataBaseFieldNotNull
  private FilialVO filial;

  @DataBaseField("tpe_codigo")
  @DataBasePrimaryKey
  @DataBaseForeignKey
  @DataBaseFieldNotNull
  private TabelaPrecoExameVO tabelaPreco;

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

  /**
   * The last of the five key parts. The same exam and material in one price table can carry a
   * different price for each methodology.
   */
  @DataBaseField("met_codigo")
  @DataBasePrimaryKey
  @DataBaseForeignKey
  @DataBaseFieldNotNull
  private MetodologiaVO metodologia;

  /**
   * The field is named valorCh but is stored in the dtm_valor column. Any query or mapping by
   * column must use dtm_valor.
   */
  @DataBaseField("dtm_valor")
  private Double valorCh;

  @DataBaseField("dtm_codamb")
  private String codigoAmb;

  /**
   * A Boolean object, so it may be null as well as true or false. Callers unboxing it to boolean
   * will throw on null.
   */
  @DataBaseField("dtm_proibido")
  private Boolean proibido;

  @DataBaseField("dtm_percentual")
  private Double percentual;

  /**
   * The only foreign key outside the primary key, and it is not marked required. A row may
   * therefore have no size entry.
   */
  @DataBaseField("tpm_porte")
  @DataBaseForeignKey
  private TabelaPrecoPorteVO porte;

  public void setMetodologia(MetodologiaVO metodologia) {
    this.metodologia = metodologia;
  }

  public MetodologiaVO getMetodologia() {
    return metodologia;
  }

  public TabelaPrecoExameVO getTabelaPreco() {
    return tabelaPreco;
  }

  public void setTabelaPreco(TabelaPrecoExameVO tabelaPreco) {
    this.tabelaPreco = tabelaPreco;
  }

  public Double getValorCh() {
    return valorCh;
  }

  public void setValorCh(Double valorCh) {
    this.valorCh = valorCh;
  }

  public String getCodigoAmb() {
    return codigoAmb;
  }

  public void setCodigoAmb(String codigoAmb) {
    this.codigoAmb = codigoAmb;
  }

  public FilialVO getFilial() {
    return filial;
  }

  public void setFilial(FilialVO filial) {
    this.filial = filial;
  }

  public ExameVO getExame() {
    return exame;
  }

  public void setExame(ExameVO exame) {
    this.exame = exame;
  }

  public MaterialColetaVO getMatColeta() {
    return matColeta;
  }

  public void setMatColeta(MaterialColetaVO matColeta) {
    this.matColeta = matColeta;
  }

  public Boolean getProibido() {
    return proibido;
  }

  public void setProibido(Boolean proibido) {
    this.proibido = proibido;
  }

  public Double getPercentual() {
    return percentual;
  }

  public void setPercentual(Double percentual) {
    this.percentual = percentual;
  }

  public TabelaPrecoPorteVO getPorte() {
    return porte;
  }

  public void setPorte(TabelaPrecoPorteVO porte) {
    this.porte = porte;
  }
}
