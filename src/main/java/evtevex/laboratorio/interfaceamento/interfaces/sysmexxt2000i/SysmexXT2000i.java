/*
 * Swing front end for the analyzer that sets the tabs and behaviour switches read by
 * AbstractInterfaceamento. The pending and ready tabs have their result-available button turned
 * off. The ready tab gets WBC, RBC and PLT columns just after "Exame", bound to the leucocitos,
 * hemacias and plaquetas keys that RecordParser stores.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexXT2000i extends AbstractInterfaceamento{

	public SysmexXT2000i(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}


	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

		// inserindo novas colunas para este padrão
		int index = aba.getColIndice("Exame");
		// Each new column goes right after the previous one, so the order after Exame is WBC, RBC,
		// PLT.
		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);
		
		// Widths are set again from Exame: the three new columns, then the two columns that follow
		// PLT, at 20 pixels each.
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 65); // WBC
		index++;
		aba.forceColSize(index, 65); // RBC
		index++;
		aba.forceColSize(index, 55); // PLT
		index++;
		aba.forceColSize(index, 20);
		index++;
		aba.forceColSize(index, 20);
		
		aba.setBotaoResultadoDisponivel(false);
		
		return aba;
	}

	@Override
	public String getName() {
		return "Sysmex XT2000i";
	}

	/**
	 * Sending is automatic, the equipment counts as a cell counter, there is no send counter and
	 * flags are shown.
	 */
	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean isContadorCelula() {
		return true;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

	@Override
	public boolean mostraFlags() {
		return true;
	}
}
