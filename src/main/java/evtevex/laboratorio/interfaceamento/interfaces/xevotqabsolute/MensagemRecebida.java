/*
 * Plain mutable holder with one getter and one setter per field, from filCodigo, reqCodigo and
 * recCodigo through exames, pacNome, data, hora, rack, repeticao and material. It has no logic and
 * no constructor of its own, so every field stays null, or false for repeticao, until its setter
 * is called.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

import java.util.List;

public class MensagemRecebida {
	
	private String filCodigo;
	private String reqCodigo;
	private String recCodigo;
	/**
	 * setExames keeps the given list itself and getExames returns that same list, so changes made
	 * through either side are visible to the other.
	 */
	private List<String> exames;
	private String intCodigo;
	private String mcoCodigo;
	private String pacNome;
	private String pacSexo;
	private String data;
	private String hora;
	private String rack;
	/**
	 * Defaults to false, and only setRepeticao changes it.
	 */
	private boolean repeticao;
	private String material;
	
	public String getFilCodigo() {
		return filCodigo;
	}
	public void setFilCodigo(String filCodigo) {
		this.filCodigo = filCodigo;
	}
	public String getReqCodigo() {
		return reqCodigo;
	}
	public void setReqCodigo(String reqCodigo) {
		this.reqCodigo = reqCodigo;
	}
	public String getRecCodigo() {
		return recCodigo;
	}
	public void setRecCodigo(String recCodigo) {
		this.recCodigo = recCodigo;
	}
	public List<String> getExames() {
		return exames;
	}
	public void setExames(List<String> exames) {
		this.exames = exames;
	}
	public String getIntCodigo() {
		return intCodigo;
	}
	public void setIntCodigo(String intCodigo) {
		this.intCodigo = intCodigo;
	}
	public String getMcoCodigo() {
		return mcoCodigo;
	}
	public void setMcoCodigo(String mcoCodigo) {
		this.mcoCodigo = mcoCodigo;
	}
	public String getPacNome() {
		return pacNome;
	}
	public void setPacNome(String pacNome) {
		this.pacNome = pacNome;
	}
	public String getPacSexo() {
		return pacSexo;
	}
	public void setPacSexo(String pacSexo) {
		this.pacSexo = pacSexo;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public String getRack() {
		return rack;
	}
	public void setRack(String rack) {
		this.rack = rack;
	}
	public boolean isRepeticao() {
		return repeticao;
	}
	public void setRepeticao(boolean repeticao) {
		this.repeticao = repeticao;
	}
	public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	
	
	
}
