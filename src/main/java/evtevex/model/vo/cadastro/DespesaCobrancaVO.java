/*
 * Maps one row of despcobranca, a numbered charge entry belonging to a convenio in a branch. The
 * key is convenio, filial and codigo, all marked required.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("despcobranca")
public class DespesaCobrancaVO extends AbstractThreadVO {

  /**
   * Listed before filial here, while the sibling classes list filial first. Only the DataBaseField
   * names tie fields to columns.
   */
  @DataBaseField("con_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private ConvenioVO convenio;

  @DataBaseField("fil_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private FilialVO filial;

  @DataBaseField("dco_codigo")
  @DataBaseFieldNotNull
  @DataBasePrimaryKey
  private Integer codigo;

  /* GETTERS E SETTERS */

  public ConvenioVO getConvenio() {
    return convenio;
  }

  public void setConvenio(ConvenioVO convenio) {
    this.convenio = convenio;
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

}
