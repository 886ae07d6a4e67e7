/*
 * Reads a request element into a flat list of exam/sample pairs, filling each pair's material from
 * the samples read earlier in the same element. The sample list itself is discarded after parsing,
 * and only the exam pairs are kept.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

class Solicitacao {
	ArrayList<SolicitacaoExame> exames = new ArrayList<>();
	
	public static Solicitacao parse(Element solicitacao) {
		ArrayList<SolicitacaoAmostra> sAmostras = new ArrayList<>();
		Solicitacao sol = new Solicitacao();
		
		List<Element> filhos = XMLUtil.getElementosFilhos(solicitacao);
		
		for (Element e : filhos) {
			if (e.getNodeName().equalsIgnoreCase("amostras")) {
				List<Element> amostras = XMLUtil.getElementosFilhos(e);
				for (Element a : amostras) {
					SolicitacaoAmostra sAmostra = new SolicitacaoAmostra();
					sAmostra.amostra = a.getAttribute("codigo");
					sAmostra.material = a.getAttribute("material");
					sAmostras.add(sAmostra);
				}
			} else if (e.getNodeName().equalsIgnoreCase("exame")) {
				List<Element> resultados = XMLUtil.getElementosFilhos(e);
				for (Element r : resultados) {
					SolicitacaoExame exame = new SolicitacaoExame();
					exame.amostra = r.getAttribute("amostra");
					exame.exame = e.getAttribute("codigo");
					
					// Samples are matched case-insensitively and the first match wins, so an
					// amostras element that comes after an exame leaves that exam's material null;
					// e.g. sample A1 with material SORO gives a child with amostra="a1" the
					// material SORO.
					for (SolicitacaoAmostra s : sAmostras) {
						if (s.amostra.equalsIgnoreCase(exame.amostra)) {
							exame.material = s.material;
							break;
						}
					}
					
					sol.exames.add(exame);
				}
			}
		}
		
		return sol;
	}
}
