/*
 * Carries one row of a price comparison between support labs: an exam with a collection material
 * and up to five numbered slots, each holding a lab's code, description, protocol, price and
 * deadline. The DAO in the same package fills only the dadosPreco map, using string keys spelled
 * like these fields (for example "valorApoio2" or "codigoApoio4") plus "codigoFilial", "id" and
 * "laboratorioExternoPadrao", which have no field here. All values are plain strings, so prices
 * and deadlines keep whatever text the database or the DAO defaults ("0.000" and "0") give them.
 */
package evtevex.laboratorio.relatorios.apoio.relatoriocomparativoprecolabapoio;

import java.util.HashMap;

public class ComparativoPrecoPorLabApoioVO {
	
	/**
	 * Exam and collection material together identify one entry; the DAO starts a new object
	 * whenever either of them changes between consecutive query rows.
	 */
	private String codigoExame;
	private String descricaoExame;
	private String codigoMaterialColeta;
	private String descricaoMaterialColeta;
	/**
	 * In the DAO's map the matching key is filled from the mco_abreviatura column.
	 */
	private String abreviaturaMaterialColeta;
	/**
	 * Price and deadline for slot 1; slots 2 to 5 repeat the pattern, and slot N belongs to the
	 * Nth lab in the DAO's lab list, so the same number means the same lab across all entries of
	 * one report.
	 */
	private String valorApoio1;
	private String prazoApoio1;
	private String valorApoio2;
	private String prazoApoio2;
	private String valorApoio3;
	private String prazoApoio3;
	private String valorApoio4;
	private String prazoApoio4;
	private String valorApoio5;
	private String prazoApoio5;
	/**
	 * Unnumbered lab code, description and protocol mirror the columns of a single query row
	 * (codigoApoio, descricaoApoio, protocoloApoio), before that row is assigned to a numbered
	 * slot.
	 */
	private String codigoApoio;
	private String descricaoApoio;
	private String protocoloApoio;
	
	/**
	 * Typed as Integer, while the DAO's map keeps its "id" key as the text "0".
	 */
	private Integer id;
	/**
	 * Identity of the lab occupying each numbered slot; the DAO copies the same lab into the same
	 * slot of every entry, and slots beyond the number of labs found stay unset.
	 */
	private String codigoApoio1;
	private String descricaoApoio1;
	private String protocoloApoio1;
	private String codigoApoio2;
	private String descricaoApoio2;
	private String protocoloApoio2;
	private String codigoApoio3;
	private String descricaoApoio3;
	private String protocoloApoio3;
	private String codigoApoio4;
	private String descricaoApoio4;
	private String protocoloApoio4;
	private String codigoApoio5;
	private String descricaoApoio5;
	private String protocoloApoio5;
	
	/**
	 * Map that carries an entry's data in the DAO; it starts null, so setDadosPreco must be given
	 * a map before getDadosPreco().put is called, which is why the DAO sets a new HashMap right
	 * after each construction.
	 */
	private HashMap<String, String> dadosPreco;
	
	public String getCodigoExame() {
		return codigoExame;
	}
	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}
	public String getDescricaoExame() {
		return descricaoExame;
	}
	public void setDescricaoExame(String descricaoExame) {
		this.descricaoExame = descricaoExame;
	}
	public String getCodigoMaterialColeta() {
		return codigoMaterialColeta;
	}
	public void setCodigoMaterialColeta(String codigoMaterialColeta) {
		this.codigoMaterialColeta = codigoMaterialColeta;
	}
	public String getDescricaoMaterialColeta() {
		return descricaoMaterialColeta;
	}
	public void setDescricaoMaterialColeta(String descricaoMaterialColeta) {
		this.descricaoMaterialColeta = descricaoMaterialColeta;
	}
	public String getAbreviaturaMaterialColeta() {
		return abreviaturaMaterialColeta;
	}
	public void setAbreviaturaMaterialColeta(String abreviaturaMaterialColeta) {
		this.abreviaturaMaterialColeta = abreviaturaMaterialColeta;
	}
	public String getValorApoio1() {
		return valorApoio1;
	}
	public void setValorApoio1(String valorApoio1) {
		this.valorApoio1 = valorApoio1;
	}
	public String getPrazoApoio1() {
		return prazoApoio1;
	}
	public void setPrazoApoio1(String prazoApoio1) {
		this.prazoApoio1 = prazoApoio1;
	}
	public String getValorApoio2() {
		return valorApoio2;
	}
	public void setValorApoio2(String valorApoio2) {
		this.valorApoio2 = valorApoio2;
	}
	public String getPrazoApoio2() {
		return prazoApoio2;
	}
	public void setPrazoApoio2(String prazoApoio2) {
		this.prazoApoio2 = prazoApoio2;
	}
	public String getValorApoio3() {
		return valorApoio3;
	}
	public void setValorApoio3(String valorApoio3) {
		this.valorApoio3 = valorApoio3;
	}
	public String getPrazoApoio3() {
		return prazoApoio3;
	}
	public void setPrazoApoio3(String prazoApoio3) {
		this.prazoApoio3 = prazoApoio3;
	}
	public String getValorApoio4() {
		return valorApoio4;
	}
	public void setValorApoio4(String valorApoio4) {
		this.valorApoio4 = valorApoio4;
	}
	public String getPrazoApoio4() {
		return prazoApoio4;
	}
	public void setPrazoApoio4(String prazoApoio4) {
		this.prazoApoio4 = prazoApoio4;
	}
	public String getValorApoio5() {
		return valorApoio5;
	}
	public void setValorApoio5(String valorApoio5) {
		this.valorApoio5 = valorApoio5;
	}
	public String getPrazoApoio5() {
		return prazoApoio5;
	}
	public void setPrazoApoio5(String prazoApoio5) {
		this.prazoApoio5 = prazoApoio5;
	}
	public String getCodigoApoio() {
		return codigoApoio;
	}
	public void setCodigoApoio(String codigoApoio) {
		this.codigoApoio = codigoApoio;
	}
	public String getDescricaoApoio() {
		return descricaoApoio;
	}
	public void setDescricaoApoio(String descricaoApoio) {
		this.descricaoApoio = descricaoApoio;
	}
	public String getProtocoloApoio() {
		return protocoloApoio;
	}
	public void setProtocoloApoio(String protocoloApoio) {
		this.protocoloApoio = protocoloApoio;
	}
	/**
	 * Returns the field's own map, so puts through this getter change the entry even after it has
	 * been added to the result list.
	 */
	public HashMap<String, String> getDadosPreco() {
		return dadosPreco;
	}
	public void setDadosPreco(HashMap<String, String> dadosPreco) {
		this.dadosPreco = dadosPreco;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getCodigoApoio1() {
		return codigoApoio1;
	}
	public void setCodigoApoio1(String codigoApoio1) {
		this.codigoApoio1 = codigoApoio1;
	}
	public String getDescricaoApoio1() {
		return descricaoApoio1;
	}
	public void setDescricaoApoio1(String descricaoApoio1) {
		this.descricaoApoio1 = descricaoApoio1;
	}
	public String getProtocoloApoio1() {
		return protocoloApoio1;
	}
	public void setProtocoloApoio1(String protocoloApoio1) {
		this.protocoloApoio1 = protocoloApoio1;
	}
	public String getCodigoApoio2() {
		return codigoApoio2;
	}
	public void setCodigoApoio2(String codigoApoio2) {
		this.codigoApoio2 = codigoApoio2;
	}
	public String getDescricaoApoio2() {
		return descricaoApoio2;
	}
	public void setDescricaoApoio2(String descricaoApoio2) {
		this.descricaoApoio2 = descricaoApoio2;
	}
	public String getProtocoloApoio2() {
		return protocoloApoio2;
	}
	public void setProtocoloApoio2(String protocoloApoio2) {
		this.protocoloApoio2 = protocoloApoio2;
	}
	public String getCodigoApoio3() {
		return codigoApoio3;
	}
	public void setCodigoApoio3(String codigoApoio3) {
		this.codigoApoio3 = codigoApoio3;
	}
	public String getDescricaoApoio3() {
		return descricaoApoio3;
	}
	public void setDescricaoApoio3(String descricaoApoio3) {
		this.descricaoApoio3 = descricaoApoio3;
	}
	public String getProtocoloApoio3() {
		return protocoloApoio3;
	}
	public void setProtocoloApoio3(String protocoloApoio3) {
		this.protocoloApoio3 = protocoloApoio3;
	}
	public String getCodigoApoio4() {
		return codigoApoio4;
	}
	public void setCodigoApoio4(String codigoApoio4) {
		this.codigoApoio4 = codigoApoio4;
	}
	public String getDescricaoApoio4() {
		return descricaoApoio4;
	}
	public void setDescricaoApoio4(String descricaoApoio4) {
		this.descricaoApoio4 = descricaoApoio4;
	}
	public String getProtocoloApoio4() {
		return protocoloApoio4;
	}
	public void setProtocoloApoio4(String protocoloApoio4) {
		this.protocoloApoio4 = protocoloApoio4;
	}
	public String getCodigoApoio5() {
		return codigoApoio5;
	}
	public void setCodigoApoio5(String codigoApoio5) {
		this.codigoApoio5 = codigoApoio5;
	}
	public String getDescricaoApoio5() {
		return descricaoApoio5;
	}
	public void setDescricaoApoio5(String descricaoApoio5) {
		this.descricaoApoio5 = descricaoApoio5;
	}
	public String getProtocoloApoio5() {
		return protocoloApoio5;
	}
	public void setProtocoloApoio5(String protocoloApoio5) {
		this.protocoloApoio5 = protocoloApoio5;
	}
	
}
