/*
 * Holds the print settings of one exam group: a name fixed by the constructor, plus a grid model,
 * label layout, print type and label count that are set afterwards through setters.
 */
package evtevex.laboratorio.util.impressao.exame;

import evtevex.util.ModeloGridTable;

public class DadosGrupoExame {	

	private String grupo = null;
	private ModeloGridTable modelo = null;	
	private String layoutEtiqueta = null;
	private String tipoImpressao = null;
	/**
	 * Starts at one label; setQtdeEtiquetas stores any int, zero or negative included, without a
	 * check.
	 */
	private int qtdeEtiquetas = 1;
	
	public DadosGrupoExame(String grupo) {
		super();
		this.grupo = grupo;
	}
	
	public void setModelo(ModeloGridTable modelo) {
		this.modelo = modelo;
	}
	
	public void setLayoutEtiqueta(String layoutEtiqueta) {
		this.layoutEtiqueta = layoutEtiqueta;
	}
	
	public ModeloGridTable getModelo() {
		return modelo;
	}
	
	public String getLayoutEtiqueta() {
		return layoutEtiqueta;
	}

	public void setTipoImpressao(String tipoImpressao) {
		this.tipoImpressao = tipoImpressao;
	}

	public String getTipoImpressao() {
		return tipoImpressao;
	}
	
	public int getQtdeEtiquetas() {
		return qtdeEtiquetas;
	}
	
	public void setQtdeEtiquetas(int qtde) {
		this.qtdeEtiquetas = qtde;		
	}
	
}
