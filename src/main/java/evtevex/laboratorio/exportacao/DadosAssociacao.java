package evtevex.laboratorio.exportacao;

import org.tempuri.TCpoExa;
import org.tempuri.TMateri;
import org.tempuri.TMetodo;

/**
 * Links a method, a material and a TCpoExa to a Evtevex field name. Every member starts null and is
 * only filled through the setters.
 */
class DadosAssociacao
{
	TMetodo metodo;
	TMateri material;
	TCpoExa campoIDS;
	String campoEvtevex;
	
	public DadosAssociacao()
	{
		
	}

	public String getCampoEvtevex() {
		return campoEvtevex;
	}

	public void setCampoEvtevex(String campoEvtevex) {
		this.campoEvtevex = campoEvtevex;
	}

	public TMetodo getMetodo() {
		return metodo;
	}

	public void setMetodo(TMetodo metodo) {
		this.metodo = metodo;
	}

	public TMateri getMaterial() {
		return material;
	}

	public void setMaterial(TMateri material) {
		this.material = material;
	}

	public TCpoExa getCampoIDS() {
		return campoIDS;
	}

	public void setCampoIDS(TCpoExa campoIDS) {
		this.campoIDS = campoIDS;
	}
}
