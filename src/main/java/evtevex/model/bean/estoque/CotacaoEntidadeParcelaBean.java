/*
 * Holds one row of the cotacaoentidadeparcela table as a bean whose fields are bound to columns by
 * annotations, with filial, cotacao, entidade and codigo together marked as the primary key. Every
 * setter stores its value and then passes the field's own name to addCampoAlterado from
 * AbstractThreadBean, so changes go through setters rather than direct field writes. Instances
 * sort by dataVencimento through compareTo, and toVO yields no value object.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CotacaoVO;

import java.util.Date;

@DataBaseTable(value = "cotacaoentidadeparcela")
public class CotacaoEntidadeParcelaBean extends AbstractThreadBean implements Comparable {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	@DataBaseField(value = "cot_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private CotacaoVO cotacao;
	@DataBaseField(value = "ent_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private EntidadeVO entidade;
	/**
	 * codigo is the only key field held as a plain Integer; the other three key fields are VO
	 * references that are also marked as foreign keys.
	 */
	@DataBaseField(value = "cep_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	@DataBaseField(value = "cep_datavencimento")
	@FieldDate
	private Date dataVencimento;
	@DataBaseField(value = "cep_valor")
	private Double valor;
	/**
	 * The calculated due date and value are stored as columns of their own beside dataVencimento
	 * and valor; nothing in this class derives one from the other.
	 */
	@DataBaseField(value = "cep_datavencimentocalculada")
	@FieldDate
	private Date dataVencimentoCalculada;
	@DataBaseField(value = "cep_valorcalculado")
	private Double valorCalculado;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string passed matches the field name exactly, as in every setter of this class.
		addCampoAlterado("filial");
	}

	/**
	 * @return the cotacao
	 */
	public CotacaoVO getCotacao() {
		return cotacao;
	}

	/**
	 * @param cotacao
	 *            the cotacao to set
	 */
	public void setCotacao(CotacaoVO cotacao) {
		this.cotacao = cotacao;
		addCampoAlterado("cotacao");
	}

	/**
	 * @return the entidade
	 */
	public EntidadeVO getEntidade() {
		return entidade;
	}

	/**
	 * @param entidade
	 *            the entidade to set
	 */
	public void setEntidade(EntidadeVO entidade) {
		this.entidade = entidade;
		addCampoAlterado("entidade");
	}

	/**
	 * @return the codigo
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * @return the dataVencimento
	 */
	public Date getDataVencimento() {
		return dataVencimento;
	}

	/**
	 * @param dataVencimento
	 *            the dataVencimento to set
	 */
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
		addCampoAlterado("dataVencimento");
	}

	/**
	 * @return the valor
	 */
	public Double getValor() {
		return valor;
	}

	/**
	 * @param valor
	 *            the valor to set
	 */
	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}

	/**
	 * @return the dataVencimentoCalculada
	 */
	public Date getDataVencimentoCalculada() {
		return dataVencimentoCalculada;
	}

	/**
	 * @param dataVencimentoCalculada
	 *            the dataVencimentoCalculada to set
	 */
	public void setDataVencimentoCalculada(Date dataVencimentoCalculada) {
		this.dataVencimentoCalculada = dataVencimentoCalculada;
		addCampoAlterado("dataVencimentoCalculada");
	}

	/**
	 * @return the valorCalculado
	 */
	public Double getValorCalculado() {
		return valorCalculado;
	}

	/**
	 * @param valorCalculado
	 *            the valorCalculado to set
	 */
	public void setValorCalculado(Double valorCalculado) {
		this.valorCalculado = valorCalculado;
		addCampoAlterado("valorCalculado");
	}

	/**
	 * Marked deprecated and always returns null, so a caller converting this bean to a VO gets
	 * null.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean toVO() {
		return null;
	}

	/**
	 * Uses the raw Comparable, so the argument is an Object; anything that is not a
	 * CotacaoEntidadeParcelaBean, null included, compares as equal (0).
	 */
	public int compareTo(Object o) {
		if (!(o instanceof CotacaoEntidadeParcelaBean)) {
			return 0;
		} else {
			CotacaoEntidadeParcelaBean beanCompara = (CotacaoEntidadeParcelaBean) o;
			// Delegates to Date.compareTo: an earlier due date on this bean gives a negative
			// result, so sorting a list of parcels puts the earliest due date first. Both beans
			// need a non-null dataVencimento, or a NullPointerException is thrown.
			return getDataVencimento().compareTo(beanCompara.getDataVencimento());
		}
	}
}
