/*
 * Builds ExameMercolab objects that describe one exam for the Mercolab web service. They can come
 * from a table Registro, from a DTO paired with an XML fragment, or from XML alone. The two fuller
 * factories share one path: pick the DTO's material by its description, then copy code,
 * description, method and formats. They then attach the additional data, serialize the finished
 * object through ParserImportacaoMercolabWS, and keep the XML only when it is non-empty. Public
 * constants name additional-data keys; private ones name keys read from the Registro or the XML.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.laboratorio.util.parsers.mercolabws.dto.DadosAdicionaisMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.FormatosMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.MaterialMercolabDTO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.util.ArrayList;
import java.util.List;

public class ExameMercolab {
	public static final String TAG_UTILIZAR_MAT_REQUISICAO = "utilizar-mat-requisicao";

	public static final String PESO = "Peso";
	public static final String ALTURA = "Altura";
	public static final String VOLUME_DIURESE = "VolumeDiurese";
	public static final String TEMPO_DIURESE = "TempoDiurese";
	public static final String PESO_AMOSTRA = "PesoAmostra";
	public static final String TEMPO_AMOSTRA = "TempoAmostra";
	public static final String LINFOCITOS_ABSOLUTO = "LinfocitosAbsoluto";
	public static final String INFO_COMP = "infoComp";
	public static final String HEMATOCRITO = "Hematocrito";
	public static final String GLICEMIA = "Glicemia";
	public static final String SEMANA_GESTACAO = "SemanaGestacao";
	public static final String SEXO_COLHEDOR = "SexoColhedor";
	public static final String DATA_SINTOMA = "DataSintoma";
	public static final String MUNICIPIO_RESIDENCIA = "MunicipioResidencia";
	public static final String APRESENTOU_SINTOMA = "Sintoma";
	public static final String SIM = "SIM";
	public static final String NAO = "NAO";

	/**
	 * No factory here fills this field; it is only set through its setter.
	 */
	private String exameEvtevex;

	private String codigoExame;
	private String descricaoExame;
	private String descricaoMaterial;
	private String metodo;
	private String nota;
	private String xmlExame;
	/**
	 * formatos and dadosAdicionais start empty, but the factories overwrite materialMercolab with
	 * whatever getMaterialSelecionado returns, which may be null.
	 */
	private MaterialMercolabDTO materialMercolab = new MaterialMercolabDTO();
	private List<FormatosMercolabDTO> formatos = new ArrayList<FormatosMercolabDTO>();
	private List<DadosAdicionaisMercolabDTO> dadosAdicionais = new ArrayList<DadosAdicionaisMercolabDTO>();
	private boolean formatoPdf = false;

	private static final String COD_EXA = "codigoExame";
	private static final String DESC_EXA = "descricaoExame";
	private static final String DESC_MAT = "descricaoMaterial";
	private static final String OBJ_EXAME_MERCOLAB = "objExameMercolab";

	/**
	 * Each instance owns a parser; the instance factories serialize the new object with the
	 * calling instance's parser, not the new object's.
	 */
	private final ParserImportacaoMercolabWS parserImportacao = new ParserImportacaoMercolabWS();

	/**
	 * Expects the Registro to hold an ExameMercolabDTO under objExameMercolab and the chosen
	 * material text under descricaoMaterial. The PDF flag is also written onto that DTO, so the
	 * object held by the Registro changes too.
	 */
	public ExameMercolab novaInstancia(Registro registro, boolean formatoPDF) {
		ExameMercolab exameMercolab = new ExameMercolab();
		ExameMercolabDTO exameDto = (ExameMercolabDTO) registro.getValor(OBJ_EXAME_MERCOLAB);
		exameDto.setFormatoPDF(formatoPDF);
		exameMercolab.setFormatoPdf(formatoPDF);
		String materialSelecionado = (String) registro.getValor(DESC_MAT);
		MaterialMercolabDTO materialMercolab = exameDto.getMaterialSelecionado(exameDto.getMaterialMercolab(),
				materialSelecionado);
		exameMercolab.setDescricaoMaterial(materialSelecionado);
		exameMercolab.setCodigoExame(exameDto.getCodigoExame());
		exameMercolab.setDescricaoExame(exameDto.getDescricaoExame());
		exameMercolab.setMaterialMercolab(materialMercolab);
		// With no resolved material, metodo stays null and formatos keeps its initial empty list;
		// with one, a blank method is stored as the empty string.
		if (materialMercolab != null) {
			exameMercolab.setMetodo(Funcoes.textoVazio(materialMercolab.getMetodo()) ? "" : materialMercolab.getMetodo());
			exameMercolab.setFormatos(materialMercolab.getFormatosMercolab());
		}
		exameMercolab.setDadosAdicionais(exameDto.getDadosAdicionaisMercolab());
		// Serialization runs last, after every field it may read has been set; an empty result
		// leaves xmlExame null.
		String xml = getXmlExameMercolab(exameMercolab);
		if (!Funcoes.textoVazio(xml))
			exameMercolab.setXmlExame(xml);

		return exameMercolab;
	}

	/**
	 * Follows the same path as the Registro variant, except that the material description and the
	 * formato_pdf flag are read from the XML text and the DTO is not modified.
	 */
	public ExameMercolab novaInstancia(ExameMercolabDTO exameDto, String xmlExame) {
		ExameMercolab exameMercolab = new ExameMercolab();
		String materialSelecionado = StringUtil.getValor(xmlExame, DESC_MAT);
		MaterialMercolabDTO materialMercolab = exameDto.getMaterialSelecionado(exameDto.getMaterialMercolab(),
				materialSelecionado);
		exameMercolab.setDescricaoMaterial(materialSelecionado);
		exameMercolab.setCodigoExame(exameDto.getCodigoExame());
		exameMercolab.setDescricaoExame(exameDto.getDescricaoExame());
		exameMercolab.setMaterialMercolab(materialMercolab);
		if (materialMercolab != null) {
			exameMercolab.setMetodo(Funcoes.textoVazio(materialMercolab.getMetodo()) ? "" : materialMercolab.getMetodo());
			exameMercolab.setFormatos(materialMercolab.getFormatosMercolab());
		}
		exameMercolab.setDadosAdicionais(exameDto.getDadosAdicionaisMercolab());
		Boolean formatoPdf = StringUtil.getBoolean(xmlExame, "formato_pdf");
		exameMercolab.setFormatoPdf(formatoPdf);
		String xml = getXmlExameMercolab(exameMercolab);
		if (!Funcoes.textoVazio(xml))
			exameMercolab.setXmlExame(xml);

		return exameMercolab;
	}

	/**
	 * Fills only the code, exam description and material description; it does no material lookup
	 * and produces no formats or XML.
	 */
	public static ExameMercolab novaInstancia(String xml) {
		ExameMercolab exa = new ExameMercolab();
		exa.setCodigoExame(StringUtil.getValor(xml, COD_EXA));
		exa.setDescricaoExame(StringUtil.getValor(xml, DESC_EXA));
		exa.setDescricaoMaterial(StringUtil.getValor(xml, DESC_MAT));
		return exa;
	}

	/**
	 * Returns the parser's text unchanged; the StringBuilder only copies it.
	 */
	public String getXmlExameMercolab(ExameMercolab exame) {
		StringBuilder retorno = new StringBuilder(parserImportacao.getXmlExame(exame));
		return retorno.toString();
	}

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

	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}

	public void setDescricaoMaterial(String descricaoMaterial) {
		this.descricaoMaterial = descricaoMaterial;
	}

	public String getMetodo() {
		return metodo;
	}

	public void setMetodo(String metodo) {
		this.metodo = metodo;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public List<FormatosMercolabDTO> getFormatos() {
		return formatos;
	}

	public void setFormatos(List<FormatosMercolabDTO> formatos) {
		this.formatos = formatos;
	}

	public List<DadosAdicionaisMercolabDTO> getDadosAdicionais() {
		return dadosAdicionais;
	}

	public void setDadosAdicionais(List<DadosAdicionaisMercolabDTO> dadosAdicionais) {
		this.dadosAdicionais = dadosAdicionais;
	}

	public boolean isFormatoPdf() {
		return formatoPdf;
	}

	public void setFormatoPdf(boolean formatoPdf) {
		this.formatoPdf = formatoPdf;
	}

	public MaterialMercolabDTO getMaterialMercolab() {
		return materialMercolab;
	}

	public void setMaterialMercolab(MaterialMercolabDTO materialMercolab) {
		this.materialMercolab = materialMercolab;
	}

	/**
	 * Holds the serialized form made at construction; later setter calls do not refresh it.
	 */
	public String getXmlExame() {
		return xmlExame;
	}

	public void setXmlExame(String xmlExame) {
		this.xmlExame = xmlExame;
	}

	public String getExameEvtevex() {
		return exameEvtevex;
	}

	public void setExameEvtevex(String exameEvtevex) {
		this.exameEvtevex = exameEvtevex;
	}

}
