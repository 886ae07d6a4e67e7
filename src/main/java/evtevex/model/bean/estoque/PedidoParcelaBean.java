/*
 * Represents one installment of an order, keyed by branch, order and installment number. It keeps
 * a due date and amount next to a calculated due date and calculated amount. The bean computes
 * neither of them. Setters record the field name through addCampoAlterado. toVO is deprecated and
 * returns null.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.PedidoVO;

import java.util.Date;

@DataBaseTable(value = "pedidoparcela")
public class PedidoParcelaBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "ped_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private PedidoVO pedido;

	/**
	 * Installment number, unique only within one order of one branch.
	 */
	@DataBaseField(value = "pep_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * dataVencimento and valor are independent of dataVencimentoCalculada and valorCalculado.
	 * Setting one pair never changes the other.
	 */
	@DataBaseField(value = "pep_datavencimento")
	@FieldTimeStamp
	private Date dataVencimento;

	@DataBaseField(value = "pep_valor")
	private Double valor;

	@DataBaseField(value = "pep_datavencimentocalculada")
	@FieldTimeStamp
	private Date dataVencimentoCalculada;

	@DataBaseField(value = "pep_valorcalculado")
	private Double valorCalculado;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public PedidoVO getPedido() {
		return pedido;
	}

	public void setPedido(PedidoVO pedido) {
		this.pedido = pedido;
		addCampoAlterado("pedido");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
		addCampoAlterado("dataVencimento");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}

	public Date getDataVencimentoCalculada() {
		return dataVencimentoCalculada;
	}

	public void setDataVencimentoCalculada(Date dataVencimentoCalculada) {
		this.dataVencimentoCalculada = dataVencimentoCalculada;
		addCampoAlterado("dataVencimentoCalculada");
	}

	public Double getValorCalculado() {
		return valorCalculado;
	}

	public void setValorCalculado(Double valorCalculado) {
		this.valorCalculado = valorCalculado;
		addCampoAlterado("valorCalculado");
	}

	/**
	 * Deprecated and returns null, so no value object is produced for an installment. Callers must
	 * handle the null.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}
