/*
 * Maps a row of filialimposto: for a branch and a tax name, it holds a value range with start and
 * end bounds and a value to apply. All five fields are marked not null, though none is marked as a
 * primary or foreign key.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("filialimposto")
public class FilialImpostoVO extends AbstractThreadVO {

	/**
	 * Unlike the branch references in the other classes here, it carries no key or foreign-key
	 * marker, only not null.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	private FilialVO filial;

	@DataBaseField("fim_imposto")
	@DataBaseFieldNotNull
	private String imposto;

	/**
	 * valorInicial and valorFinal are stored as given. Nothing here checks that the start does not
	 * exceed the end, or decides how a value on a bound is treated.
	 */
	@DataBaseField("fim_valorinicial")
	@DataBaseFieldNotNull
	private Double valorInicial;

	@DataBaseField("fim_valorfinal")
	@DataBaseFieldNotNull
	private Double valorFinal;

	/**
	 * Boxed Double, so code that applies it must unbox it, which throws on null.
	 */
	@DataBaseField("fim_valoraplicar")
	@DataBaseFieldNotNull
	private Double valorAplicar;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public String getImposto() {
		return imposto;
	}

	public void setImposto(String imposto) {
		this.imposto = imposto;
	}

	public Double getValorInicial() {
		return valorInicial;
	}

	public void setValorInicial(Double valorInicial) {
		this.valorInicial = valorInicial;
	}

	public Double getValorFinal() {
		return valorFinal;
	}

	public void setValorFinal(Double valorFinal) {
		this.valorFinal = valorFinal;
	}

	public Double getValorAplicar() {
		return valorAplicar;
	}

	public void setValorAplicar(Double valorAplicar) {
		this.valorAplicar = valorAplicar;
	}

}
