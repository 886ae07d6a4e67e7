/*
 * Maps a chart-of-accounts entry keyed by filial and reduzido, with a description, account text,
 * type, level and the other plc_* columns. Unlike most beans in this package, its setters only
 * assign the field and never call addCampoAlterado. A transient set of CentroCustoPlanoContaBean
 * entries is kept beside the mapped columns and changed through add/remove helpers. toVO copies
 * three fields into a PlanoContaVO.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

import java.util.HashSet;
import java.util.Set;

@DataBaseTable("planoconta")
public class PlanoContaBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField("plc_reduzido")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer reduzido;
	
	@DataBaseField("plc_descricao")
	@DataBaseFieldNotNull
	private String descricao;
	
	@DataBaseField("plc_conta")
	@DataBaseFieldNotNull
	private String conta;
	
	@DataBaseField("plc_tipo")
	@DataBaseFieldNotNull
	private String tipo;
	
	@DataBaseField("plc_apropriar")
	@DataBaseFieldNotNull
	private Integer apropriar;
	
	@DataBaseField("plc_nivel")
	@DataBaseFieldNotNull
	private Integer nivel;
	
	@DataBaseField("plc_pai")
	@DataBaseFieldNotNull
	private Integer pai;
	
	@DataBaseField("plc_operacao")
	private String operacao;
	
	/**
	 * Raw Set, so the compiler does not check element types; addCentroCusto and removeCentroCusto
	 * only pass CentroCustoPlanoContaBean, but setCentrosCusto can bring in any contents. It
	 * starts empty, so the helpers work on a new bean without setup.
	 */
	@FieldTransient
	private Set centrosCusto = new HashSet();

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public String getOperacao() {
		return operacao;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getReduzido() {
		return reduzido;
	}

	public void setReduzido(Integer reduzido) {
		this.reduzido = reduzido;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}	

	public Integer getApropriar() {
		return apropriar;
	}

	public void setApropriar(Integer apropriar) {
		this.apropriar = apropriar;
	}

	public Integer getNivel() {
		return nivel;
	}

	public void setNivel(Integer nivel) {
		this.nivel = nivel;
	}

	public Integer getPai() {
		return pai;
	}

	public void setPai(Integer pai) {
		this.pai = pai;
	}
	
	public AbstractThreadBean toVO() {
		// Only filial, reduzido and descricao reach the VO; conta, tipo, apropriar, nivel, pai and
		// operacao are left out.
		PlanoContaVO vo = new PlanoContaVO();
		vo.setFilial(getFilial());
		vo.setReduzido(getReduzido());
		vo.setDescricao(getDescricao());
		return vo;
	}

	public Set getCentrosCusto() {
		return centrosCusto;
	}

	public void setCentrosCusto(Set centrosCusto) {
		// Replaces the whole set, and the bean keeps the caller's object rather than a copy.
		// Passing null makes later add/remove calls throw NullPointerException.
		this.centrosCusto = centrosCusto;
	}
	
	public void addCentroCusto(CentroCustoPlanoContaBean centroCusto) {
		// With the default HashSet, an entry equal to one already present under equals/hashCode is
		// not added a second time.
		this.centrosCusto.add(centroCusto);
	}
	
	public void removeCentroCusto(CentroCustoPlanoContaBean centroCusto) {
		// Removal also goes by equals/hashCode, so an equal but distinct instance removes the
		// stored one.
		this.centrosCusto.remove(centroCusto);
	}
	
}
