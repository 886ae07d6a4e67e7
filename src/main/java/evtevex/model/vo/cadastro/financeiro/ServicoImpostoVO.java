/*
 * Represents one row of servicoimposto, tagged with filial, servico and imposto as the key. It has
 * three optional Double values: valorInicial, valorFinal and valorAplicar. The fields have package
 * access rather than private, so other classes in this package can read and write them directly,
 * without the setters.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("servicoimposto")
public class ServicoImpostoVO extends 	AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	FilialVO filial;
	
	@DataBaseField("svc_codigo")	
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	ServicoVO servico;
	
	/**
	 * Imposto is a String key part, so one servico under a filial can hold one row for each
	 * distinct imposto value.
	 */
	@DataBaseField("sim_imposto")
	@DataBasePrimaryKey @DataBaseFieldNotNull
	String imposto;
	
	/**
	 * No order between valorInicial and valorFinal is checked here, and any of the three values
	 * may be null.
	 */
	@DataBaseField("sim_valorinicial")
	Double valorInicial;
	
	@DataBaseField("sim_valorfinal")
	Double valorFinal;
	
	@DataBaseField("sim_valoraplicar")
	Double valorAplicar;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ServicoVO getServico() {
		return servico;
	}

	public void setServico(ServicoVO servico) {
		this.servico = servico;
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
