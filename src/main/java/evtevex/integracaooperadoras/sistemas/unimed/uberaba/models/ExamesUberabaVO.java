/*
 * Carries one exam's data for sending. codigoExame is sent as the TUSS code, and exaCodigo and
 * codigoMaterial choose what is printed and which log matches. data becomes the JSON date,
 * formatted to the second.
 */
package evtevex.integracaooperadoras.sistemas.unimed.uberaba.models;

import java.util.Date;

public class ExamesUberabaVO {
	
	private String codigoExame;
	private String exaCodigo;
	private String codigoMaterial;
	private String resultado;
	private Date data;
	
	public String getCodigoExame() {
		return codigoExame;
	}
	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}
	public String getExaCodigo() {
		return exaCodigo;
	}
	public void setExaCodigo(String exaCodigo) {
		this.exaCodigo = exaCodigo;
	}
	public String getCodigoMaterial() {
		return codigoMaterial;
	}
	public void setCodigoMaterial(String codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}
	public String getResultado() {
		return resultado;
	}
	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	
	
	
	
	
}
