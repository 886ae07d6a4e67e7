/*
 * Represents one row of centrocusto, tagged with filial and reduzido as the key, plus descricao,
 * conta, pai and operacao. toVO hands back this same instance. toString shows only reduzido, so
 * any list or log that prints the object shows just the number.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("centrocusto")
public class CentroCustoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField("ccu_reduzido")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer reduzido;
	
	@DataBaseField("ccu_descricao")
	@DataBaseFieldNotNull
	private String descricao;

	@DataBaseField("ccu_conta")
	@DataBaseFieldNotNull
	private String conta;
	
	/**
	 * Pai is a plain Integer with no foreign-key tag, so nothing here turns it into another
	 * object.
	 */
	@DataBaseField("ccu_pai")
	@DataBaseFieldNotNull
	private Integer pai;
	
	/**
	 * Operacao is the only column without the not-null tag.
	 */
	@DataBaseField("ccu_operacao")
	private String operacao;
	
	/**
	 * It returns this rather than a copy, so changes made through the result also change this
	 * object.
	 */
	@Override
	public AbstractThreadBean toVO() {
		return this;
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setOperacao(String operacao)
	{
		this.operacao = operacao;
	}

	public String getOperacao()
	{
		return this.operacao;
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
	
	public Integer getPai() {
		return pai;
	}

	public void setPai(Integer pai) {
		this.pai = pai;
	}
	
	/**
	 * String.valueOf on a null reduzido yields the text "null" instead of throwing.
	 */
	public String toString(){
		return String.valueOf(reduzido);
	}

}
