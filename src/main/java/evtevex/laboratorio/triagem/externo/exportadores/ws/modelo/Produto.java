/*
 * Mutable holder for the food-sample data of one request. It is a no-argument bean whose fields
 * are each read and written through a plain getter/setter pair, with no checks, conversion or
 * defaulting. Text, dates and numbers sit side by side, and any field never set keeps the Java
 * default.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

import java.util.Date;

/**
 * Dados do produto (amostra de alimento) de uma requisição de filial de análise de alimentos.
 */
public class Produto {

	/**
	 * Text fields start as null. Nothing here trims them, bounds their length or rejects empty
	 * values, so the getter returns exactly what the setter received.
	 */
	private String descricao;
	private String area;
	private String marca;
	/**
	 * Manufacturing and expiry dates are kept as text, in whatever format the caller supplies. By
	 * contrast, dataColeta and dataRecebimento are Date objects.
	 */
	private String dataFabricacao;
	private String dataValidade;
	private String lote;
	private String registro;
	private String documento;
	private String lacre;
	private String lacreContraprova;
	private String lacreContraprovaEmpresa;
	private String solicitacao;
	private String localColeta;
	/**
	 * A Date holds a full instant, yet the collection time also has its own text field,
	 * horaColeta. The two are stored independently, so nothing keeps them consistent.
	 */
	private Date dataColeta;
	private Date dataRecebimento;
	private String horaColeta;
	private String horaRecebimento;
	/**
	 * Temperatures are text, so the unit and decimal separator are whatever the caller wrote. No
	 * numeric parsing happens in this class.
	 */
	private String temperaturaColeta;
	private String temperaturaRecebimento;
	private String partida;
	/**
	 * As a primitive int, an unset value reads as 0, so a code of 0 can't be told apart from one
	 * that was never informed.
	 */
	private int codigoEmbalagem;
	/**
	 * The same primitive default applies here: qtAmostras and anoPRP read 0, and qtUnidade reads
	 * 0.0, until set.
	 */
	private int qtAmostras;
	/**
	 * The quantity is a double, so a value such as 0.1 is stored in binary floating point and may
	 * not print back exactly as typed.
	 */
	private double qtUnidade;
	/**
	 * This unit code pairs with qtUnidade, but the two are set separately and nothing ties one to
	 * the other.
	 */
	private String codigoUnidade;
	private String tipoRecebimento;
	private String sanitarias;
	private String condicoes;
	private String procedimento;
	/**
	 * The PRP group of fields runs from here to volumeAbatePRP. Only anoPRP is numeric; the rest
	 * are text.
	 */
	private int anoPRP;
	private String cicloPRP;
	private String amostraPRP;
	private String amostraSupervisaoPRP;
	private String horaTurnoPRP;
	private String turnoPRP;
	private String linhaPRP;
	private String volumeAbatePRP;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getDataFabricacao() {
		return dataFabricacao;
	}

	public void setDataFabricacao(String dataFabricacao) {
		this.dataFabricacao = dataFabricacao;
	}

	public String getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(String dataValidade) {
		this.dataValidade = dataValidade;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public String getRegistro() {
		return registro;
	}

	public void setRegistro(String registro) {
		this.registro = registro;
	}

	public String getDocumento() {
		return documento;
	}

	public void setDocumento(String documento) {
		this.documento = documento;
	}

	public String getLacre() {
		return lacre;
	}

	public void setLacre(String lacre) {
		this.lacre = lacre;
	}

	public String getLacreContraprova() {
		return lacreContraprova;
	}

	public void setLacreContraprova(String lacreContraprova) {
		this.lacreContraprova = lacreContraprova;
	}

	public String getLacreContraprovaEmpresa() {
		return lacreContraprovaEmpresa;
	}

	public void setLacreContraprovaEmpresa(String lacreContraprovaEmpresa) {
		this.lacreContraprovaEmpresa = lacreContraprovaEmpresa;
	}

	public String getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(String solicitacao) {
		this.solicitacao = solicitacao;
	}

	public String getLocalColeta() {
		return localColeta;
	}

	public void setLocalColeta(String localColeta) {
		this.localColeta = localColeta;
	}

	public Date getDataColeta() {
		return dataColeta;
	}

	/**
	 * Stores the Date reference as given, without a copy. A caller who later mutates that Date
	 * also changes the value held here. The same holds for setDataRecebimento and for both
	 * getters.
	 */
	public void setDataColeta(Date dataColeta) {
		this.dataColeta = dataColeta;
	}

	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public String getHoraColeta() {
		return horaColeta;
	}

	public void setHoraColeta(String horaColeta) {
		this.horaColeta = horaColeta;
	}

	public String getHoraRecebimento() {
		return horaRecebimento;
	}

	public void setHoraRecebimento(String horaRecebimento) {
		this.horaRecebimento = horaRecebimento;
	}

	public String getTemperaturaColeta() {
		return temperaturaColeta;
	}

	public void setTemperaturaColeta(String temperaturaColeta) {
		this.temperaturaColeta = temperaturaColeta;
	}

	public String getTemperaturaRecebimento() {
		return temperaturaRecebimento;
	}

	public void setTemperaturaRecebimento(String temperaturaRecebimento) {
		this.temperaturaRecebimento = temperaturaRecebimento;
	}

	public String getPartida() {
		return partida;
	}

	public void setPartida(String partida) {
		this.partida = partida;
	}

	public int getCodigoEmbalagem() {
		return codigoEmbalagem;
	}

	public void setCodigoEmbalagem(int codigoEmbalagem) {
		this.codigoEmbalagem = codigoEmbalagem;
	}

	public int getQtAmostras() {
		return qtAmostras;
	}

	public void setQtAmostras(int qtAmostras) {
		this.qtAmostras = qtAmostras;
	}

	public double getQtUnidade() {
		return qtUnidade;
	}

	/**
	 * Accepts any double, including negative values, NaN and infinity, because no range check is
	 * made.
	 */
	public void setQtUnidade(double qtUnidade) {
		this.qtUnidade = qtUnidade;
	}

	public String getCodigoUnidade() {
		return codigoUnidade;
	}

	public void setCodigoUnidade(String codigoUnidade) {
		this.codigoUnidade = codigoUnidade;
	}

	public String getTipoRecebimento() {
		return tipoRecebimento;
	}

	public void setTipoRecebimento(String tipoRecebimento) {
		this.tipoRecebimento = tipoRecebimento;
	}

	public String getSanitarias() {
		return sanitarias;
	}

	public void setSanitarias(String sanitarias) {
		this.sanitarias = sanitarias;
	}

	public String getCondicoes() {
		return condicoes;
	}

	public void setCondicoes(String condicoes) {
		this.condicoes = condicoes;
	}

	public String getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(String procedimento) {
		this.procedimento = procedimento;
	}

	public int getAnoPRP() {
		return anoPRP;
	}

	public void setAnoPRP(int anoPRP) {
		this.anoPRP = anoPRP;
	}

	public String getCicloPRP() {
		return cicloPRP;
	}

	public void setCicloPRP(String cicloPRP) {
		this.cicloPRP = cicloPRP;
	}

	public String getAmostraPRP() {
		return amostraPRP;
	}

	public void setAmostraPRP(String amostraPRP) {
		this.amostraPRP = amostraPRP;
	}

	public String getAmostraSupervisaoPRP() {
		return amostraSupervisaoPRP;
	}

	public void setAmostraSupervisaoPRP(String amostraSupervisaoPRP) {
		this.amostraSupervisaoPRP = amostraSupervisaoPRP;
	}

	public String getHoraTurnoPRP() {
		return horaTurnoPRP;
	}

	public void setHoraTurnoPRP(String horaTurnoPRP) {
		this.horaTurnoPRP = horaTurnoPRP;
	}

	public String getTurnoPRP() {
		return turnoPRP;
	}

	public void setTurnoPRP(String turnoPRP) {
		this.turnoPRP = turnoPRP;
	}

	public String getLinhaPRP() {
		return linhaPRP;
	}

	public void setLinhaPRP(String linhaPRP) {
		this.linhaPRP = linhaPRP;
	}

	public String getVolumeAbatePRP() {
		return volumeAbatePRP;
	}

	public void setVolumeAbatePRP(String volumeAbatePRP) {
		this.volumeAbatePRP = volumeAbatePRP;
	}
}
