/*
 * Reads a lab results XML into one RequisicaoBalague per patient element, each holding the exams
 * parsed from its result entries. loadDadosExame walks pacientes/paciente under the root.
 * parseRequisicao reads the request identifiers and merges result entries of the same exam.
 * parseExame turns one entry into an ExameBalague with its fields, calling getExame to look up the
 * linked local exam and material whenever the exam code is numeric. Element names are matched
 * case-insensitively.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParserImportacaoBalague {
	public static List<RequisicaoBalague> loadDadosExame(File file, int codigoLabExterno) {
		
		List<RequisicaoBalague> requisicoes = new ArrayList<>();
		
		// A null document, from any parse failure, yields an empty list.
		Document doc = analisarXML(file);
		if (doc != null) {
			Element raiz = doc.getDocumentElement();
			for (Element e : XMLUtil.getElementosFilhos(raiz)) {
				if (e.getNodeName().toLowerCase().equals("pacientes")) {
					for (Element paciente : XMLUtil.getElementosFilhos(e)) {
						if (paciente.getNodeName().toLowerCase().equals("paciente")) {
							requisicoes.add(parseRequisicao(paciente, codigoLabExterno));
						}						
					}
				}
			}
		}
		return requisicoes;
	}
	
	private static Document analisarXML(File arquivo) {		
		Document doc = null;
		
		try {
			try {
				doc = XMLUtil.analisarXML(arquivo);
				
			} catch (Exception e) {
				// Parsing exceptions are shown in a message attached to the laboratory window
				// before null is returned.
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
				
			}
		} catch (Throwable e) {
			// qualquer outra falha resulta em documento nulo
		}
		
		return doc;
	}
	
	private static RequisicaoBalague parseRequisicao(Element paciente, int codigoLabExterno) {
		RequisicaoBalague req = new RequisicaoBalague();
		// Keyed by exam code as text, or by description when the code is missing, so several
		// result entries of the same exam end up as one exam.
		Map<String, ExameBalague> exames = new HashMap<>();
		
		for (Element e : XMLUtil.getElementosFilhos(paciente)) {
			if (e.getNodeName().toLowerCase().equals("cd_paciente")) {
				req.setPaciente(e.getTextContent());
			
			} else if (e.getNodeName().toLowerCase().equals("cd_pedido")) {
				// The order code is split into the branch at index 0 and the request at index 1.
				String[] codigo = Funcoes.getFilialRequisicao(e.getTextContent());
				req.setFilial(codigo[0]);
				req.setRequisicao(codigo[1]);
				
			} else if (e.getNodeName().toLowerCase().equals("exames")) {
				for (Element ele : XMLUtil.getElementosFilhos(e)) {
					if (ele.getNodeName().toLowerCase().equals("resultados")) {
						ExameBalague ex = parseExame(ele, codigoLabExterno);
						
						if (ex != null) {
							if (ex.getCodigo() != null) {
								// For a repeat of a known code, only its fields are appended to
								// the first exam, so dates and links from later entries are
								// dropped.
								if (exames.containsKey(ex.getCodigo().toString())) {
									for (CampoBalague campo : ex.getCampos()) {
										exames.get(ex.getCodigo().toString()).addCampo(campo);
									}
								} else {
									exames.put(ex.getCodigo().toString(), ex);
								}
							} else {
								// Without a numeric code the description is the key, so a later
								// entry with the same description replaces the earlier one instead
								// of merging.
								exames.put(ex.getDescricao(), ex);
							}
						}
					}
				}
			}
		}
		
		// Exams are added in HashMap iteration order, not file order.
		req.getExames().addAll(exames.values());
		return req;
	}
	
	/**
	 * Each result entry describes one parameter: the field created first takes cd_parametro and
	 * valor, while unidade and metodologia each add a further field. The outcome depends on
	 * element order, since after unidade or metodologia a later valor lands on the newest field.
	 */
	private static ExameBalague parseExame(Element resultado, int codigoLabExterno) {
		CampoBalague campoBalague = new CampoBalague();
		ExameBalague exameBalague = new ExameBalague();
		String codigoParametro = "";
		
		exameBalague.addCampo(campoBalague);
		for (Element e : XMLUtil.getElementosFilhos(resultado)) {
			
			if (e.getNodeName().toLowerCase().equals("cd_exame")) {
				// Only a numeric exam code is stored as the code and triggers the database lookup;
				// any other text becomes the description and leaves the code unset.
				if (Funcoes.isNumeric(e.getTextContent())) {
					exameBalague.setCodigo(Integer.parseInt(e.getTextContent()));
					getExame(e.getTextContent(), codigoLabExterno, exameBalague);
				} else {
					exameBalague.setDescricao(e.getTextContent());
				}
				
			} else if (e.getNodeName().toLowerCase().equals("cd_parametro")) {
				codigoParametro = e.getTextContent();
				campoBalague.setCodigo(e.getTextContent());
				
			} else if (e.getNodeName().toLowerCase().equals("dt_alteracao")) {
				exameBalague.setDataAlteracao(Funcoes.stringToDate("yyyy-MM-dd HH:mm:ss", e.getTextContent()));
			
			} else if (e.getNodeName().toLowerCase().equals("dt_resultado")) {
				exameBalague.setDataResultado(Funcoes.stringToDate("yyyy-MM-dd HH:mm:ss", e.getTextContent()));
			
			} else if (e.getNodeName().toLowerCase().equals("valor")) {
				// The decimal point becomes a comma, so 5.3 is stored as 5,3.
				campoBalague.setResultado(e.getTextContent().replace('.', ','));
			
			} else if (e.getNodeName().toLowerCase().equals("unidade")) {
				campoBalague = new CampoBalague();
				// The UN suffix marks the unit field: parameter GLI with unit mg/dL adds field
				// GLIUN holding mg/dL. It uses the cd_parametro seen so far, which is empty if
				// none has appeared yet.
				campoBalague.setCodigo(codigoParametro + "UN");
				campoBalague.setResultado(e.getTextContent());
				exameBalague.addCampo(campoBalague);
				
			} else if (e.getNodeName().toLowerCase().equals("metodologia")) {
				campoBalague = new CampoBalague();
				campoBalague.setCodigo("Metodologia");
				campoBalague.setResultado(e.getTextContent());
				exameBalague.addCampo(campoBalague);
				
			}
		}
		
		return exameBalague;
	}
		
	/**
	 * Finds the relation whose XML contains <codigo>N</codigo>, matching case-insensitively. Only
	 * the first row is used. With no match, the exam keeps its Evtevex fields unset.
	 */
	private static void getExame(String codigoExame, int codigoLabExterno, ExameBalague exameBalague) {
		Statement st = Conexao.getStatement();
		
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  a.exa_codigo, a.mco_codigo \n");
				bui.append("from examematcoletalabexterno a \n");
				bui.append("where \n");
				bui.append(" a.ele_xmllabexterno <> '' and a.ele_xmllabexterno is not null and \n");
				bui.append(" a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append(" a.lae_codigo = ").append(codigoLabExterno).append(" and \n");
				// The code goes into the ilike pattern as is; parseExame only passes text that
				// Funcoes.isNumeric accepted.
				bui.append(" a.ele_xmllabexterno ilike '%<codigo>").append(codigoExame).append("</codigo>%'");
				
				ResultSet rs = Conexao.executeQuery(st, bui.toString());
				if (rs.next()) {
					exameBalague.setExameEvtevex(rs.getString("exa_codigo"));
					exameBalague.setMaterialEvtevex(rs.getString("mco_codigo"));
				}
			
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
			// The statement is closed on both the success and the SQL error paths, since the catch
			// does not rethrow.
			Conexao.fecharStatement(st);
		}
	}
}
