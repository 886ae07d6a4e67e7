/*
 * Maps the table filialimposto, where each row ties a branch and a tax name to a value band and an
 * amount to apply; all five columns are declared not null. No field carries @DataBasePrimaryKey,
 * so the bean declares no key of its own. Setters record their field names with addCampoAlterado,
 * and toVO copies all five fields into a FilialImpostoVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.FilialImpostoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("filialimposto")
public class FilialImpostoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField("fim_imposto")
	@DataBaseFieldNotNull
	private String imposto;
	
	/**
	 * Nothing in this bean checks that valorInicial is not above valorFinal, or that either is set
	 * before toVO runs.
	 */
	@DataBaseField("fim_valorinicial")
	@DataBaseFieldNotNull
	private Double valorInicial;
	
	@DataBaseField("fim_valorfinal")
	@DataBaseFieldNotNull
	private Double valorFinal;
	
	/**
	 * Not null is declared only by annotation; the setter stores null without complaint.
	 */
	@DataBaseField("fim_valoraplicar")
	@DataBaseFieldNotNull
	private Double valorAplicar;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public String getImposto() {
		return imposto;
	}

	public void setImposto(String imposto) {
		this.imposto = imposto;
		addCampoAlterado("imposto");
	}

	public Double getValorInicial() {
		return valorInicial;
	}

	public void setValorInicial(Double valorInicial) {
		this.valorInicial = valorInicial;
		addCampoAlterado("valorInicial");
	}

	public Double getValorFinal() {
		return valorFinal;
	}

	public void setValorFinal(Double valorFinal) {
		this.valorFinal = valorFinal;
		addCampoAlterado("valorFinal");
	}

	public Double getValorAplicar() {
		return valorAplicar;
	}

	public void setValorAplicar(Double valorAplicar) {
		this.valorAplicar = valorAplicar;
		addCampoAlterado("valorAplicar");
	}

	@Override
	public AbstractThreadBean toVO() {
		FilialImpostoVO fim = new FilialImpostoVO();
		fim.setFilial(filial);
		fim.setImposto(imposto);
		fim.setValorAplicar(valorAplicar);
		fim.setValorFinal(valorFinal);
		fim.setValorInicial(valorInicial);
		return fim;
	}
}
