/*
 * Holds one exam mapping entry read from JSON, where each @JsonProperty setter fills the field of
 * the same key, and turns it into either a pair of Evtevex codes or an XML fragment. The Evtevex
 * codes are never read from JSON. Each of the three public accessors for them re-runs a private
 * split of codExmLab on the pipe and stores the result in two fields, so they can be called in any
 * order. isSemPredicao checks the exam and material fields for a marker text, and getXML writes
 * the fields into an ehp document through XMLStringBuilder.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import evtevex.util.Funcoes;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * Package-private, so only code in this package can create or read these entries.
 */
class ExameRetornoDePara {
	/*
	 * "altura": 0, 
	 * "codExm": "100017_0001", 
	 * "codExmLab": "9_0003", 
	 * "codMat": "0003",
	 * "codigoFormato": "0.3.005", 
	 * "condicao": "", 
	 * "conservante": "", 
	 * "contrato": 1, 
	 * "curva": 1, 
	 * "descExm": "Coleta De Amostra Para Dosagem De Lítio", 
	 * "descExmLab": "Exame Refletex", 
	 * "descMat": "Sangue Total Com Ogc", 
	 * "descMatLab": "Sangue | Olhe em sua senha - EDTA K2. Colher com 30 Min de Antecedência",
	 * "glicemia": 0, 
	 * "grafico": 0, 
	 * "grupo": "",
	 * "hematocrito": 0, 
	 * "imagem": 0, 
	 * "linfocitosAbsoluto": 0, 
	 * "materialDiversos": 1, 
	 * "peso": 0, 
	 * "pesoAmostra": 0, 
	 * "regiao": "EDTAK2", 
	 * "tempoAmostra": 0, 
	 * "tempoDiurese": 0, 
	 * "volumeDiurese": 0
	 */
	private String codExmLab;
	private String descExmLab;
	private String descMatLab;
	private String descMat;
	private String codMat;
	private String codExm;
	private String descExm;
	/**
	 * The int fields from here on act as flags in getXML, which reacts only to the value 1. A key
	 * missing from the JSON leaves its field at the Java default of zero, because its setter is
	 * never called.
	 */
	private int altura;
	private String codigoFormato;
	private String condicao;
	private String conservante;
	private int contrato;
	private int curva;
	private int glicemia;
	private int grafico;
	private String grupo;
	private int hematocrito;
	private int imagem;
	private int linfocitosAbsoluto;
	private int materialDiversos;
	private int peso;
	private int pesoAmostra;
	private String regiao;
	private int tempoAmostra;
	private int tempoDiurese;
	private int volumeDiurese;
	/**
	 * This field is not mapped from JSON. Only identificarCodigoEvtevex fills it, with the part of
	 * codExmLab before the pipe, and it stays unchanged when that split does not give exactly two
	 * parts.
	 */
	private String codigoExameEvtevex;
	/**
	 * Holds the part of codExmLab after the pipe. It is assigned in the same step as
	 * codigoExameEvtevex, so both values come from one split.
	 */
	private String codigoMaterialEvtevex;
	
	public int getAltura() {
		return altura;
	}
	
	@JsonProperty("altura")
	public void setAltura(int altura) {
		this.altura = altura;
	}
	
	public String getCodExm() {
		return codExm;
	}
	
	@JsonProperty("codExm")
	public void setCodExm(String codExm) {
		this.codExm = codExm;
	}
	
	public String getCodExmLab() {
		return codExmLab;
	}
	
	@JsonProperty("codExmLab")
	public void setCodExmLab(String codExmLab) {
		this.codExmLab = codExmLab;
	}
	
	public String getCodigoFormato() {
		return codigoFormato;
	}
	
	@JsonProperty("codigoFormato")
	public void setCodigoFormato(String codigoFormato) {
		this.codigoFormato = codigoFormato;
	}
	
	public String getCondicao() {
		return condicao;
	}
	
	@JsonProperty("condicao")
	public void setCondicao(String condicao) {
		this.condicao = condicao;
	}
	
	public String getConservante() {
		return conservante;
	}
	
	@JsonProperty("conservante")
	public void setConservante(String conservante) {
		this.conservante = conservante;
	}
	
	public int getContrato() {
		return contrato;
	}
	
	@JsonProperty("contrato")
	public void setContrato(int contrato) {
		this.contrato = contrato;
	}
	
	public int getCurva() {
		return curva;
	}
	
	@JsonProperty("curva")
	public void setCurva(int curva) {
		this.curva = curva;
	}
	
	public String getDescExm() {
		return descExm;
	}
	
	@JsonProperty("descExm")
	public void setDescExm(String descExm) {
		this.descExm = descExm;
	}
	
	public String getDescExmLab() {
		return descExmLab;
	}
	
	@JsonProperty("descExmLab")
	public void setDescExmLab(String descExmLab) {
		this.descExmLab = descExmLab;
	}
	
	public String getCodMat() {
		return codMat;
	}
	
	@JsonProperty("codMat")
	public void setCodMat(String codMat) {
		this.codMat = codMat;
	}
	
	public String getDescMat() {
		return descMat;
	}
	
	@JsonProperty("descMat")
	public void setDescMat(String descMat) {
		this.descMat = descMat;
	}
	
	public String getDescMatLab() {
		return descMatLab;
	}
	
	@JsonProperty("descMatLab")
	public void setDescMatLab(String descMatLab) {
		this.descMatLab = descMatLab;
	}
	
	public int getGlicemia() {
		return glicemia;
	}
	
	@JsonProperty("glicemia")
	public void setGlicemia(int glicemia) {
		this.glicemia = glicemia;
	}
	
	public int getGrafico() {
		return grafico;
	}
	
	@JsonProperty("grafico")
	public void setGrafico(int grafico) {
		this.grafico = grafico;
	}
	
	public String getGrupo() {
		return grupo;
	}
	
	@JsonProperty("grupo")
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}
	
	public int getHematocrito() {
		return hematocrito;
	}
	
	@JsonProperty("hematocrito")
	public void setHematocrito(int hematocrito) {
		this.hematocrito = hematocrito;
	}
	
	public int getImagem() {
		return imagem;
	}
	
	@JsonProperty("imagem")
	public void setImagem(int imagem) {
		this.imagem = imagem;
	}
	
	public int getLinfocitosAbsoluto() {
		return linfocitosAbsoluto;
	}
	
	@JsonProperty("linfocitosAbsoluto")
	public void setLinfocitosAbsoluto(int linfocitosAbsoluto) {
		this.linfocitosAbsoluto = linfocitosAbsoluto;
	}
	
	public int getMaterialDiversos() {
		return materialDiversos;
	}
	
	@JsonProperty("materialDiversos")
	public void setMaterialDiversos(int materialDiversos) {
		this.materialDiversos = materialDiversos;
	}
	
	public int getPeso() {
		return peso;
	}
	
	@JsonProperty("peso")
	public void setPeso(int peso) {
		this.peso = peso;
	}
	
	public int getPesoAmostra() {
		return pesoAmostra;
	}
	
	@JsonProperty("pesoAmostra")
	public void setPesoAmostra(int pesoAmostra) {
		this.pesoAmostra = pesoAmostra;
	}
	
	public String getRegiao() {
		return regiao;
	}
	
	@JsonProperty("regiao")
	public void setRegiao(String regiao) {
		this.regiao = regiao;
	}
	
	public int getTempoAmostra() {
		return tempoAmostra;
	}
	
	@JsonProperty("tempoAmostra")
	public void setTempoAmostra(int tempoAmostra) {
		this.tempoAmostra = tempoAmostra;
	}
	
	public int getTempoDiurese() {
		return tempoDiurese;
	}
	
	@JsonProperty("tempoDiurese")
	public void setTempoDiurese(int tempoDiurese) {
		this.tempoDiurese = tempoDiurese;
	}
	
	public int getVolumeDiurese() {
		return volumeDiurese;
	}
	
	@JsonProperty("volumeDiurese")
	public void setVolumeDiurese(int volumeDiurese) {
		this.volumeDiurese = volumeDiurese;
	}
	
	public boolean isSemPredicao() {
		// Both the marker and each field are upper-cased before comparing, so the match ignores
		// case.
		final String SEM_PREDICAO = "Sem_Predição";
		// All four fields must pass the textoVazio check. Because && short-circuits, the
		// toUpperCase calls below run only after every check here has passed.
		boolean nenhumVazio = !Funcoes.textoVazio(codExm) &&
				              !Funcoes.textoVazio(descExm) && 
				              !Funcoes.textoVazio(descMat) && 
				              !Funcoes.textoVazio(codMat);
		// True when any one of the four fields contains the marker anywhere (indexOf above -1).
		// For example, a descMat of "sem_predição - soro" matches after upper-casing, while the
		// sample codExm "100017_0001" does not.
		boolean algumSemPredicao = nenhumVazio &&
				                   (codExm.toUpperCase().indexOf(SEM_PREDICAO.toUpperCase()) > -1 || 
				                    descExm.toUpperCase().indexOf(SEM_PREDICAO.toUpperCase()) > -1 || 
				                    codMat.toUpperCase().indexOf(SEM_PREDICAO.toUpperCase()) > -1 || 
				                    descMat.toUpperCase().indexOf(SEM_PREDICAO.toUpperCase()) > -1);
		// The result is true only when all four fields are filled and at least one of them carries
		// the marker.
		return (nenhumVazio && algumSemPredicao);
	}
	
	/**
	 * Runs the split first, so the answer follows the current codExmLab. It is true only when both
	 * derived codes pass the textoVazio check.
	 */
	public boolean temDeParaEvtevexConfigurado() {
		identificarCodigoEvtevex();
		return !Funcoes.textoVazio(codigoExameEvtevex) && !Funcoes.textoVazio(codigoMaterialEvtevex);
	}
	
	public String getCodigoExameEvtevex() {
		identificarCodigoEvtevex();
		return codigoExameEvtevex;
	}
	
	public String getCodigoMaterialEvtevex() {
		identificarCodigoEvtevex();
		return codigoMaterialEvtevex;
	}
	
	/**
	 * For example, "123|0003" splits into "123" and "0003", giving that exam and material. The
	 * sample "9_0003" has no pipe, "A|B|C" has three parts, and "A|" gives one part because split
	 * drops trailing empties. None of these assigns anything, so earlier codes, or null, remain.
	 */
	private void identificarCodigoEvtevex() {
		String[] tmp = null;
		if (!Funcoes.textoVazio(this.codExmLab) &&         
			((tmp = this.codExmLab.split("\\|")) != null) && 
			(tmp.length == 2)) {
			
			this.codigoExameEvtevex = tmp[0];
			this.codigoMaterialEvtevex = tmp[1];
		}
	}
	
	/**
	 * The abrir calls are closed by fechar in reverse order: mat-real, then detalhes, then exame,
	 * then ehp. A new element must be placed between the right opening and closing calls to land
	 * at the intended level.
	 */
	public String getXML() throws XMLStringBuilderException {
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("ehp");
		xml.abrir("exame");
		// descExm is written both here and again inside detalhes.
		xml.escrever("codigo-exame", this.codExm);
		xml.escrever("codigo-material", this.codMat);
		xml.escrever("descricao-exame", this.descExm);
		xml.abrir("detalhes");
		xml.escrever("descricao-exame", this.descExm);
		xml.escrever("ori-admissivel", this.regiao);
		// Optional elements such as this one are written only when their value passes the
		// textoVazio check; otherwise no element appears.
		if (!Funcoes.textoVazio(this.grupo)) {
			xml.escrever("grupo-amostra", this.grupo);
		}
		xml.abrir("mat-real");
		xml.escrever("desc-mat-real", this.descMat);
		if (!Funcoes.textoVazio(this.conservante)) {
			xml.escrever("conservante", this.conservante);
		}
		xml.fechar("mat-real");
		// Each flag adds one info-complementar element with a fixed label, in this order, only
		// when it equals exactly 1. With the sample's all-zero flags none is written. If peso and
		// glicemia are both 1, the output is Peso followed by Glicemia.
		if (this.peso == 1) {
			xml.escrever("info-complementar", "Peso");
		}
		if (this.altura == 1) {
			xml.escrever("info-complementar", "Altura");
		}
		if (this.tempoDiurese == 1) {
			xml.escrever("info-complementar", "TempoDiurese");
		}
		if (this.volumeDiurese == 1) {
			xml.escrever("info-complementar", "VolumeDiurese");
		}
		if (this.glicemia == 1) {
			xml.escrever("info-complementar", "Glicemia");
		}
		if (this.pesoAmostra == 1) {
			xml.escrever("info-complementar", "PesoAmostra");
		}
		if (this.tempoAmostra == 1) {
			xml.escrever("info-complementar", "TempoAmostra");
		}
		if (this.linfocitosAbsoluto == 1) {
			xml.escrever("info-complementar", "LinfocitosAbsoluto");
		}
		if (this.hematocrito == 1) {
			xml.escrever("info-complementar", "Hematocrito");
		}

		xml.fechar("detalhes");
		xml.fechar("exame");
		// These elements are written after exame closes, so they are direct children of ehp.
		// materialDiversos is written as decimal text, so the sample's 1 becomes "1".
		xml.escrever("utilizar-mat-requisicao", String.valueOf(this.materialDiversos));
		xml.escrever("material-selecionado", this.descMat);
		// This is a fixed literal that does not depend on any field.
		xml.escrever("material-espec-configuracao", "false");
		// The same conservante value was already written inside mat-real above.
		if (!Funcoes.textoVazio(this.conservante)) {
			xml.escrever("conservante-selecionado", this.conservante);
		}
		if (!Funcoes.textoVazio(this.condicao)) {
			xml.escrever("condicao-selecionada", this.condicao);
		}
		xml.fechar("ehp");
		return xml.getXML();
	}
}
