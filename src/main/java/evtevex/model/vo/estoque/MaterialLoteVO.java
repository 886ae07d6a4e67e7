/*
 * Represents a material lot in a branch: its material, lot text, lot and expiry dates, quantity
 * and consumed quantity, creation user and time, a note, and removal fields holding a removed flag
 * with when and by whom. Setters of mapped fields pass their field name to addCampoAlterado, while
 * the transient inserir and alterar flags are plain fields outside that call. compareTo orders
 * lots by their lot text and also accepts a MaterialLoteBean, so VOs and beans can be compared
 * together. toVO is deprecated and returns null.
 */
package evtevex.model.vo.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable("materiallote")
public class MaterialLoteVO extends AbstractThreadVO implements Comparable {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Lot code, second key part after filial; MaterialLoteHistoricoVO and
	 * MaterialLoteLanctoEstoqueVO refer to a lot through the same fil_codigo and mll_codigo
	 * columns.
	 */
	@DataBaseField("mll_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("mat_codigo")
	@DataBaseForeignKey
	private MaterialVO material;

	@DataBaseField("mll_lote")
	private String lote;

	@DataBaseField("mll_datalote")
	@FieldDate
	private Date dataLote;

	@DataBaseField("mll_validadelote")
	@FieldDate
	private Date validadeLote;

	@DataBaseField("mll_quantidade")
	private Double quantidade;

	/**
	 * Kept as its own column beside quantidade; nothing in this class derives one from the other.
	 */
	@DataBaseField("mll_quantidadeconsumida")
	private Double quantidadeConsumida;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuarioCriacao;

	@DataBaseField("mll_datahora")
	@FieldTimeStamp
	private Date dataHoraCriacao;

	@DataBaseField("mll_observacao")
	private String observacao;

	/**
	 * The timestamp, flag and user for removal are separate columns with separate setters, so
	 * marking a lot removed takes a call to each.
	 */
	@DataBaseField("mll_datahoraremovido")
	@FieldTimeStamp
	private Date dataHoraRemovido;

	@DataBaseField("mll_removido")
	private Boolean removido;

	@DataBaseField("usr_codremovido")
	@DataBaseForeignKey
	private UsuarioVO usuarioRemocao;

	/**
	 * Transient flags default to false, and their setters pass nothing to addCampoAlterado.
	 */
	@FieldTransient
	private boolean inserir = false;

	@FieldTransient
	private boolean alterar = false;

	public boolean getInserir() {
		return inserir;
	}

	public void setInserir(boolean inserir) {
		this.inserir = inserir;
	}

	public boolean getAlterar() {
		return alterar;
	}

	public void setAlterar(boolean alterar) {
		this.alterar = alterar;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
		this.addCampoAlterado("observacao");
	}

	public Date getDataHoraRemovido() {
		return dataHoraRemovido;
	}

	public void setDataHoraRemovido(Date dataHoraRemovido) {
		this.dataHoraRemovido = dataHoraRemovido;
		this.addCampoAlterado("dataHoraRemovido");
	}

	public Boolean getRemovido() {
		return removido;
	}

	public void setRemovido(Boolean removido) {
		this.removido = removido;
		this.addCampoAlterado("removido");
	}

	public UsuarioVO getUsuarioRemocao() {
		return usuarioRemocao;
	}

	public void setUsuarioRemocao(UsuarioVO usuarioRemocao) {
		this.usuarioRemocao = usuarioRemocao;
		this.addCampoAlterado("usuarioRemocao");
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		this.addCampoAlterado("material");
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
		this.addCampoAlterado("lote");
	}

	public Date getDataLote() {
		return dataLote;
	}

	public void setDataLote(Date dataLote) {
		this.dataLote = dataLote;
		this.addCampoAlterado("dataLote");
	}

	public Date getValidadeLote() {
		return validadeLote;
	}

	public void setValidadeLote(Date validadeLote) {
		this.validadeLote = validadeLote;
		this.addCampoAlterado("validadeLote");
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
		this.addCampoAlterado("quantidade");
	}

	public Double getQuantidadeConsumida() {
		return quantidadeConsumida;
	}

	public void setQuantidadeConsumida(Double quantidadeConsumida) {
		this.quantidadeConsumida = quantidadeConsumida;
		this.addCampoAlterado("quantidadeConsumida");
	}
	
	public UsuarioVO getUsuarioCriacao() {
		return usuarioCriacao;
	}

	public void setUsuarioCriacao(UsuarioVO usuarioCriacao) {
		this.usuarioCriacao = usuarioCriacao;
		this.addCampoAlterado("usuarioCriacao");
	}

	public Date getDataHoraCriacao() {
		return dataHoraCriacao;
	}

	public void setDataHoraCriacao(Date dataHoraCriacao) {
		this.dataHoraCriacao = dataHoraCriacao;
		this.addCampoAlterado("dataHoraCriacao");
	}
	
	/**
	 * Deprecated override that returns null, so any caller must handle a null result.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean toVO() {
		return null;
	}

	/**
	 * Only a MaterialLoteBean or MaterialLoteVO argument is compared, by lot text. Anything else
	 * gives -1, and lote must be non-null.
	 */
	@Override
	public int compareTo(Object o) {
		// instanceof is false for null, so a null argument skips this branch and reaches the -1
		// below.
		if (o instanceof MaterialLoteVO)
			return this.lote.compareTo(((MaterialLoteVO)o).getLote());
		if (o == null || !(o instanceof MaterialLoteBean))
			return -1;
		else {
			// Same rule for a bean argument, reading its lot text through getLote.
			return this.lote.compareTo(((MaterialLoteBean)o).getLote());				
		}
	}

}
