package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.util.parsers.softlab.ExameSoftlabTipoJejum;

import java.util.List;

/**
 * Dado adicional (informação complementar) pedido pelo laboratório externo para um exame:
 * nome exibido, tag de envio, valor informado e unidade.
 */
public class InfoComplementar {

	private String nome;

	private String tag;

	private Object valor;

	private String unidade;

	private Boolean isObrigatorio;

	// opções de resposta (xml com as tags "opcoes"), quando o laboratório as define
	private String respostas;

	// tempos de jejum aceitos pelo SoftLab
	private List<ExameSoftlabTipoJejum> tempoJejumSoftlab;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Object getValor() {
		return valor;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public Boolean getIsObrigatorio() {
		return isObrigatorio;
	}

	public void setIsObrigatorio(Boolean isObrigatorio) {
		this.isObrigatorio = isObrigatorio;
	}

	public String getRespostas() {
		return respostas;
	}

	public void setRespostas(String respostas) {
		this.respostas = respostas;
	}

	public List<ExameSoftlabTipoJejum> getTempoJejumSoftlab() {
		return tempoJejumSoftlab;
	}

	public void setTempoJejumSoftlab(List<ExameSoftlabTipoJejum> tempoJejumSoftlab) {
		this.tempoJejumSoftlab = tempoJejumSoftlab;
	}
}
