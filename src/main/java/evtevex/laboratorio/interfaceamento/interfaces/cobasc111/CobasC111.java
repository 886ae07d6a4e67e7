/*
 * Configures an ASTM-based instrument interface by supplying its tab panels and behaviour flags to
 * the inherited framework. The not-sent and pending tabs are built once and cached in inherited
 * fields. The ready tab is rebuilt on each call and keeps its previous exam list, while the
 * exceptions tab is new per call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasc111;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 *         Esta classe ficará responsável em informar todos os parâmetros do modulo evtevex.automacao, como
 *         capturar resultados, inserir quantidades de envios, etc.
 */
public class CobasC111 extends AbstractASTMInterfaceamento {

	public CobasC111(JFrame jFrame) {
		super(jFrame);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// The panel is created lazily, so later calls reuse the one held in the inherited field.
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// This stays null on the first call, so setExames then receives null.
		ArrayList exames = null;

		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}

		examesProntos = new AbaDefaultProntos(parent, this);

		// The four columns are inserted right after the "Exame" column through pre-increment; if
		// "Exame" is at 2, they land at 3, 4, 5 and 6.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

		// The index is re-read so that the widths, each fixed at 50, target the same four new
		// columns.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);

		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);

		return examesProntos;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}

	@Override
	public String getName() {
		return "Cobas C111";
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
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

}
