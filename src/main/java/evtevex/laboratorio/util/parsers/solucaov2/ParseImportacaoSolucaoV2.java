/*
 * Reads the XML file picked in a file chooser and turns each "exame" child of the root element
 * into a Registro, keyed by its cd_db value. parseXml gets the document from analisarXML, which
 * reports any failure in a message dialog and hands back null. It then passes the root's child
 * elements to the static parse. parse copies the known child elements' text into the exam record.
 * It also builds one parameter record per "parametro" element, each with an optional
 * reference-value sub-record, and gathers "REGIAO_COLETA" elements into a list stored on the exam.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.db2.ParserImportacaoDB;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParseImportacaoSolucaoV2 extends ParserImportacaoDB {
	
	/**
	 * doc is assigned only after XMLUtil.analisarXML returns, so the caller gets null whenever
	 * parsing throws, after the user has seen the error message.
	 */
	private Document analisarXML(File arquivo){
		Document doc = null;
		try{
			doc = XMLUtil.analisarXML(arquivo);
		}catch (Exception e){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n"+e.getMessage(), e.getStackTrace());				
		}finally{
			// Qualquer falha resulta no documento obtido até o momento (ou null)
			return doc;
		}
	}
	@Override
	public Map<String, Registro> parseXml(JFileChooser chooser, int codigoLabExterno) {
		Document doc = analisarXML(chooser.getSelectedFile());
		// A file that cannot be parsed yields null, not an empty map, so callers must tell "no
		// file" apart from "no exams".
		if (doc == null)
			return null;
		return (parse(XMLUtil.getElementosFilhos(doc.getDocumentElement()), codigoLabExterno));
	}
	
	/**
	 * Element names are matched case-insensitively and root children other than "exame" are
	 * skipped; two exams with the same cd_db leave only the later one in the map.
	 */
	public static Map<String, Registro> parse(List<Element> elements, int codigoLabExterno){
		Map<String, Registro> examesCadastro = new HashMap<String, Registro>();
		
		for (Element exame: elements)
			if (exame.getNodeName().equalsIgnoreCase("exame")){	
				// Per-exam parameters are keyed by their "sequencia" attribute, so a repeated
				// sequencia keeps only the last parameter.
				Map<String, Registro> parametrosCadastro = new HashMap<String,Registro>();
				ArrayList<Registro> parametrosRegiaoColeta = new ArrayList<Registro>();
				List<Element> fields = XMLUtil.getElementosFilhos(exame);
				Registro reg=new Registro();
				for(Element field: fields) {
					// cd_exame also fills cd_db, so cd_db defaults to the exam code. An explicit
					// cd_db element wins only if it comes later: with cd_db=7 before cd_exame=12
					// the key ends as 12, and in the reverse order it ends as 7.
					if (field.getNodeName().equalsIgnoreCase("cd_exame")) {
						reg.setValor("cd_exame",field.getTextContent());
						reg.setValor("cd_db",field.getTextContent());
					}				
					else if (field.getNodeName().equalsIgnoreCase("cd_db")) 
							 reg.setValor("cd_db",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("ds_exame")) 
							 reg.setValor("ds_exame",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("sinonimo")) 
						 	 reg.setValor("sinonimo",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("metodologia")){ 
						 	 reg.setValor("metodologia",field.getTextContent());
					   }
					   else if (field.getNodeName().equalsIgnoreCase("material")) 
							 reg.setValor("material",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("volume_obrigatorio")) 
						 	 reg.setValor("volume_obrigatorio",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("peso_e_altura_obrigatorio")) 
							 reg.setValor("peso_e_altura_obrigatorio",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("peso_obrigatorio")) 
						 	 reg.setValor("peso_obrigatorio",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("altura_obrigatorio")) 
							 reg.setValor("altura_obrigatorio",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("data_alteracao_laudo")) 
							 reg.setValor("data_alteracao_laudo",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("alterar_Material")) 
						 	 reg.setValor("alterar_Material",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("texto_padrao"))  
							 reg.setValor("texto_padrao",field.getTextContent());
					   else if (field.getNodeName().equalsIgnoreCase("parametro")){
						   	// Each parameter's scalar data comes from attributes of the
						   	// "parametro" element, while text and reference values come from its
						   	// child elements.
						   	Registro parametro = new Registro();
						    getAtributo(field,parametro,"sequencia");
							getAtributo(field,parametro,"cd_parametro");
							getAtributo(field,parametro,"ds_parametro");										
							getAtributo(field,parametro,"unidade");
							getAtributo(field,parametro,"tipo");
							getAtributo(field,parametro,"metodologia_parametro");
							getAtributo(field,parametro,"possui_vr");							
						    if (field.hasChildNodes()){
								List<Element> parametrosFilho = XMLUtil.getElementosFilhos(field);
							    for (Element param: parametrosFilho){
							    	if (param.getNodeName().equalsIgnoreCase("texto_padrao")) 
							    		parametro.setValor("texto_padrao",param.getTextContent());
							    	else if (param.getNodeName().equalsIgnoreCase("valorReferencia")){																				
										    // Reference-value metadata is read from attributes and
										    // the value lines from nested elements. Each
										    // valorReferencia child replaces the previous one on
										    // the parameter, so only the last one survives.
										    Registro valorReferencia = new Registro();
										    getAtributo(param,valorReferencia,"cd_exame");
										    getAtributo(param,valorReferencia,"cd_db");
										    getAtributo(param,valorReferencia,"cd_parametro");
										    getAtributo(param,valorReferencia,"data");
										    getAtributo(param,valorReferencia,"sexo");
										    getAtributo(param,valorReferencia,"idade");
										    getAtributo(param,valorReferencia,"idade_dias");
										    if (param.hasChildNodes()){
												List<Element> valoresReferencia = XMLUtil.getElementosFilhos(param);
												// Non-blank texts of nested valorReferencia elements
												// are joined with a trailing newline each, e.g.
												// "0-10", blank, "11-20" gives "0-10\n11-20\n".
												StringBuilder valoresRef = new StringBuilder();
											    for (Element vlrRef: valoresReferencia){
											    	if (vlrRef.getNodeName().equalsIgnoreCase("valorReferencia"))
											    		if (!Funcoes.textoVazio(vlrRef.getTextContent())) 
											    			valoresRef.append(vlrRef.getTextContent()).append("\n");
											    }					
											    valorReferencia.setValor("valorRef",valoresRef.toString());
										    }
											parametro.setValor("valorReferencia",valorReferencia);
							    	}
							    }
						    }
						    // A parameter is stored even when it has no child nodes; in that case
						    // it carries only its attributes.
						    parametrosCadastro.put(parametro.getString("sequencia"),parametro);
					}
					else if (field.getNodeName().equalsIgnoreCase("REGIAO_COLETA")){
						// Collection regions keep document order in a list, unlike parameters,
						// which are keyed in a map.
						Registro parametro = new Registro();
					    getAtributo(field,parametro,"CD_REGIAO_COLETA");
						getAtributo(field,parametro,"DS_REGIAO_COLETA");
						parametrosRegiaoColeta.add(parametro);
					}
				}	
				// The parameter map and region list are set on every exam, even when empty, so
				// readers find both keys.
				reg.setValor("parametro",parametrosCadastro);
				reg.setValor("REGIOES_COLETA", parametrosRegiaoColeta);
				examesCadastro.put(reg.getString("cd_db"), reg);	
			}			    		  
		return examesCadastro;
	}	
}
