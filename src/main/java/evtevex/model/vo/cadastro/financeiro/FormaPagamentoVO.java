/*
 * Holds a formapagto row and compares instances by key: equals and hashCode both use only filial
 * and codigo, so the description never affects equality. The class adds no toString.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.io.Serializable;
import java.util.Objects;

/**
 * Mapeamento VO da tabela formapagto (mesmas colunas de FormaPagamentoBean).
 */
@DataBaseTable(value = "formapagto")
public class FormaPagamentoVO extends AbstractThreadVO implements Serializable {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "fpg_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField(value = "fpg_descricao")
	private String descricao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; mutating them while the object sits in a hash-based
		// collection makes it unreachable there.
		return Objects.hash(filial, codigo);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// For example, with the same filial and codigo 2, descriptions "Dinheiro" and "Cartao"
		// still compare equal. Two instances whose codigo is null are also equal when their filial
		// matches.
		if (!(obj instanceof FormaPagamentoVO))
			return false;
		FormaPagamentoVO other = (FormaPagamentoVO) obj;
		return Objects.equals(filial, other.filial) && Objects.equals(codigo, other.codigo);
	}

}
