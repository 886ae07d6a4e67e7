/*
 * Adapts the Abbott CD3200 cell counter to the shared interface framework by overriding capability
 * flags and supplying tab panels. Each getAba method builds a new panel bound to the parent frame
 * and this instance. The pending and ready tabs turn off the result button, and the ready tab also
 * turns off repetition and inserts WBC, RBC and PLT columns. getLogoEquipamento loads a classpath
 * image and reports failures through the inherited message method.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Interfaceamento para o contador celular CD3200 da Abbott.
 */
public class CD3200 extends AbstractInterfaceamento {

	public CD3200(JFrame parent) {
		super(parent);
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		return true;
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {

		AbaDefaultProntos aba = new AbaDefaultProntos(this.parent, this);

		// The three count columns go directly after Exame: if Exame is at 3, WBC lands at 4, RBC
		// at 5 and PLT at 6.
		int index = aba.getColIndice("Exame");

		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);
		
		// Resetting to the Exame position lets the width steps below reach the same three inserted
		// columns, each forced to 50.
		index = aba.getColIndice("Exame");
		
		index++;
		aba.forceColSize(index, 50);
		
		index++;
		aba.forceColSize(index, 50);

		index++;
		aba.forceColSize(index, 50);

		// desabilita a repeticao e resultado
		aba.setBotaoRepeticaoDisponivel(false);
		aba.setBotaoResultadoDisponivel(false);

		return aba;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		try {

			return ImagemUtils.criaImageIcon(
					"/evtevex/imagens/interfaceamento/logo_cd3200.gif", this
							.getClass());

		} catch (Exception ex) {
			// Any loading failure shows an error message and falls through to return null, so
			// callers must accept a missing logo.
			novaMensagem("Erro ao carregar logotipo", 1, 5000);
		}

		return null;
	}

	@Override
	public String getName() {
		return "Cell-Dyn 3200";
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

}
