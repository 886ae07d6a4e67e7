/*
 * Defines the BA 200 instrument's screen by supplying the tab panels and fixed option answers that
 * the inherited interfacing code asks for. The Não Enviados and Pendentes getters reuse an
 * existing panel or return a fresh default one. The Prontos getter builds its panel once and
 * stores it. On each call it disables that panel's result-available button and sets back the exams
 * the panel already listed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ba200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class BA200 extends AbstractInterfaceamento {

	protected static final String BA_200 = "BA 200";

	public BA200(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// The new default panel is not assigned to the field here, so each call made while the
		// field is null creates another panel.
		if (examesNaoEnviados != null) {
			return examesNaoEnviados;
		}
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes != null) {
			return examesPendentes;
		}
		return new AbaDefaultPendentes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		int index;
		@SuppressWarnings("rawtypes")
		ArrayList exames = null;
		if (examesProntos != null) {
			// The existing exams are read before the button change below and are then set again,
			// so reusing the panel keeps its list.
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		} else {
			// On first build, four columns are added with false right after the Exame column.
			// Quanti and R.Quanti show the resultado_quantitativo and repeticao_quantitativo
			// values that RecordParser fills.
			examesProntos = new AbaDefaultProntos(parent, this);
			index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
			examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
			examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
			// The Exame position is read again so that the four forced widths of 50 land on the
			// columns just inserted.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
		}
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	public String getName() {
		return BA_200;
	}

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
