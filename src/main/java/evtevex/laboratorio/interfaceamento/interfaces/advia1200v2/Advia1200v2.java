/*
 * Equipment interface named "Advia 1200": it supplies its tabs and fixed capability flags. The
 * constructor loads InterfaceConfiguracao from the selected tab's port variables, and its
 * recarregar_pendencias flag decides whether the pending tab reloads when first built. The
 * pending, ready and not-sent tabs are built once on first request and cached, while the
 * exceptions tab is built anew on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Advia1200v2 extends AbstractInterfaceamento {
	private AbaDefaultPendentes abaPendentes = null;
	private AbaProntos abaProntos = null;

	/**
	 * The initializer's instance is replaced in the constructor; transient keeps it out of
	 * serialization.
	 */
	private transient InterfaceConfiguracao interConfiguracaoAdvia = new InterfaceConfiguracao();
	

	public Advia1200v2(JFrame parent) {
		super(parent);		
		this.interConfiguracaoAdvia = new InterfaceConfiguracao();
		// Needs super(parent) to have set a selected tab with a port configuration; settings are
		// read only here, so later port changes are not picked up.
		this.interConfiguracaoAdvia.setXmlVariaveis(super.getSelectedTab().getConfiguracaoPortaSelecionada().getVariaveisConfiguracao());		
	}
	
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}
	

	
	@Override
	public PanelAbaAbstrata getAbaPendentes() {

		if (abaPendentes == null) {
			abaPendentes = new AbaDefaultPendentes(parent, this);
			abaPendentes.setBotaoResultadoDisponivel(false);
			
			// The reload runs only when the tab is first created, never on later calls.
			if (interConfiguracaoAdvia != null && interConfiguracaoAdvia.isRecarregarPendencias()) {	
				abaPendentes.reloadExames();
			}
		}
		
		return abaPendentes;
	}
	
	@Override
	public boolean mostraFlags() {
		return true;
	}	

	@Override
	public PanelAbaAbstrata getAbaProntos() {

		if (abaProntos == null) {
			abaProntos = new AbaProntos(this.parent, this);

			int index = abaProntos.getColIndice("Exame");
			// Two columns go right after Exame: with Exame at 5, Quanti lands at 6 and R.Quant at
			// 7.
			abaProntos.addColVisivel(index+1, "Quanti", "resultado_quantitativo", false);
			abaProntos.addColVisivel(index+2, "R.Quant ", "repeticao_quantitativo", false);
			index = abaProntos.getColIndice("Exame");
			// Both new columns are fixed at width 65; Exame's index is unchanged since the inserts
			// follow it.
			abaProntos.forceColSize(index+1, 65);
			abaProntos.forceColSize(index+2, 65);

			abaProntos.setBotaoResultadoDisponivel(false);
		}

		return abaProntos;
	}


	@Override
	public AbaExcecoes getAbaExcecoes() {		
		// Unlike the other tabs, no instance is cached here.
		return new AbaExcecoes(this.parent,this);
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}	

	@Override
	public String getName() {
		return "Advia 1200";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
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
		return true;
	}
}
