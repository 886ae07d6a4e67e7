/*
 * Adapts the Abbott CD3500 cell counter to the shared interface framework through capability
 * flags, tab panels, a logo and a display name. Every getAba method creates a new panel tied to
 * the parent frame and this instance. The pending tab turns off the result button. The ready tab
 * turns off result and repetition and inserts WBC, RBC and PLT columns after Exame. mostraFlags
 * returns true, asking for flags to be shown with exam results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3500;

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
 * Interfaceamento para o contador celular CD3500 da Abbott.
 */
public class CD3500 extends AbstractInterfaceamento {

	public CD3500(JFrame parent) {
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

		// The count columns are inserted one after another past Exame: with Exame at 2, WBC goes
		// to 3, RBC to 4 and PLT to 5.
		int index = aba.getColIndice("Exame");

		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);
		
		// Reread the Exame position so the three width calls below target exactly the columns just
		// inserted, each fixed at 50.
		index = aba.getColIndice("Exame");
		
		index++;
		aba.forceColSize(index, 50);
		
		index++;
		aba.forceColSize(index, 50);

		index++;
		aba.forceColSize(index, 50);

		// desabilita a repeticao e resultado
		aba.setBotaoRepeticaoDisponivel(false);
		// The result button is turned off on both the pending and ready tabs.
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
					"/evtevex/imagens/interfaceamento/logo_cd3500.gif", this
							.getClass());

		} catch (Exception ex) {
			// On any exception the user sees an error message and the method returns null, so
			// callers must handle a missing logo.
			novaMensagem("Erro ao carregar logotipo", 1, 5000);
		}

		return null;
	}

	@Override
	public String getName() {
		return "Cell-Dyn 3500";
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
	
	/**
	 * Mostrar flags no resultado do exame
	 */
	@Override
	public boolean mostraFlags() {
		return true;
	}

}
