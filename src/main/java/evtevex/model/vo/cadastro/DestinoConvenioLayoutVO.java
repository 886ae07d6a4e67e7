/*
 * Maps one row of destinoconvlayout, linking a layout to a convenio, destination and branch. All
 * four fields are required foreign keys and together form the primary key. No data column is held,
 * so the row itself is the association.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("destinoconvlayout")
public class DestinoConvenioLayoutVO extends AbstractThreadVO {

  /**
   * The layout is part of the key. One convenio, destination and branch can therefore be linked to
   * several layouts, one row each.
   */
  @DataBaseField("lay_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private LayoutVO layout;

  @DataBaseField("con_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private ConvenioVO convenio;

  @DataBaseField("des_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private DestinoVO destino;

  @DataBaseField("fil_codigo")
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  @DataBasePrimaryKey
  private FilialVO filial;
  
  /* GETTERS E SETTERS */
  
  public LayoutVO getLayout() {
	  return layout;
  }
  
	public void setLayout (LayoutVO layout) {
		this.layout = layout;
	}
	
  public ConvenioVO getConvenio() {
    return convenio;
  }

  public void setConvenio(ConvenioVO convenio) {
    this.convenio = convenio;
  }

  public DestinoVO getDestino() {
    return destino;
  }

  public void setDestino(DestinoVO destino) {
    this.destino = destino;
  }

  public FilialVO getFilial() {
    return filial;
  }

  public void setFilial(FilialVO filial) {
    this.filial = filial;
  }
}
