package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * @cond Esta classe deve ser a implementação da classe abstrata <a href="../AbstractInterfaceamento.html">AbstractInterfaceamento</a> de acordo com
 * a interface onde foi estabelecido o interfaceamento
 * @endcond
 */

public class XevoTqAbsolute extends AbstractInterfaceamento {
	
	/**
	 * Returned by getName. It is the same text as the factory's interface name.
	 */
	protected static final String XEVO_TQ_ABSOLUTE = "Xevo TQ Absolute";	
	
	public XevoTqAbsolute(JFrame parent) {
		super(parent);
	}
	
	/**
	 * Sobrescreve o método para selecionar a interface referente a aba de exames não enviados.
	 */
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {		
		// Each call builds a new tab while the field is null, because nothing here assigns it.
		if (this.examesNaoEnviados == null) {
			return new AbaNaoEnviados(parent, this);
		} else {
			return this.examesNaoEnviados;
		}
	}
		
	/**
	 * Seleciona a interface referente a aba de exames que aguardam resultados.
	 */
	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (this.examesPendentes == null) {
			return new AbaPendente(parent, this);
		} else {
			return this.examesPendentes;
		}
	}

	/**
	 * Seleciona a interface referente a aba de exames que já possuem resultados
	 */
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		if (this.examesProntos == null) {
			AbaProntos aba = new AbaProntos(parent, this);			
			
			// Four columns are inserted right after "Exame", in the order Quali, R.Quali, Quanti,
			// R.Quanti.
			int index = aba.getColIndice("Exame");
			index++;
			
			aba.addColVisivel(index++, "Quali", "resultado_qualitativo", false);
			aba.addColVisivel(index++, "R.Quali", "repeticao_qualitativo", false);
			aba.addColVisivel(index++, "Quanti", "resultado_quantitativo", false);
			aba.addColVisivel(index++, "R.Quanti", "repeticao_quantitativo", false);
			
			// Recomputed from "Exame" so that the 50-pixel widths land on those same four new
			// columns.
			index = aba.getColIndice("Exame");		
			index++;
			aba.forceColSize(index++, 50);
			aba.forceColSize(index++, 50);
			aba.forceColSize(index++, 50);
			aba.forceColSize(index++, 50);
			
			// The result button is hidden on the ready tab.
			aba.setBotaoResultadoDisponivel(false);
			
			return aba;
		} else {
			return this.examesProntos;
		}
	}	
	
	/**
	 * Seleciona a interface referente a aba de Exceções.
	 */
	@Override
	public AbaExcecoes getAbaExcecoes() {
		// A new exceptions tab is built on every call.
		return new AbaExcecoes(parent, this);
	}

	/**
	 * Deve retornar o nome do equipamento
	 */
	@Override
	public String getName() {
		return XEVO_TQ_ABSOLUTE;
	}

	@Override
	public boolean isAutoEnvio() {
		// Requests are sent automatically.
		return true;
	}
	
	@Override
	public boolean isContadorEnvio() {
		return false;
	}
	
	@Override
	public boolean isContadorCelula() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}	
	
}
