/*
 * Turns a results XML tree into patients, requests and exams, kept in three lists. printElement
 * walks the elements recursively: exame elements register exam definitions, pacientes elements
 * register patients, and each solicitacao element becomes a request linked to its patient, samples
 * and exams. Lookups only scan what is already in the lists, so patients and exam definitions must
 * come before the requests that use them in document order.
 */
package evtevex.testes.alvaro;

import evtevex.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ParseResultadoAlvaro {

	private ArrayList<PacienteAlvaro> pacientes = new ArrayList<PacienteAlvaro>();
	private ArrayList<RequisicaoAlvaro> requisicoes = new ArrayList<RequisicaoAlvaro>();
	private ArrayList<ExameAlvaro> exames = new ArrayList<ExameAlvaro>();
	
	/**
	 * Tag names match without regard to case. A matched element is handed to its parser and not
	 * searched further. Any other element with children is searched recursively, so the tags can
	 * sit at any depth, and an unmatched element without children is ignored.
	 */
	private void printElement(List<Element> elements) {
		for (Element e : elements) {
			if (e.getNodeName().equalsIgnoreCase("exame")) {
				parseExame(e);
			} else if (e.getNodeName().equalsIgnoreCase("pacientes")) {
				parsePacientes(XMLUtil.getElementosFilhos(e));
			} else if (e.getNodeName().equalsIgnoreCase("solicitacao")) {
				parseSolicitacao(e);
			} else if (e.hasChildNodes()){
				printElement(XMLUtil.getElementosFilhos(e));
			}
		}
	}

	public static void main(String[] args) {
		new ParseResultadoAlvaro();
	}

	private void parseExame(Element element) {
		ExameAlvaro exame = new ExameAlvaro();
		exame.codigo = element.getAttribute("codigo");
		exame.descricao = element.getAttribute("descricao");
		exame.dataAlteracao = element.getAttribute("dataalteracao");
		this.exames.add(exame);
	}

	private void parsePacientes(List<Element> elements) {
		for (Element e : elements) {
			PacienteAlvaro paciente = new PacienteAlvaro();
			paciente.codigoAlvaro = e.getAttribute("codigo");
			paciente.codigoEvtevex = e.getAttribute("codigo_lis");
			paciente.codigoAOL = e.getAttribute("codigo_aol");
			paciente.dataNascimento = e.getAttribute("datanasc");
			paciente.nome = e.getAttribute("nome");
			paciente.sexo = e.getAttribute("sexo");
			this.pacientes.add(paciente);
		}
	}
	
	private void parseSolicitacao(Element element) {
		RequisicaoAlvaro requisicao = new RequisicaoAlvaro();
		requisicao.codigoAlvaro = element.getAttribute("codigo");
		requisicao.codigoEvtevex = element.getAttribute("codigo_lis");
		requisicao.codigoAOL = element.getAttribute("codigo_aol");
		// Null when no patient with that codigo_aol has been parsed yet; the result replaces the
		// empty patient the request starts with.
		requisicao.paciente = this.locatePaciente(element.getAttribute("paciente"));
		
		List<Element> list = XMLUtil.getElementosFilhos(element);
		for (Element e : list) {
			// Order matters: locateAmostra scans requisicao.amostras while exams are parsed, so an
			// exame child that comes before amostras links its lines to the still-empty default
			// list and gets null samples. A second amostras or exame child replaces the earlier
			// list.
			if (e.getNodeName().equalsIgnoreCase("amostras")) {
				requisicao.amostras = parseAmostras(XMLUtil.getElementosFilhos(e));
			} else if (e.getNodeName().equalsIgnoreCase("exame")) {
				requisicao.exames = parseExames(XMLUtil.getElementosFilhos(e), requisicao);
			}
		}
		this.requisicoes.add(requisicao);
	}
	
	private ArrayList<ExameAlvaro> parseExames(List<Element> elements, RequisicaoAlvaro requisicao) {
		ArrayList<ExameAlvaro> exames = new ArrayList<ExameAlvaro>();
		ExameAlvaro exame;
		LinhaResultadoAlvaro linha;
		for(Element e: elements) {
			// The result fields below are set on the object locateExame returns, which is a clone,
			// not the entry kept in this.exames.
			exame = this.locateExame(e.getAttribute("codigo"));
			if (exame == null) {
				// Codes with no registered definition are skipped without notice, so the request
				// can list fewer exams than the XML.
				continue;
			}
			exame.dataResultado = e.getAttribute("dataresultado");
			exame.metodo = e.getAttribute("metodo");
			exame.normal = e.getAttribute("normal");
			
			List<Element> list = XMLUtil.getElementosFilhos(e);
			for (Element l : list) {
				linha = new LinhaResultadoAlvaro();
				// A sample is looked up only among this request's samples, by code and without
				// regard to case; the result is null when none matches.
				linha.amostra = locateAmostra(l.getAttribute("amostra"), requisicao);
				linha.linhaResultado = l.getAttribute("linharesultado");
				linha.resultado = l.getAttribute("resultado");
				exame.linhasResultado.add(linha);
			}
			exames.add(exame);
		}
		return exames;
	}

	private ArrayList<AmostraAlvaro> parseAmostras(List<Element> elements) {
		ArrayList<AmostraAlvaro> amostras = new ArrayList<AmostraAlvaro>();
		AmostraAlvaro a ;
		for (Element e : elements) {
			a = new AmostraAlvaro();
			a.codigo = e.getAttribute("codigo");
			a.descricao = e.getAttribute("descricao");
			a.material = e.getAttribute("material");
			amostras.add(a);
		}
		return amostras;
	}

	private PacienteAlvaro locatePaciente(String paciente) {
		for (PacienteAlvaro p : this.pacientes) {
			// The first patient whose codigo_aol matches, ignoring case, wins.
			if (p.codigoAOL.equalsIgnoreCase(paciente)) {
				return p;
			}
		}
		return null;
	}
	
	private ExameAlvaro locateExame(String exame) {
		for (ExameAlvaro e : this.exames) {
			if (e.codigo.equalsIgnoreCase(exame)) {
				// The definition is cloned so that each request can fill in its own result data.
				return (ExameAlvaro) e.clone();
			}
		}
		return null;
	}
	
	private AmostraAlvaro locateAmostra(String amostra, RequisicaoAlvaro requisicao) {
		for (AmostraAlvaro a : requisicao.amostras) {
			if (a.codigo.equalsIgnoreCase(amostra)) {
				return a;
			}
		}
		return null;
	}
}
