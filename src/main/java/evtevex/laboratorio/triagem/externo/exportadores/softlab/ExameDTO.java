/*
 * Builds the exam entries of a SoftLab order from a requisition record. getExames walks the
 * requisition's exam list and replaces any exam that has child exams with those children.
 * adicionar turns each one into an ExameDTO, using the SoftLab exam type parsed from
 * ele_xmllabexterno and the collection answers kept on the parent exam. Exams whose parsed type
 * has no code are left out, and CampoDTO holds one answer as a code and value pair.
 */
package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import evtevex.laboratorio.util.parsers.softlab.dto.IdentificacaoSoftLabDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Exame de um pedido enviado ao SoftLab. codigoExameLis identifica o exame no Evtevex
 * (exame|material); codigo e opcaoDeColeta vêm do exame SoftLab relacionado.
 */
public class ExameDTO {

	/**
	 * Exam and material codes joined by "|", e.g. exa_codigo 10 and mco_codigo 2 give "10|2"; this
	 * is the same key format the Coleta Web loaders use for answers.
	 */
	private String codigoExameLis;
	private String codigo;
	private String opcaoDeColeta;
	private String tipoDeJejum;
	/**
	 * Starts as an empty list, so an exam without answers is serialized with an empty array rather
	 * than null.
	 */
	private List<CampoDTO> camposDeColeta = new ArrayList<CampoDTO>();

	public String getCodigoExameLis() {
		return codigoExameLis;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getOpcaoDeColeta() {
		return opcaoDeColeta;
	}

	public String getTipoDeJejum() {
		return tipoDeJejum;
	}

	public List<CampoDTO> getCamposDeColeta() {
		return camposDeColeta;
	}

	/**
	 * Exames da requisição que têm relacionamento com o SoftLab. Exames desmembrados são enviados
	 * no lugar do exame pai.
	 */
	public static List<ExameDTO> getExames(Registro requisicao, String laeCodigo, Statement st) {
		List<ExameDTO> exames = new ArrayList<ExameDTO>();
		// A requisition without this list yields an empty result, not null.
		List<Registro> lista = (List<Registro>) requisicao.getValor("listaexames");
		if (lista == null) {
			return exames;
		}
		for (Registro exa : lista) {
			List<Registro> desm = (List<Registro>) exa.getValor("listaexames");
			// A parent with children contributes only its children, each passed with the parent as
			// the answer source; e.g. A with children B and C yields DTOs for B and C, both
			// carrying A's campos.
			if (desm != null && !desm.isEmpty()) {
				for (Registro exaDesm : desm) {
					adicionar(exames, exaDesm, exa);
				}
			} else {
				// Without children the exam is its own answer source.
				adicionar(exames, exa, exa);
			}
		}
		return exames;
	}

	private static void adicionar(List<ExameDTO> exames, Registro exa, Registro dadosAdicionais) {
		TipoDeExameDTO tipo = TipoDeExameDTO.fromJson(exa.getString("ele_xmllabexterno"));
		// Exams whose parsed type has no code are skipped silently, so the result can be shorter
		// than the exam list.
		if (tipo.getCodigo() == null) {
			return;
		}
		ExameDTO dto = new ExameDTO();
		dto.codigoExameLis = exa.getString("exa_codigo") + "|" + exa.getString("mco_codigo");
		dto.codigo = tipo.getCodigo();
		List<IdentificacaoSoftLabDTO> opcoes = tipo.getOpcoesDeColeta();
		if (opcoes != null && !opcoes.isEmpty()) {
			// Only the first collection option is sent; with none, opcaoDeColeta stays null.
			dto.opcaoDeColeta = opcoes.get(0).getCodigo();
		}
		Map<String, String> campos = (Map<String, String>) dadosAdicionais.getValor(DadosAdicionaisSoftLab.CAMPOS);
		// Without a campos map the DTO is still added, with no fasting type and no campos.
		if (campos != null) {
			for (Map.Entry<String, String> campo : campos.entrySet()) {
				// The fasting tag becomes tipoDeJejum instead of a campo; every other entry goes
				// into camposDeColeta in the map's iteration order.
				if (DadosAdicionaisSoftLab.TAG_JEJUM.equals(campo.getKey())) {
					dto.tipoDeJejum = campo.getValue();
				} else {
					dto.camposDeColeta.add(new CampoDTO(campo.getKey(), campo.getValue()));
				}
			}
		}
		exames.add(dto);
	}

	/**
	 * Resposta de um campo de coleta do exame.
	 */
	public static class CampoDTO {

		private String codigo;
		private String valor;

		CampoDTO(String codigo, String valor) {
			this.codigo = codigo;
			this.valor = valor;
		}

		public String getCodigo() {
			return codigo;
		}

		public String getValor() {
			return valor;
		}
	}
}
