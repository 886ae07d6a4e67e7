/*
 * Holds a planoconta row whose key is the FilialVO plus the integer reduzido; there is no field
 * named codigo. Every mapped column except operacao carries the not-null annotation. toString
 * prints only reduzido, so a combo or list shows that number rather than the description.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela planoconta (mesmas colunas de PlanoContaBean).
 */
@DataBaseTable(value = "planoconta")
public class PlanoContaVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	/**
	 * The key number of the row, and also the only value toString uses.
	 */
	@DataBaseField(value = "plc_reduzido")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer reduzido;

	@DataBaseField(value = "plc_descricao")
	@DataBaseFieldNotNull
	private String descricao;

	@DataBaseField(value = "plc_conta")
	@DataBaseFieldNotNull
	private String conta;

	@DataBaseField(value = "plc_tipo")
	@DataBaseFieldNotNull
	private String tipo;

	@DataBaseField(value = "plc_apropriar")
	@DataBaseFieldNotNull
	private Integer apropriar;

	/**
	 * nivel and pai are plain Integers, and nothing in the class checks them against each other.
	 */
	@DataBaseField(value = "plc_nivel")
	@DataBaseFieldNotNull
	private Integer nivel;

	/**
	 * Stored as a bare Integer rather than a PlanoContaVO, so no related object comes with it.
	 */
	@DataBaseField(value = "plc_pai")
	@DataBaseFieldNotNull
	private Integer pai;

	@DataBaseField(value = "plc_operacao")
	private String operacao;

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

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	/**
	 * Mostra so o reduzido, como CentroCustoVO.
	 */
	@Override
	public String toString() {
		// The Integer goes to String.valueOf(Object): reduzido 42 gives "42", and a null reduzido
		// gives the text "null" instead of throwing.
		return String.valueOf(reduzido);
	}

}
