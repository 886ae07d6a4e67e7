/*
 * Import entry for one São Marcos support-lab exam, implementing CamposImportacao. The constructor
 * parses the exam XML into one CamposResultadosSaoMarcos row per "campo" element and keeps the
 * parent exam code and material. It reports the parent code through getCodigoExame, and the
 * support lab's own code through getCodigoExameLabExterno and toString.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CampoImportacaoSaoMarcos implements CamposImportacao
{
	/**
	 * Result rows filled once by the constructor; getCamposImportacao hands out this same list
	 * instance.
	 */
	private List<CamposResultadosSaoMarcos> linhas = new ArrayList<CamposResultadosSaoMarcos>();
	private String versao;

	private String codigoExame;
	private String codigoExamePai;
	private Integer codigoMaterialPai;

	/**
	 * Of the XML arguments, only xmlExameLabApoio is parsed here; the row list is filled before
	 * the constructor returns.
	 */
	public CampoImportacaoSaoMarcos(String xml, String xmlExameLabApoio, String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai)
	{
		this.codigoExamePai = codigoExamePai;
		this.codigoMaterialPai = codigoMaterialPai;
		this.codigoExame = codigoExameLabApoio;
		linhas.addAll(getCamposResultados(xmlExameLabApoio));
	}

	/**
	 * Exam-level code, observation and result date are read once and copied into every row, so
	 * each row stands alone. An XML with no "campo" elements gives an empty list. For example, two
	 * campo blocks under codigo "GLI" give two rows, each with codigoExame "GLI" and its own
	 * atributo, resultado and vlr_referencia.
	 */
	private List<CamposResultadosSaoMarcos> getCamposResultados(String xmlExameLabApoio)
	{
		String codigoExame = StringUtil.getValor(xmlExameLabApoio, "codigo");
		StringUtil.getValor(xmlExameLabApoio, "descricao");
		String observacaoExame = StringUtil.getValor(xmlExameLabApoio, "observacao");
		String dataResultado = StringUtil.getValor(xmlExameLabApoio, "dataresultado");
		StringUtil.getValor(xmlExameLabApoio, "resultados");

		List<CamposResultadosSaoMarcos> listaResultados = new ArrayList<CamposResultadosSaoMarcos>();

		for (String campos : StringUtil.getValores(xmlExameLabApoio, "campo"))
		{
			String parametro = StringUtil.getValor(campos, "atributo");
			String descricaoParametro = StringUtil.getValor(campos, "nome-parametro");
			String metodo = StringUtil.getValor(campos, "metodo");
			String conclusao = StringUtil.getValor(campos, "conclusao");
			String valorReferencia = StringUtil.getValor(campos, "vlr_referencia");
			String observacao = StringUtil.getValor(campos, "observacao");
			String resultado = StringUtil.getValor(campos, "resultado");
			String linhaResultado = StringUtil.getValor(campos, "linharesultado");

			CamposResultadosSaoMarcos camposResultados = new CamposResultadosSaoMarcos();
			camposResultados.setCodigoExame(codigoExame);
			camposResultados.setLinhaResultado(linhaResultado);
			camposResultados.setNomeParametro(parametro);
			camposResultados.setDescricaoParametro(descricaoParametro);
			camposResultados.setMetodo(metodo);
			camposResultados.setResultado(resultado);
			camposResultados.setConclusao(conclusao);
			camposResultados.setValorReferencia(valorReferencia);
			camposResultados.setObservacao(observacao);
			camposResultados.setObservacaoExame(observacaoExame);
			camposResultados.setDataResultado(dataResultado);

			listaResultados.add(camposResultados);
		}
		return listaResultados;
	}

	@Override
	public Object getCodigoExame()
	{
		return codigoExamePai;
	}

	@Override
	public Integer getMaterialPaiDesm()
	{
		return codigoMaterialPai;
	}

	public void setVersao(String versao)
	{
		this.versao = versao;
	}

	@Override
	public String toString()
	{
		return codigoExame;
	}

	@Override
	public String getVersao()
	{
		return versao;
	}

	@Override
	public String getCodigoExameLabExterno()
	{
		return codigoExame;
	}

	@Override
	public Object getCamposImportacao()
	{
		// Returns the internal list itself, so changes a caller makes to it change this entry's
		// rows.
		return linhas;
	}
}
