/*
 * Connects the CB350i equipment to the interfacing framework by supplying its tabs and capability
 * flags. The not-sent and pending tabs are created once and cached in inherited fields. The ready
 * tab is rebuilt on every call, and the exceptions tab is new on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class CB350i extends AbstractInterfaceamento {

	public CB350i(JFrame parent) {
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this) {

				// Retransmite sempre com o modo "N".
				public void transmiteExames(int row, String exames) {
					// Passes the fixed mode "N" to the three-argument overload, so pending exams
					// are always retransmitted in that mode.
					transmiteExames(row, "N", exames);
				}

			};
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(true);
		return examesPendentes;
	}

	// Atualizando o cabeçalho de Abas Prontas para este interfaceamento.
	public PanelAbaAbstrata getAbaProntos() {
		// Keeps the rows of the previous ready tab so the rebuilt tab does not lose them; on the
		// first call the list stays null.
		ArrayList exames = null;
		if(examesProntos != null) {
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		}
		
		examesProntos = new AbaDefaultProntos(parent, this);
		int index = examesProntos.getColIndice("Exame");
		// The pre-increments put the two columns right after "Exame": if "Exame" is at 3, they go
		// to 4 and 5.
		examesProntos.addColVisivel(++index, "Res.Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "Rep.Quanti", "repeticao_quantitativo", false);
		
		// The index is read again because the increments above moved it; the two forced 70 widths
		// then hit the same two new columns.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index,70);
		examesProntos.forceColSize(++index,70);

		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}

	/**
	 * Each call builds a fresh exceptions tab; unlike the other tabs, nothing is cached.
	 */
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}

	public String getName() {
		return "Targa BT 3000 Plus";
	}

	public boolean isAutoEnvio() {
		return true;
	}

	public boolean isContadorEnvio() {
		return false;
	}

	public boolean isContadorCelula() {
		return false;
	}

	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

	public boolean isAutoImportador() {
		return true;
	}

}
