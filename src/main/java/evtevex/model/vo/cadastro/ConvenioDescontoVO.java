package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.TipoUsuarioVO;

@DataBaseTable("conveniodesconto")
public class ConvenioDescontoVO extends AbstractThreadVO{
	
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO filial;
	@DataBaseField("con_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ConvenioVO convenio;
	@DataBaseField("cde_desconto")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Double desconto;
	@DataBaseField("tpu_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private TipoUsuarioVO tipoUsuario;
	
	
	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}
	/**
	 * @param filial the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
	/**
	 * @return the convenio
	 */
	public ConvenioVO getConvenio() {
		return convenio;
	}
	/**
	 * @param convenio the convenio to set
	 */
	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}
	/**
	 * @return the desconto
	 */
	public Double getDesconto() {
		return desconto;
	}
	/**
	 * @param desconto the desconto to set
	 */
	public void setDesconto(Double desconto) {
		this.desconto = desconto;
	}
	/**
	 * @return the tipoUsuario
	 */
	public TipoUsuarioVO getTipoUsuario() {
		return tipoUsuario;
	}
	/**
	 * @param tipoUsuario the tipoUsuario to set
	 */
	public void setTipoUsuario(TipoUsuarioVO tipoUsuario) {
		this.tipoUsuario = tipoUsuario;
	}
	
	
	

}
