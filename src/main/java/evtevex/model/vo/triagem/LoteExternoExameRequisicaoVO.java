/*
 * Row of the loteexternoexamerequisicao table linking an external batch, an external lab, a
 * request, an exam and a collection material, with a cost and an integer deadline. The six
 * reference fields from filial to matColeta are all key columns marked not null, while filKodigo,
 * custo and prazo are optional. Every setter stores its value and then passes the Java field name,
 * not the column name, to the inherited addCampoAlterado, so writing a field directly skips that
 * call.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.math.BigDecimal;

/**
 * Exame de requisicao em lote externo; mesmas colunas do LoteExternoExameRequisicaoBean.
 */
@DataBaseTable("loteexternoexamerequisicao")
public class LoteExternoExameRequisicaoVO extends AbstractThreadVO {

	/**
	 * fil_codigo starts the key and is also in the key of LoteExternoVO, so this row and its batch
	 * share one filial value.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * lex_codigo names a batch only together with fil_codigo and lae_codigo; all three are columns
	 * of this row and are exactly the key columns of LoteExternoVO.
	 */
	@DataBaseField("lex_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LoteExternoVO loteExterno;

	@DataBaseField("lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO labExterno;

	@DataBaseField("req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO requisicao;

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	/**
	 * Nullable reference stored in fil_kodigo, outside the key; its setter records the name
	 * "filKodigo".
	 */
	@DataBaseField("fil_kodigo")
	@DataBaseForeignKey
	private FilialVO filKodigo;

	/**
	 * BigDecimal keeps the scale it is given, so 10.5 and 10.50 differ in scale; null when never
	 * set.
	 */
	@DataBaseField("ler_custo")
	private BigDecimal custo;

	/**
	 * Whole-number deadline in ler_prazo; no unit or range is enforced here and it may be null.
	 */
	@DataBaseField("ler_prazo")
	private Integer prazo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The recorded string must change together with the field name if filial is ever renamed.
		this.addCampoAlterado("filial");
	}

	public LoteExternoVO getLoteExterno() {
		return loteExterno;
	}

	public void setLoteExterno(LoteExternoVO loteExterno) {
		this.loteExterno = loteExterno;
		this.addCampoAlterado("loteExterno");
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
		this.addCampoAlterado("labExterno");
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		this.addCampoAlterado("requisicao");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		this.addCampoAlterado("matColeta");
	}

	public FilialVO getFilKodigo() {
		return filKodigo;
	}

	public void setFilKodigo(FilialVO filKodigo) {
		this.filKodigo = filKodigo;
		this.addCampoAlterado("filKodigo");
	}

	public BigDecimal getCusto() {
		return custo;
	}

	public void setCusto(BigDecimal custo) {
		this.custo = custo;
		this.addCampoAlterado("custo");
	}

	public Integer getPrazo() {
		return prazo;
	}

	public void setPrazo(Integer prazo) {
		this.prazo = prazo;
		this.addCampoAlterado("prazo");
	}

}
