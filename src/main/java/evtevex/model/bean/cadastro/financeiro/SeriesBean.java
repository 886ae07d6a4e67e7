/*
 * Maps a document series keyed by filial and a text codigo, with print and RPS flags, two pairs of
 * note model fields (general and CPF) and an RPS number. Each setter assigns its field and then
 * records the field's name through addCampoAlterado. toVO builds a SeriesVO from filial, codigo
 * and descricao only. getSolicitarRps is the one getter that changes the stored value, turning
 * null into false.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;

@DataBaseTable("series")
public class SeriesBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("ser_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseMostImportantKey
	private String codigo;

	@DataBaseField("ser_descricao")
	@DataBaseFieldNotNull
	private String descricao;

	@DataBaseField("ser_imprimirnota")
	@DataBaseFieldNotNull
	private Boolean imprimirNota;

	@DataBaseField("ser_solicitarrps")
	@DataBaseFieldNotNull
	private Boolean solicitarRps;

	/**
	 * Goes with tipoModeloNota; modeloNotaCpf and tipoModeloNotaCpf below form a second pair with
	 * the same shape.
	 */
	@DataBaseField("ser_modelonota")
	private String modeloNota;

	@DataBaseField("ser_tipomodelonota")
	private String tipoModeloNota;
	
	@DataBaseField("ser_modelonotacpf")
	private String modeloNotaCpf;
	
	@DataBaseField("ser_tipomodelonotacpf")
	private String tipoModeloNotaCpf;
	
	/**
	 * Nullable, with no not-null mark, unlike the two Boolean flags above.
	 */
	@DataBaseField("ser_rps")
	private Integer numeroRps;
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	public Boolean getImprimirNota() {
		return imprimirNota;
	}

	public void setImprimirNota(Boolean imprimirNota) {
		this.imprimirNota = imprimirNota;
		addCampoAlterado("imprimirNota");
	}

	public AbstractThreadBean toVO() {
		// Leaves out the flags, note models and numeroRps, so a SeriesVO made here carries only
		// identity and description.
		SeriesVO serie = new SeriesVO();
		serie.setFilial(getFilial());
		serie.setCodigo(getCodigo());
		serie.setDescricao(getDescricao());
		return serie;
	}

	public String getModeloNota() {
		return modeloNota;
	}

	public void setModeloNota(String modeloNota) {
		this.modeloNota = modeloNota;
		addCampoAlterado("modeloNota");
	}

	public String getModeloNotaCpf() {
		return modeloNotaCpf;
	}

	public void setModeloNotaCpf(String modeloNotaCpf) {
		this.modeloNotaCpf = modeloNotaCpf;
		addCampoAlterado("modeloNotaCpf");
	}

	public String getTipoModeloNota() {
		return tipoModeloNota;
	}

	public void setTipoModeloNota(String tipoModeloNota) {
		this.tipoModeloNota = tipoModeloNota;
		addCampoAlterado("tipoModeloNota");
	}

	public String getTipoModeloNotaCpf() {
		return tipoModeloNotaCpf;
	}

	public void setTipoModeloNotaCpf(String tipoModeloNotaCpf) {
		this.tipoModeloNotaCpf = tipoModeloNotaCpf;
		addCampoAlterado("tipoModeloNotaCpf");
	}

	public Integer getNumeroRps() {
		return numeroRps;
	}

	public void setNumeroRps(Integer numeroRps) {
		this.numeroRps = numeroRps;
		addCampoAlterado("numeroRps");
	}

	public Boolean getSolicitarRps() {
		// A null field, as on a new bean or after setSolicitarRps(null), reads as false, so
		// callers can unbox the result without a null check. The field itself stays null until a
		// value is set.
		if (solicitarRps == null) {
			return false;
		}
		return solicitarRps;
	}

	public void setSolicitarRps(Boolean solicitarRps) {
		this.solicitarRps = solicitarRps;
		// The stored value may still be null here; only the getter maps it to false.
		addCampoAlterado("solicitarRps");
	}
}
