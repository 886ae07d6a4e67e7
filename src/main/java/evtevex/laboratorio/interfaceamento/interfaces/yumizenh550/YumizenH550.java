/*
 * Adapts the Yumizen H500 interface window's tabs and feature switches. The not-sent tab uses the
 * rack-aware list, and the pending tab has its result button turned off. The ready tab is rebuilt
 * on every request, with WBC, RBC and PLT columns and with its repetition and result buttons off.
 * The remaining methods return fixed switches that are read elsewhere.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh550;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaProntos;
import evtevex.laboratorio.interfaceamento.interfaces.yumizenh500.YumizenH500;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;

import java.util.ArrayList;

import javax.swing.JFrame;

public class YumizenH550 extends YumizenH500 {

	public YumizenH550(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Built at the first request and reused afterward.
		if (this.examesNaoEnviados == null) {
			this.examesNaoEnviados = new AbaExamesNaoEnviadosRack(this.parent, this, null);
		}

		return this.examesNaoEnviados;
	}
	
	@Override
	public PanelAbaAbstrata getAbaPendentes() {

		if (this.examesPendentes == null) {
			this.examesPendentes = new AbaDefaultPendentes(this.parent, this);
		}
		((AbaDefaultPendentes) this.examesPendentes).setBotaoResultadoDisponivel(false);

		return this.examesPendentes;
	}
	
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		
		// Each call replaces the ready tab and carries over the exam list of the previous one; the
		// first call passes null.
		ArrayList exames = null;
		if (this.examesProntos != null) {
			exames = ((AbaDefaultProntos) this.examesProntos).getExames();
		}
		
		this.examesProntos = new AbaProntos(parent, this);

		// The three columns go right after Exame. If Exame is at index 2, WBC, RBC and PLT take 3,
		// 4 and 5, the same indexes that are narrowed to 50 below.
		int index = this.examesProntos.getColIndice("Exame");
		this.examesProntos.addColVisivel(++index, "WBC", "leucocitos", true);
		this.examesProntos.addColVisivel(++index, "RBC", "hemacias", true);
		this.examesProntos.addColVisivel(++index, "PLT", "plaquetas", true);

		// diminuir tamanho da coluna dos parametros
		index = this.examesProntos.getColIndice("Exame");
		this.examesProntos.forceColSize(++index, 50);
		this.examesProntos.forceColSize(++index, 50);
		this.examesProntos.forceColSize(++index, 50);

		// nao pode ter acesso ao botao de repeticao
		((AbaDefaultProntos) this.examesProntos).setBotaoRepeticaoDisponivel(false);
		((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) this.examesProntos).setExames(exames);

		return this.examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		// A new exceptions tab is created on each call.
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "Yumizen H500";
	}
	
	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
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
	public boolean mostraFlags () {
		return true;
	}
}
