/*
 * Sets up the ETI-Max 3000 screen on top of the shared ASTM interfacing base. Each tab getter
 * builds a new panel bound to the parent frame and this object, so no panel is reused between
 * calls. The pending and ready tabs hide the result-available button, and the ready tab gains four
 * result columns after "Exame". The four boolean options all return false. The logo loader reports
 * a load failure as a message instead of throwing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.etimax3000;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class EtiMax3000 extends AbstractASTMInterfaceamento {
	public EtiMax3000(JFrame parent){
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados(){
		return new AbaDefaultNaoEnviados(parent, this);
	}
	@Override
	public PanelAbaAbstrata getAbaPendentes(){
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos(){
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

		// Coloca mais campos visiveis
		int index = aba.getColIndice("Exame");
		// Pre-increment puts the first new column right after "Exame"; if "Exame" sits at 3, the
		// four columns land at 4, 5, 6 and 7.
		aba.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		aba.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		// Inserting after "Exame" leaves its position unchanged, so reading it again makes the
		// widths below hit the same four columns in insertion order.
		index = aba.getColIndice("Exame");
		aba.forceColSize(++index, 65);
		aba.forceColSize(++index, 65);
		aba.forceColSize(++index, 55);
		aba.forceColSize(++index, 62);
		
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}
	public AbaExcecoes getAbaExcecoes(){
		return new AbaExcecoes(parent, this);
	}
	protected ImageIcon getLogoEquipamento(){
		try {
			return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_etimax3000.gif", getClass());
		} catch (Exception ex) {
			novaMensagem("Erro ao carregar logotipo", 1, 5000);
		}
		// Reached only when loading failed, so callers get null and no icon.
		return null;
	}
	@Override
	public String getName(){
		return "ETI-Max 3000";
	}
	public boolean isAutoEnvio(){
		return false;
	}
	public boolean isContadorEnvio(){
		return false;
	}
	public boolean isContadorCelula() {
		return false;
	}

	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
