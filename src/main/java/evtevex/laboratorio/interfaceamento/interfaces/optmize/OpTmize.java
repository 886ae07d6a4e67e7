/*
 * Sets up the opTmize analyzer screen on AbstractInterfaceamento with the default unsent, pending,
 * ready and exception tabs. The ready tab adds WBC, RBC and PLT columns after the exam column, and
 * its repeat and result buttons are turned off. It loads the device logo from the classpath. It
 * turns automatic sending and the cell counter on, and the send counter and exception exam search
 * off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.optmize;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class OpTmize extends AbstractInterfaceamento {
	
	public OpTmize(JFrame parent) {
		super(parent);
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
		
		// The three columns are inserted right after "Exame"; if that column is at index 2, they
		// go to 3, 4 and 5.
		int index = aba.getColIndice("Exame");
		
		aba.addColVisivel(++index, "WBC", "leucocitos", true);
		aba.addColVisivel(++index, "RBC", "hemacias", true);
		aba.addColVisivel(++index, "PLT", "plaquetas", true);
		
		// The index is read again so that the same three positions get a fixed width of 50.
		index = aba.getColIndice("Exame");
		
		aba.forceColSize(++index, 50);
		aba.forceColSize(++index, 50);
		aba.forceColSize(++index, 50);
		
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
			return new ImageIcon(OpTmize.class.getResource(new StringBuilder("imagens/").append("logo_t660.gif").toString()));
		} catch (Exception ex) {
			novaMensagem("Erro ao carregar logotipo", 1, 5000);
			return null;
		}
	}
	
	@Override
	public String getName() {
		return "Coulter opTmize";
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
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

}
