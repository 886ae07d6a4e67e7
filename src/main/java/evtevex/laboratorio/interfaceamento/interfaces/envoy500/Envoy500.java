package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Envoy500 extends AbstractInterfaceamento{
	
	public Envoy500(JFrame parent) {
		super(parent);
	}

	/**
	 * Built once; adds a "Rack" column right after "Exame", bound to rack_position, which
	 * ThreadEnvio fills in.
	 */
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (this.examesNaoEnviados == null){
			examesNaoEnviados = new AbaExamesNaoEnviadosRack(this.parent, this);
			int index = 0;
			index = examesNaoEnviados.getColIndice("Exame");
			examesNaoEnviados.addColVisivel(index + 1, "Rack", "rack_position", false);
		}
		return this.examesNaoEnviados;
	}
	
	public PanelAbaAbstrata getAbaPendentes() {
		// Exams sent from this tab always go out with flag "N".
		if (this.examesPendentes == null)
				this.examesPendentes  = new AbaDefaultPendentes(this.parent, this){
					@Override
					public void transmiteExames(int row, String exames) {
						transmiteExames(row, "N", exames);
					}
		};						
		((AbaDefaultPendentes)this.examesPendentes).setBotaoResultadoDisponivel(true);//habilita o botão de resultado
		return this.examesPendentes;
	}
	
	public PanelAbaAbstrata getAbaProntos() {
		if (this.examesProntos  == null){
			this.examesProntos  = new AbaDefaultProntos(this.parent, this);
			int index = 0;
			index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(index + 1, "Res.Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(index + 2, "Rep.Quanti", "repeticao_quantitativo", false);
			// The index is read again after the two columns are inserted after "Exame"; both get a
			// fixed width of 70.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(index + 1, 70);
			examesProntos.forceColSize(index + 2, 70);
			((AbaDefaultProntos)this.examesProntos).setBotaoResultadoDisponivel(false);
		}
		return this.examesProntos;
	}
	
	public AbaExcecoes getAbaExcecoes() {
		// Unlike the other tabs, a new exceptions tab is created on every call.
		return new AbaExcecoes(this.parent, this);
	}
	
	public ImageIcon getLogoEquipamento() {
		return null;
	}
	
	public String getName() {
		return "Envoy 500";
	}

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

	@Override
	public boolean isAutoImportador() {
		return true;
	}
}
