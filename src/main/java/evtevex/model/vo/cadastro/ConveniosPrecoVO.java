/*
 * Maps one row of conveniospreco, linking a convenio in a branch to an exam and its collection
 * material. All four fields are required foreign keys that together form the primary key. The
 * class holds no value column, so a row only records that the combination exists.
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

@DataBaseTable("conveniospreco")
public class ConveniosPrecoVO extends AbstractThreadVO {
  @DataBaseField("fil_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private FilialVO filial;

  @DataBaseField("con_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private ConvenioVO convenio;

  @DataBaseField("exa_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private ExameVO exame;

  /**
   * The fourth key part. The same exam under two collection materials is therefore two distinct
   * rows.
   */
  @DataBaseField("mco_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private MaterialColetaVO matColeta;

  public FilialVO getFilial() {
    return filial;
  }

  public void setFilial(FilialVO filial) {
    this.filial = filial;
  }

  public ConvenioVO getConvenio() {
    return convenio;
  }

  public void setConvenio(ConvenioVO convenio) {
    this.convenio = convenio;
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


}
