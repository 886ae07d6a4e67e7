/*
 * Holds the data for one exam result imported from a São Marcos file, plus a list of DadoAdicional
 * items. The constructor that takes XML fills only that list: it passes the text to
 * StringUtil.getValor under "dados_adicionais" and then reads each "dado" entry inside it. All
 * other fields start as null and are filled through the setters by whoever builds the exam. The
 * list is never null unless a caller passes null to setDadosAdicionais.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa a estrutura que deve ter um exame oriundo
 * de um arquivo Saomarcos. Este arquivo é utilizado para definir a estrutura 
 * que os exames devem ter, de forma independente do arquivo original.
 * 
 */
public class ExameSaoMarcos {
	private String codigoFilial;
	private String codigoRequisicao;
	private String codigoLis;
	private String amostra;
	private String codigoExame;
	private String codigoExameEvtevex;
	private String codigoExamePai;
	private String codigoMaterialEvtevex;
	private String codigoMaterialPai;
	private String tuboId;
	private String dataResultado;
	private String atributo;
	private String linhaResultado;
	private String resultado;
	private String conclusao;
	private String valorReferencia;
	private String observacao;
	private String metodo;
	private String observacaoResultado;
	/**
	 * The only non-String field, so it can be null when the exam has no external lab code.
	 */
	private Integer codigoLaboratorioExterno;
	/**
	 * Starts as an empty list, so the no-argument constructor and an empty XML string both give an
	 * empty list rather than null.
	 */
	private List<DadoAdicional> dadosAdicionais = new ArrayList<DadoAdicional>();
	
	public ExameSaoMarcos() {
		
	}
	
	public ExameSaoMarcos(String xml) {
		parseXml(xml);
	}
	
	/**
	 * Funcoes.textoVazio decides what counts as empty; for such input the initial empty list is
	 * kept untouched.
	 */
	private void parseXml(String xml) {
		if (!Funcoes.textoVazio(xml)) {
			carregarXMLDadosAdicionais(StringUtil.getValor(xml,"dados_adicionais"));
		}
	}
	
	/**
	 * Replaces the list instead of appending, so it keeps only the items from the latest call.
	 * Each non-empty "dado" entry becomes one or more DadoAdicional items, and the order of
	 * entries is kept.
	 */
	private void carregarXMLDadosAdicionais(String dados){
		dadosAdicionais = new ArrayList<DadoAdicional>();
		for (String dadoXml: StringUtil.getValores(dados, "dado")) {
			if (!Funcoes.textoVazio(dadoXml)){
				String descricao = StringUtil.getValor(dadoXml, "descricao");
				DadoAdicional dado = new DadoAdicional();
				// With no "descricao" value, the whole raw entry text becomes the description and
				// "unidade" is not read.
				if (Funcoes.textoVazio(descricao)) {
					dado.setDescricao(dadoXml);
					dadosAdicionais.add(dado);
				} else if (descricao.contains(",")) {
					String[] desc = descricao.split(",");
					for (String d: desc) {
						// A new object is created for each piece so the items do not share one
						// instance. The object created before the branch is not added in this
						// case.
						dado = new DadoAdicional();
						dado.setDescricao(d.trim());
						dado.setUnidade(StringUtil.getValor(dadoXml,"unidade"));
						dadosAdicionais.add(dado);
					}
				} else {
					// A single description is trimmed here the same way the comma-split pieces
					// are.
					dado.setDescricao(descricao.trim());
					dado.setUnidade(StringUtil.getValor(dadoXml,"unidade"));
					dadosAdicionais.add(dado);
				}
			}
		}
	}
	
	public List<DadoAdicional> getDadosAdicionais() {
		return dadosAdicionais;
	}

	/**
	 * Stores the list reference as given, so later changes by the caller show up here, and a null
	 * makes getDadosAdicionais return null.
	 */
	public void setDadosAdicionais(List<DadoAdicional> dadosAdicionais) {
		this.dadosAdicionais = dadosAdicionais;
	}

	public String getCodigoLis() {
		return codigoLis;
	}
	public void setCodigoLis(String codigoLis) {
		this.codigoLis = codigoLis;
	}
	public String getAmostra() {
		return amostra;
	}
	public void setAmostra(String amostra) {
		this.amostra = amostra;
	}
	public String getCodigoExame() {
		return codigoExame;
	}
	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}
	public String getTuboId() {
		return tuboId;
	}
	public void setTuboId(String tuboId) {
		this.tuboId = tuboId;
	}
	public String getDataResultado() {
		return dataResultado;
	}
	public void setDataResultado(String dataResultado) {
		this.dataResultado = dataResultado;
	}
	public String getAtributo() {
		return atributo;
	}
	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}
	public String getLinhaResultado() {
		return linhaResultado;
	}
	public void setLinhaResultado(String linhaResultado) {
		this.linhaResultado = linhaResultado;
	}
	public String getResultado() {
		return resultado;
	}
	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
	public String getConclusao() {
		return conclusao;
	}
	public void setConclusao(String conclusao) {
		this.conclusao = conclusao;
	}
	public String getValorReferencia() {
		return valorReferencia;
	}
	public void setValorReferencia(String valorReferencia) {
		this.valorReferencia = valorReferencia;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}
	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public String getMetodo() {
		return metodo;
	}
	public void setMetodo(String metodo) {
		this.metodo = metodo;
	}

	public String getObservacaoResultado() {
		return observacaoResultado;
	}

	public void setObservacaoResultado(String observacaoResultado) {
		this.observacaoResultado = observacaoResultado;
	}

	public String getCodigoExameEvtevex() {
		return codigoExameEvtevex;
	}

	public void setCodigoExameEvtevex(String codigoExameEvtevex) {
		this.codigoExameEvtevex = codigoExameEvtevex;
	}

	public String getCodigoMaterialEvtevex() {
		return codigoMaterialEvtevex;
	}

	public void setCodigoMaterialEvtevex(String codigoMaterialEvtevex) {
		this.codigoMaterialEvtevex = codigoMaterialEvtevex;
	}

	public Integer getCodigoLaboratorioExterno() {
		return codigoLaboratorioExterno;
	}

	public void setCodigoLaboratorioExterno(Integer codigoLaboratorioExterno) {
		this.codigoLaboratorioExterno = codigoLaboratorioExterno;
	}

	public String getCodigoExamePai() {
		return codigoExamePai;
	}

	public void setCodigoExamePai(String codigoExamePai) {
		this.codigoExamePai = codigoExamePai;
	}

	public String getCodigoMaterialPai() {
		return codigoMaterialPai;
	}

	public void setCodigoMaterialPai(String codigoMaterialPai) {
		this.codigoMaterialPai = codigoMaterialPai;
	}
	
}
