/*
 * Holds the figures of one automatic check on a result: a mean with its upper and lower variation
 * bounds, the variation percentage as text, the field checked, the calculation type, a reason,
 * reference values, a result tag, a count and list of earlier results, and a method. Nothing here
 * computes a value: every field is filled by the seven-argument constructor or by setters. Besides
 * the accessors, addAnteriores appends to the list of earlier results and toString prints a subset
 * of the fields.
 */
package evtevex.laboratorio.resultados;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DadosConferenciaAutomatica {

	private BigDecimal media = null;
	/**
	 * The two bounds around the mean are stored as given, never derived from media and
	 * percentualVariacao here, so they stay null unless passed in or set.
	 */
	private  BigDecimal mediaAcrescimoPercentualVariacao = null;
	private  BigDecimal mediaSubtracaoPercentualVariacao = null;
	/**
	 * Kept as text rather than a number, so any arithmetic with it needs parsing by the caller.
	 */
	private String percentualVariacao = null;
	/**
	 * These three start as empty strings rather than null, so their getters return "" until set.
	 */
	private String tipoCalculo = "";
	private String campo = "";
	private String motivo = "";

	private String valoresNormais = null;
	private String tagResultado = null;
	/**
	 * Tracked separately from anteriores; neither addAnteriores nor any other method here keeps
	 * this count equal to the list size.
	 */
	private int qtdeResultadoAnterior = 0;
	/**
	 * Created empty with the object and never replaced, so addAnteriores and getAnteriores need no
	 * prior setup.
	 */
	private List<ResultadoAnterior> anteriores = new ArrayList<>();
	private String metodo = null;

	public DadosConferenciaAutomatica() {
		super();
	}

	/**
	 * Leaves motivo as "", tagResultado and metodo null, the count 0 and the list empty; the
	 * parameter tipoCalulo is stored in tipoCalculo.
	 */
	public DadosConferenciaAutomatica(BigDecimal media, BigDecimal mediaAcrescimoPercentualVariacao, BigDecimal mediaSubtracaoPercentualVariacao, String percentualVariacao, String campo, String tipoCalulo, String valoresNormais) {
		this.media = media;
		this.mediaAcrescimoPercentualVariacao = mediaAcrescimoPercentualVariacao;
		this.mediaSubtracaoPercentualVariacao = mediaSubtracaoPercentualVariacao;
		this.percentualVariacao = percentualVariacao;
		this.campo = campo;
		this.tipoCalculo = tipoCalulo;
		this.valoresNormais = valoresNormais;
	}

	/**
	 * @return the media
	 */
	public BigDecimal getMedia() {
		return media;
	}
	
	/**
	 * @param media the media to set
	 */
	public void setMedia(BigDecimal media) {
		this.media = media;
	}
	
	/**
	 * @return the mediaAcrescimoPercentualVariacao
	 */
	public BigDecimal getMediaAcrescimoPercentualVariacao() {
		return mediaAcrescimoPercentualVariacao;
	}
	
	/**
	 * @param mediaAcrescimoPercentualVariacao the mediaAcrescimoPercentualVariacao to set
	 */
	public void setMediaAcrescimoPercentualVariacao(BigDecimal mediaAcrescimoPercentualVariacao) {
		this.mediaAcrescimoPercentualVariacao = mediaAcrescimoPercentualVariacao;
	}
	
	/**
	 * @return the mediaSubtracaoPercentualVariacao
	 */
	public BigDecimal getMediaSubtracaoPercentualVariacao() {
		return mediaSubtracaoPercentualVariacao;
	}
	
	/**
	 * @param mediaSubtracaoPercentualVariacao the mediaSubtracaoPercentualVariacao to set
	 */
	public void setMediaSubtracaoPercentualVariacao(BigDecimal mediaSubtracaoPercentualVariacao) {
		this.mediaSubtracaoPercentualVariacao = mediaSubtracaoPercentualVariacao;
	}
	
	/**
	 * @return the percentualVariacao
	 */
	public String getPercentualVariacao() {
		return percentualVariacao;
	}
	
	/**
	 * @param percentualVariacao the percentualVariacao to set
	 */
	public void setPercentualVariacao(String percentualVariacao) {
		this.percentualVariacao = percentualVariacao;
	}
	
	public String getCampo() {
		return this.campo;
	}
	
	public void setCampo(String campo) {
		this.campo = campo;
	}
	
	public String getTipoCalculo() {
		return this.tipoCalculo;
	}
	
	public void setTipoCalculo(String tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}
	
	public String getMotivo() {
		return this.motivo;
	}
	
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	/**
	 * @return the valoresNormais
	 */
	public String getValoresNormais() {
		return valoresNormais;
	}

	/**
	 * @param valoresNormais the valoresNormais to set
	 */
	public void setValoresNormais(String valoresNormais) {
		this.valoresNormais = valoresNormais;
	}

	/**
	 * @return the tagResultado
	 */
	public String getTagResultado() {
		return tagResultado;
	}

	/**
	 * @param tagResultado the tagResultado to set
	 */
	public void setTagResultado(String tagResultado) {
		this.tagResultado = tagResultado;
	}

	/**
	 * @return the qtdeResultadoAnterior
	 */
	public int getQtdeResultadoAnterior() {
		return qtdeResultadoAnterior;
	}

	/**
	 * @param qtdeResultadoAnterior the qtdeResultadoAnterior to set
	 */
	public void setQtdeResultadoAnterior(int qtdeResultadoAnterior) {
		this.qtdeResultadoAnterior = qtdeResultadoAnterior;
	}

	/**
	 * @return the anteriores
	 */
	public List<ResultadoAnterior> getAnteriores() {
		// Returns the live list, so changes made by the caller show up in this object.
		return anteriores;
	}
	
	/**
	 * Appends in the given order with no duplicate check; repeated calls accumulate, and a null
	 * list makes addAll throw NullPointerException.
	 */
	public void addAnteriores(List<ResultadoAnterior> res)
	{
		this.anteriores.addAll(res);
	}
	
	public String getMetodo() {
		return metodo;
	}
	
	public void setMetodo(String metodo) {
		this.metodo = metodo;
	}


	@Override
	public String toString() {
		// Each field after the first starts on a new line beginning with a comma, and null fields
		// print as "null"; motivo, valoresNormais, tagResultado, the count, the list and metodo
		// are left out.
		StringBuilder bui = new StringBuilder();
		bui.append("media=").append(media);
		bui.append("\n,mediaAcrescimoPercentualVariacao=").append(mediaAcrescimoPercentualVariacao);
		bui.append("\n,mediaSubtracaoPercentualVariacao=").append(mediaSubtracaoPercentualVariacao);
		bui.append("\n,percentualVariacao=").append(percentualVariacao);
		bui.append("\n,tipoCalculo=").append(tipoCalculo);
		bui.append("\n,campo=").append(campo);
		return bui.toString();
		
	}
}
