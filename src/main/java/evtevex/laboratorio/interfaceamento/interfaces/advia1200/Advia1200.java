/*
 * An equipment interface that builds its ready, pending and not-sent tabs lazily and caches them,
 * while the exceptions tab is new on every call. The constructor loads its own
 * InterfaceConfiguracao from the selected tab's port configuration XML. The recarregar_pendencias
 * option then decides whether the pending tab reloads exams when first created. The capability
 * methods return fixed values: flags are shown and exception search is on, while automatic sending
 * and both counters are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Advia1200 extends AbstractInterfaceamento{

	private AbaDefaultNaoEnviados abaNaoEnviados = null;
	private AbaDefaultPendentes abaPendentes = null;
	private AbaProntos abaProntos = null;
	private InterfaceConfiguracao interConfiguracaoAdvia = new InterfaceConfiguracao();

	public Advia1200(JFrame parent) {
		super(parent);
		interConfiguracaoAdvia = new InterfaceConfiguracao();
		interConfiguracaoAdvia.setXmlVariaveis(getSelectedTab().getConfiguracaoPortaSelecionada().getVariaveisConfiguracao());
	}
	
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if(examesNaoEnviados == null){
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}	
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (abaPendentes == null) {			
			abaPendentes = new AbaDefaultPendentes(parent, this);
			abaPendentes.setBotaoResultadoDisponivel(false);
			// Exams are reloaded only once, when the tab is first built and the option is set.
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
	public PanelAbaAbstrata getAbaProntos(){
		if (abaProntos == null) {
			abaProntos = new AbaProntos(parent, this);
			// Inserts Quanti and then R.Quant right after Exame; index is read again so both
			// widths are forced to 65 on those same two columns.
			int index = abaProntos.getColIndice("Exame");
			abaProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			abaProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

			index = abaProntos.getColIndice("Exame");
			abaProntos.forceColSize(++index, 65);
			abaProntos.forceColSize(++index, 65);

			// The result-available button is turned off in both the ready tab and the pending tab.
			abaProntos.setBotaoResultadoDisponivel(false);
		}
		return abaProntos;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		// Not cached: each call builds a new tab.
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		// No logo is supplied for this equipment.
		return null;
	}
	
	@Override
	public String getName() {
		return "Siemens Advia 1200";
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
