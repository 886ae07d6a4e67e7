/*
 * Row of materialidentificado for one numbered unit of a stock material in a stock cell, with send
 * and return timestamps and users, an inutilizado flag and an optional shipment link. The key has
 * four parts, filial, cell, material and codigo, so codigo numbers units only within one cell and
 * material. Every setter passes its field name to addCampoAlterado.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;

import java.util.Date;

/**
 * Material identificado; mesmas colunas do MaterialIdentificadoBean.
 */
@DataBaseTable("materialidentificado")
public class MaterialIdentificadoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("cel_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private CelulaEstoqueVO celula;

	@DataBaseField("mat_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialVO material;

	/**
	 * Two units with codigo 1 in different cells, or of different materials, are different rows.
	 */
	@DataBaseField("mid_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * Send and return each have a timestamp and a user; all four are nullable and nothing here
	 * makes them filled in pairs or in order.
	 */
	@DataBaseField("mid_dataenvio")
	@FieldTimeStamp
	private Date dataEnvio;

	@DataBaseField("mid_dataretorno")
	@FieldTimeStamp
	private Date dataRetorno;

	@DataBaseField("usr_codenvio")
	@DataBaseForeignKey
	private UsuarioVO usuarioEnvio;

	@DataBaseField("usr_codretorno")
	@DataBaseForeignKey
	private UsuarioVO usuarioRetorno;

	/**
	 * A Boolean object, so it has three states: true, false, and null when never set.
	 */
	@DataBaseField("mid_inutilizado")
	private Boolean inutilizado;

	/**
	 * Outside the key and nullable; with fil_codigo, men_codigo points to a MaterialEnviadoVO, the
	 * same pair MaterialEnviadoMaterialVO uses.
	 */
	@DataBaseField("men_codigo")
	@DataBaseForeignKey
	private MaterialEnviadoVO materialEnviado;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public CelulaEstoqueVO getCelula() {
		return celula;
	}

	public void setCelula(CelulaEstoqueVO celula) {
		this.celula = celula;
		this.addCampoAlterado("celula");
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		this.addCampoAlterado("material");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
		this.addCampoAlterado("dataEnvio");
	}

	public Date getDataRetorno() {
		return dataRetorno;
	}

	public void setDataRetorno(Date dataRetorno) {
		this.dataRetorno = dataRetorno;
		this.addCampoAlterado("dataRetorno");
	}

	public UsuarioVO getUsuarioEnvio() {
		return usuarioEnvio;
	}

	public void setUsuarioEnvio(UsuarioVO usuarioEnvio) {
		this.usuarioEnvio = usuarioEnvio;
		this.addCampoAlterado("usuarioEnvio");
	}

	public UsuarioVO getUsuarioRetorno() {
		return usuarioRetorno;
	}

	public void setUsuarioRetorno(UsuarioVO usuarioRetorno) {
		this.usuarioRetorno = usuarioRetorno;
		this.addCampoAlterado("usuarioRetorno");
	}

	public Boolean getInutilizado() {
		return inutilizado;
	}

	public void setInutilizado(Boolean inutilizado) {
		this.inutilizado = inutilizado;
		this.addCampoAlterado("inutilizado");
	}

	public MaterialEnviadoVO getMaterialEnviado() {
		return materialEnviado;
	}

	public void setMaterialEnviado(MaterialEnviadoVO materialEnviado) {
		this.materialEnviado = materialEnviado;
		this.addCampoAlterado("materialEnviado");
	}

}
