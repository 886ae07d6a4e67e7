/*
 * Carries one exam-and-material entry for label printing: identifiers, descriptions, print
 * settings, diuresis data, a JDBC Array of containers and the rendered label bytes. The full
 * constructors copy their arguments. When the external-lab XML has text, they also pull material,
 * preservative, exam code and sample group out of its nested elements with StringUtil.getValor.
 * Equality and hashing use the same thirteen fields, so two entries with different descriptions,
 * dates or XML can still be equal. isEnviarWebService reads a flag from the configuration XML,
 * which the shorter full constructor sets to an empty string.
 */
package evtevex.laboratorio.util.impressao.exame;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;

import java.sql.Array;
import java.util.Date;

public class ExameMaterial {
	
	
	private String codigoExame = null;
	private Integer codigoMaterial = null;
	private String xmllayout = null;
	private String xmlExamePardini = null;
	private String descricaoExame = null;
	private String descricaoMaterial = null;
	private String codigoProtocolo = null;
	private ModeloGridTable modeloDados = null;
	private String tipoImpressao = null;
	private String grupo = null;
	private String materialBiologico = null;
	private String conservante = null;
	private String codigoExamePardini = null;
	private String etiquetaArmazenada = null;
	private Integer codigoLaboratorioExterno = null;
	/**
	 * A JDBC Array, compared in equals and hashed in hashCode with the implementing object's own
	 * methods, which the java.sql.Array interface does not redefine.
	 */
	private Array recipiente = null;
	/**
	 * One label unless a full constructor passes another count; no constructor checks the value.
	 */
	private int qtdeEtiquetas = 1;
	private Date dataMaterial = null;
	private String codigoApoiado = null;
	private String tempoDiurese = null;
	private String volumeDiurese = null;	
	private String codigoLabExterno = null;
	private String materialInformado = null;
	/**
	 * Null after the two-argument constructor, and an empty string after the eighteen-argument
	 * one.
	 */
	private String xmlConfiguracao;
	/**
	 * Left out of equals and hashCode; the getter and setter hand over the array reference itself,
	 * so changes made through either side are shared.
	 */
	private byte[] etiqueta;

	
	public byte[] getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(byte[] etiqueta) {
		this.etiqueta = etiqueta;
	}

	/**
	 * Delegates to the nineteen-argument constructor with an empty configuration XML, so
	 * isEnviarWebService then reads the flag from an empty string.
	 */
	public ExameMaterial(String codigoExame, int codigoMaterial, String xmllayout, String xmlExamePardini, String descricaoExame, String descricaoMaterial,
			String codigoProtocolo, String tipoImpressao, String etiquetaArmazenada, int codigoLaboratorioExterno, int qtdeEtiquetas, Array recipiente, Date dataMaterial, String codigoApoiado,
			String tempoDiurese, String volumeDiurese, String codigoLabExterno, String materialInformado) {
		this(codigoExame, codigoMaterial, xmllayout, xmlExamePardini, descricaoExame, descricaoMaterial, codigoProtocolo, 
				tipoImpressao, etiquetaArmazenada, codigoLaboratorioExterno, qtdeEtiquetas, recipiente, dataMaterial, codigoApoiado,
				tempoDiurese, volumeDiurese, codigoLabExterno, materialInformado, "");
	}
	
	/**
	 * Boxes the int codes, so codigoMaterial and codigoLaboratorioExterno are never null when the
	 * object is built this way.
	 */
	public ExameMaterial(String codigoExame, int codigoMaterial, String xmllayout, String xmlExamePardini, String descricaoExame, String descricaoMaterial,
			String codigoProtocolo, String tipoImpressao, String etiquetaArmazenada, int codigoLaboratorioExterno, int qtdeEtiquetas, Array recipiente, Date dataMaterial, String codigoApoiado,
			String tempoDiurese, String volumeDiurese, String codigoLabExterno, String materialInformado, String xmlConfiguracao) {
		super();
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
		this.xmllayout = xmllayout;
		this.xmlExamePardini = xmlExamePardini;
		this.descricaoExame = descricaoExame;
		this.descricaoMaterial = descricaoMaterial;
		this.codigoProtocolo = codigoProtocolo;
		this.tipoImpressao = tipoImpressao;
		this.etiquetaArmazenada = etiquetaArmazenada;
		this.codigoLaboratorioExterno = codigoLaboratorioExterno;
		this.recipiente = recipiente;
		this.qtdeEtiquetas = qtdeEtiquetas;
		this.dataMaterial = dataMaterial;
		this.codigoApoiado = codigoApoiado;
		this.tempoDiurese = tempoDiurese;
		this.volumeDiurese = volumeDiurese;
		this.codigoLabExterno = codigoLabExterno;
		this.materialInformado = materialInformado;
		this.xmlConfiguracao = xmlConfiguracao;
		// The four derived fields stay null when the XML has no text per Funcoes.textoVazio.
		// Otherwise the nested lookups run: ehp first, then its children, with grupo-amostra read
		// inside detalhes.
		if (!Funcoes.textoVazio(xmlExamePardini)) {
			String tagEhp = StringUtil.getValor(xmlExamePardini, "ehp");			
			this.materialBiologico = StringUtil.getValor(tagEhp, "material-selecionado");						
			this.conservante = StringUtil.getValor(tagEhp, "conservante-selecionado");			
			this.codigoExamePardini = StringUtil.getValor(tagEhp, "codigo-exame");
			this.grupo = StringUtil.getValor(StringUtil.getValor(tagEhp, "detalhes"), "grupo-amostra");
		}		
	}

	/**
	 * Sets only the two codes and does no XML parsing, so every other field keeps its default:
	 * null, or one label. Because equals compares thirteen fields, such an object equals another
	 * only if that one also has the other ten compared reference fields null and a label count of
	 * one.
	 */
	public ExameMaterial(String codigoExame, Integer codigoMaterial) {
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
	}

	public Array getRecipiente() {
		return recipiente;
	}

	public Integer getCodigoLaboratorioExterno() {
		return codigoLaboratorioExterno;
	}

	public String getMaterialInformado(){
		return materialInformado;
	}

	public void setMaterialInformado(String material){
		this.materialInformado = material;
	}

	public String getEtiquetaArmazenada() {
		return etiquetaArmazenada;
	}

	public String getMaterialBiologico() {
		return materialBiologico;
	}

	public String getConservante() {
		return conservante;
	}

	public String getCodigoExamePardini() {
		return codigoExamePardini;
	}

	/**
	 * Maps null to an empty string for callers, while equals and hashCode still see the raw field,
	 * so an entry with a null grupo and one with an empty grupo print the same but are not equal.
	 */
	public String getGrupo() {
		return grupo == null ? "" : grupo;
	}
	
	public String getTipoImpressao() {
		return tipoImpressao;
	}

	/**
	 * modeloDados is part of hashCode, so changing it while the object sits in a hash-based set or
	 * map leaves the object under its old hash.
	 */
	public void setModeloDados(ModeloGridTable modeloDados) {
		this.modeloDados = modeloDados;
	}
	
	public ModeloGridTable getModeloDados() {
		return modeloDados;
	}
	
	public String getCodigoExame() {
		return codigoExame;
	}
	
	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}
	
	public String getXMLLayout() {
		return xmllayout;
	}
	
	public String getXMLExamePardini() {
		return xmlExamePardini;
	}
	
	public String getDescricaoExame() {
		return descricaoExame;
	}
	
	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}
	
	public String getCodigoProtocolo() {
		return codigoProtocolo;
	}		
	
	public int getQtdeEtiquetas() {
		return qtdeEtiquetas;
	}
	
	public Date getDataMaterial() {
		return dataMaterial;
	}
	
	public String getCodigoApoiado() {
		return codigoApoiado;
	}

	public String getTempoDiurese() {
		return tempoDiurese;
	}

	public String getVolumeDiurese() {
		return volumeDiurese;
	}

	public String getCodigoLabExterno() {
		return codigoLabExterno;
	}

	/**
	 * Folds the same thirteen fields that equals compares. Each step multiplies by 31 and adds the
	 * field's hash, or 0 for null, with int overflow wrapping; for example, a first step with
	 * codigoApoiado null gives 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codigoApoiado == null) ? 0 : codigoApoiado.hashCode());
		result = prime * result + ((codigoExame == null) ? 0 : codigoExame.hashCode());
		result = prime * result + ((codigoExamePardini == null) ? 0 : codigoExamePardini.hashCode());
		result = prime * result + ((codigoLabExterno == null) ? 0 : codigoLabExterno.hashCode());
		result = prime * result + ((codigoLaboratorioExterno == null) ? 0 : codigoLaboratorioExterno.hashCode());
		result = prime * result + ((codigoMaterial == null) ? 0 : codigoMaterial.hashCode());
		result = prime * result + ((codigoProtocolo == null) ? 0 : codigoProtocolo.hashCode());
		result = prime * result + ((etiquetaArmazenada == null) ? 0 : etiquetaArmazenada.hashCode());
		result = prime * result + ((grupo == null) ? 0 : grupo.hashCode());
		result = prime * result + ((materialBiologico == null) ? 0 : materialBiologico.hashCode());
		result = prime * result + ((modeloDados == null) ? 0 : modeloDados.hashCode());
		result = prime * result + qtdeEtiquetas;
		result = prime * result + ((recipiente == null) ? 0 : recipiente.hashCode());
		return result;
	}

	/**
	 * Compares field by field with null-aware checks and returns false at the first mismatch.
	 * Fields outside the thirteen do not affect the result; these include the descriptions, the
	 * XML texts, tipoImpressao, conservante, the dates, the diuresis values and the label bytes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExameMaterial other = (ExameMaterial) obj;
		if (codigoApoiado == null) {
			if (other.codigoApoiado != null)
				return false;
		} else if (!codigoApoiado.equals(other.codigoApoiado))
			return false;
		if (codigoExame == null) {
			if (other.codigoExame != null)
				return false;
		} else if (!codigoExame.equals(other.codigoExame))
			return false;
		if (codigoExamePardini == null) {
			if (other.codigoExamePardini != null)
				return false;
		} else if (!codigoExamePardini.equals(other.codigoExamePardini))
			return false;
		if (codigoLabExterno == null) {
			if (other.codigoLabExterno != null)
				return false;
		} else if (!codigoLabExterno.equals(other.codigoLabExterno))
			return false;
		if (codigoLaboratorioExterno == null) {
			if (other.codigoLaboratorioExterno != null)
				return false;
		} else if (!codigoLaboratorioExterno.equals(other.codigoLaboratorioExterno))
			return false;
		if (codigoMaterial == null) {
			if (other.codigoMaterial != null)
				return false;
		} else if (!codigoMaterial.equals(other.codigoMaterial))
			return false;
		if (codigoProtocolo == null) {
			if (other.codigoProtocolo != null)
				return false;
		} else if (!codigoProtocolo.equals(other.codigoProtocolo))
			return false;
		if (etiquetaArmazenada == null) {
			if (other.etiquetaArmazenada != null)
				return false;
		} else if (!etiquetaArmazenada.equals(other.etiquetaArmazenada))
			return false;
		if (grupo == null) {
			if (other.grupo != null)
				return false;
		} else if (!grupo.equals(other.grupo))
			return false;
		if (materialBiologico == null) {
			if (other.materialBiologico != null)
				return false;
		} else if (!materialBiologico.equals(other.materialBiologico))
			return false;
		if (modeloDados == null) {
			if (other.modeloDados != null)
				return false;
		} else if (!modeloDados.equals(other.modeloDados))
			return false;
		if (qtdeEtiquetas != other.qtdeEtiquetas)
			return false;
		if (recipiente == null) {
			if (other.recipiente != null)
				return false;
		} else if (!recipiente.equals(other.recipiente))
			return false;	
		return true;
	}

	/**
	 * Reads the envioAutomatico value from xmlConfiguracao through StringUtil.getBoolean, so the
	 * result follows whatever configuration was passed or set last.
	 */
	public boolean isEnviarWebService() {
		return StringUtil.getBoolean(this.xmlConfiguracao, "envioAutomatico");
		 
	}
	
	public void setXmlConfiguracao(String xml) {
		this.xmlConfiguracao = xml;
	}
	
	public String getXmlConfiguracao() {
		return this.xmlConfiguracao;
	}
	
}
