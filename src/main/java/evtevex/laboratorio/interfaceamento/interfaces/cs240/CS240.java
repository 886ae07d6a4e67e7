package evtevex.laboratorio.interfaceamento.interfaces.cs240;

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
 * Classe que representa o equipamento físico de interfaceamento.
 */
public class CS240 extends AbstractASTMInterfaceamento {

	public CS240(JFrame parent) {
		super(parent);
	}

	@Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
		if ( examesNaoEnviados == null )
			examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
		return examesNaoEnviados;
	}

	/**
	 * Procedimento que retorna o objeto painel da aba de Exames Pendentes.
	 */
	@Override
    public PanelAbaAbstrata getAbaPendentes() {
		// The panel is created once, but the result button is switched off on every call.
		if ( examesPendentes == null )
			examesPendentes = new AbaDefaultPendentes(this.parent, this);
		((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	/**
	 * Procedimento que retorna o objeto painel da aba de Exames Prontos.
	 */
	@Override
    public PanelAbaAbstrata getAbaProntos() {
		// The panel is rebuilt on every call, so the exams of the previous panel are kept here and
		// put back at the end.
		ArrayList exames = null;
		if ( examesProntos != null )
		     exames = ((AbaDefaultProntos)examesProntos).getExames();
		examesProntos = new AbaDefaultProntos(this.parent, this);

		// The four result columns go right after "Exame"; if "Exame" is at index 2 they land at 3,
		// 4, 5 and 6.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

		// The index is read again from "Exame" so the 50-pixel widths hit the same four columns
		// just inserted.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index,50);
		examesProntos.forceColSize(++index,50);
		examesProntos.forceColSize(++index,50);
		examesProntos.forceColSize(++index,50);

		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);

		return examesProntos;
	}

    /**
     * Procedimento que retorna o objeto gerenciador da aba de exceções.
     */
    @Override
    public AbaExcecoes getAbaExcecoes()
    {
        // A new exceptions panel is returned on each call; it is not kept like the other tabs.
        return new AbaExcecoes(this.parent, this);
    }

    /**
     * Este equipamento não possui imagem.
     */
    public ImageIcon getLogoEquipamento() {
    	return null;
    }

    @Override
	public String getName() {
		// Same text as the factory's getNomeInterfaceamento.
		return "CS 240";
	}

	/**
	 * Indica se distribui resultados automaticamente de acordo com uma ordem para requisições solicitadas.
	 * @return boolean
	 */
    @Override
	public boolean isAutoEnvio()
    {
		return true;
	}

	@Override
	public boolean isContadorEnvio()
    {
		return false;
	}

	@Override
	public boolean isContadorCelula()
    {
		return false;
	}

	/**
	 * Indica se pesquisa apenas exames com exceção ou todos.
	 * @return boolean
	 */
    @Override
	public boolean isPesquisaExamesComExcecao()
    {
		return false;
	}

}
