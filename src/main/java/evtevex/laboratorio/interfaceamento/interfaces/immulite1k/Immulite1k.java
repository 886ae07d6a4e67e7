package evtevex.laboratorio.interfaceamento.interfaces.immulite1k;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Interfaceamento do Immulite 1000 (DPC).
 * Heranca eh feita da AbstractASTMInterfaceamento.
 * As telas das abas funcionam de maneira padrao.
 */
public class Immulite1k extends AbstractASTMInterfaceamento {

	/**
	 * Construtor padrao do interfaceamento.
	 */
	public Immulite1k(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {

		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {

		return new AbaDefaultPendentes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {

		PanelAbaAbstrata aba = new AbaDefaultProntos(parent, this);
		// The two new columns go right after "Exame": Res.Quanti at Exame+1, then Rep.Quanti at
		// Exame+2, so Res.Quanti stays to the left.
		int index = aba.getColIndice("Exame");

		index++;
		aba.addColVisivel(index, "Res.Quanti", "resultado_quantitativo", false);
		index++;
		aba.addColVisivel(index, "Rep.Quanti", "repeticao_quantitativo", false);

		// The index is read again so forceColSize targets the two inserted columns, counting from
		// the same base.
		index = aba.getColIndice("Exame");

		index++;
		aba.forceColSize(index, 70); // Res. Quanti.
		index++;
		aba.forceColSize(index, 70); // Rep. Quanti.

		return aba;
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

		return "Immulite 1000";
	}

  public void enviarPrimeiroExame() {

    // This always transmits row 0 of the pending list, whatever row is selected.
    examesNaoEnviados.transmiteLinha(0, 1001001002L);
  }

  @Override
  public boolean isAutoEnvio() {

    // Requisitions are only sent when the user asks, never automatically.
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

	/**
	 * Retorna a condicao que indica se o equipamento possui ou nao uma pesquisa de exames
	 * com excecao ou diretamente na aba de Exames Prontos.
	 */
	@Override
	public boolean isPesquisaExamesComExcecao() {

		return false;
	}

} // Final da classe Immulite1k.
