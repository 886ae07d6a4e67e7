/*
 * Builds an exam catalog from XML elements. Material elements fill a code-to-description table,
 * then exam elements become Exame objects keyed by codigo, and each one looks up its material
 * description in that table, so materials must be parsed before exams. Child elements named
 * linhasreferencia and valorreferencia, matched without regard to case, supply the result-line
 * descriptions and the reference text.
 */
package evtevex.testes.alvaro;

import evtevex.util.xml.XMLUtil;

import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseExamesAlvaro {

	Hashtable<String, String> material = new Hashtable<String, String>(); 
	Hashtable<String, Exame> exames = new Hashtable<String, Exame>();

	private void parseMateriais(List<Element> elements) {
		for (Element e : elements) {
			this.material.put(e.getAttribute("codigo"), e.getAttribute("descricao"));
		}
	}
	
	private void parseExames(List<Element> elements) {
		for (Element e : elements) {
			String codigo = e.getAttribute("codigo");
			String descricao = e.getAttribute("descricao");
			String materialCodigo = e.getAttribute("materialpadrao");
			Exame exa = new Exame();
			exa.codigo = codigo;
			exa.descricao = descricao;
			exa.material = materialCodigo;
			// Null when the materialpadrao code was not in the table when this exam was read.
			exa.materialDescricao = material.get(materialCodigo);

			if (e.hasChildNodes()) {
				List<Element> childs = XMLUtil.getElementosFilhos(e);
				for (Element c : childs) {
					if (c.getNodeName().equalsIgnoreCase("linhasreferencia")) {
						parseLinhas(c, exa);
					} else if (c.getNodeName().equalsIgnoreCase("valorreferencia")) {
						parseValoresReferencia(c, exa);
					}
				}
			}
			// A repeated codigo replaces the exam stored earlier under that code.
			exames.put(codigo, exa);
		}
	}

	private void parseLinhas(Element linhas, Exame exa) {
		List<Element> l = XMLUtil.getElementosFilhos(linhas);
		for (Element e : l) {
			exa.linhasResultado.put(e.getAttribute("codigo"), e.getAttribute("descricao"));
		}
	}

	/**
	 * Joins the values of the child nodes in order, so text split across several text nodes comes
	 * out whole.
	 */
	private void parseValoresReferencia(Element c, Exame e) {
		StringBuffer sb = new StringBuffer();
		NodeList nl = c.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			sb.append(nl.item(i).getNodeValue());
		}
		e.valorReferencia = sb.toString();
	}

	public static void main(String[] args) {
		new ParseExamesAlvaro();
	}
}
