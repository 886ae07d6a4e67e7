/*
 * Holds the general data of one exam within a request: exam and material codes, material date,
 * description and abbreviation, status, recollection reason, typing date and methodology code,
 * plus uncertainty XML entries keyed by order. The scalar fields are set once by the constructor
 * and have no setters. addIncerteza fills the map, getXMLIncertezaOrdem fetches one entry by
 * order, and haXMLIncerteza reports whether any entry exists.
 */
package evtevex.laboratorio.resultados;

import java.util.Date;
import java.util.HashMap;

/**
 * 
 * Dados gerais de um exame de uma requisicao
 *
 */
class DadosExameRequisicao {
	private String codigoExame = null;
	private Integer codigoMaterial = null;
	private Date dataMaterial = null;
	private String descricaoMaterial = null;
	private String abreviaturaMaterial = null;
	private String situacaoExameRequisicao = null;
	private String motivoRecoleta = null;
	private Date dataDigitacao = null;
	private Integer codigoMetodologia = null;
	/**
	 * Created empty with the object and never reassigned, so the map is non-null throughout.
	 */
	private HashMap<Integer, DadosXMLIncerteza> mapaXmlIncerteza = new HashMap<Integer, DadosXMLIncerteza>();

	public DadosExameRequisicao(String codigoExame, Integer codigoMaterial, Date dataMaterial, String descricaoMaterial, String abreviaturaMaterial, String situacaoExameRequisicao,
			String motivoRecoleta, Date dataDigitacao, Integer codigoMetodologia) {

		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
		this.dataMaterial = dataMaterial;
		this.descricaoMaterial = descricaoMaterial;
		this.abreviaturaMaterial = abreviaturaMaterial;
		this.situacaoExameRequisicao = situacaoExameRequisicao;
		this.motivoRecoleta = motivoRecoleta;
		this.dataDigitacao = dataDigitacao;
		this.codigoMetodologia = codigoMetodologia;
	}

	/**
	 * A second call with the same order replaces the earlier entry, because HashMap.put overwrites
	 * the value for an existing key.
	 */
	public void addIncerteza(Integer ordem, String descricao, String xml) {
		mapaXmlIncerteza.put(ordem, new DadosXMLIncerteza(ordem, descricao, xml));
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}

	public Date getDataMaterial() {
		return dataMaterial;
	}

	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}

	public String getAbreviaturaMaterial() {
		return abreviaturaMaterial;
	}

	/**
	 * @return the situacaoExameRequisicao
	 */
	public String getSituacaoExameRequisicao() {
		return situacaoExameRequisicao;
	}

	/**
	 * @return the motivoRecoleta
	 */
	public String getMotivoRecoleta() {
		return motivoRecoleta;
	}

	public Date getDataDigitacao() {
		return dataDigitacao;
	}

	public Integer getCodigoMetodologia() {
		return codigoMetodologia;
	}

	/**
	 * Returns the live map, so callers can add or remove entries directly.
	 */
	public HashMap<Integer, DadosXMLIncerteza> getMapaXmlIncerteza() {
		return mapaXmlIncerteza;
	}

	/**
	 * Gives null when no entry was added for that order, for example asking for order 3 after
	 * adding only orders 1 and 2.
	 */
	public DadosXMLIncerteza getXMLIncertezaOrdem(Integer ordem) {
		if(mapaXmlIncerteza != null) {
			return mapaXmlIncerteza.get(ordem);

		}
		return null;
	}
	/**
	 * True once addIncerteza has been called at least once, or after entries were put through the
	 * map from getMapaXmlIncerteza.
	 */
	public boolean haXMLIncerteza() {
		return mapaXmlIncerteza != null && mapaXmlIncerteza.size() > 0;
	}
}
