/*
 * Holds one row of the detalhetabelapreco table. Each row is a price entry identified by the price
 * table, the branch, the exam and the collection material together. The other columns hold a
 * value, an AMB code, a forbidden flag, a percentage and an optional porte reference. Annotations
 * tie each field to its column. The getters and setters only read and write the fields, with no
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

@DataBaseTable("detalhetabelapreco")
public class DetalheTabelaPrecoVO extends AbstractThreadVO {

	/**
	 * First of the four fields marked as primary key; the others are filial, exame and matColeta.
	 * Each is also marked not null, so an entry is located only by all four together.
	 */
	@DataBaseField("tpe_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private TabelaPrecoExameVO tabelaPreco;

	/**
	 * Boxed Double, so an unset value stays null rather than 0.0; the same holds for percentual.
	 */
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
	
	/**
	 * Boxed Boolean with three states: true, false, or null when never set. Callers that unbox it
	 * must handle null.
	 */
	@DataBaseField("dtp_proibido")
	private Boolean proibido;
	
	@DataBaseField("dtp_percentual")
	private Double percentual;
	
	/**
	 * Marked as foreign key but neither as primary key nor as not null, so an entry may have no
	 * porte.
	 */
	@DataBaseField("tpp_porte")
	@DataBaseForeignKey
	private TabelaPrecoPorteVO porte;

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
