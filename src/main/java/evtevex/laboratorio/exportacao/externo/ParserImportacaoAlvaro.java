package evtevex.laboratorio.exportacao.externo;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Classe para montar um objecto Registro a partir de um arquivo no formato XML de solicitações externas.
 * Estrutura do xml:
 * 
 * <!ELEMENT solicitacoes (entidade+)>
 * <!ATTLIST solicitacoes versao CDATA #REQUIRED>
 * <!ATTLIST solicitacoes lis CDATA #REQUIRED>
 * <!ATTLIST solicitacoes operador CDATA #REQUIRED>
 * <!ATTLIST solicitacoes datahora CDATA #REQUIRED>
 * 
 * <!ELEMENT entidade (pacientes?, medicos?, solicitacao*)>
 * <!ATTLIST entidade codigo CDATA>
 * 
 * <!ELEMENT pacientes (paciente*)>
 * <!ATTLIST paciente codigo_lis CDATA>
 * <!ATTLIST paciente datanasc CDATA>
 * <!ATTLIST paciente nome CDATA>
 * <!ATTLIST paciente sexo CDATA>
 * 
 * <!ELEMENT medicos (medicos*)>
 * <!ATTLIST medicos crm CDATA>
 * <!ATTLIST medicos nome CDATA>
 * 
 * <!ELEMENT solicitacao (amostra+)>
 * <!ATTLIST solicitacao codigo_lis CDATA>
 * <!ATTLIST solicitacao codigo_paciente CDATA>
 * <!ATTLIST solicitacao crm CDATA>
 * <!ATTLIST solicitacao data CDATA>
 * <!ATTLIST solicitacao observacao CDATA>
 * 
 * <!ELEMENT amostra (exame+)>
 * <!ATTLIST amostra descricao CDATA>
 * <!ATTLIST amostra material CDATA>
 * <!ATTLIST amostra identificacao CDATA>
 * 
 * 	<!ELEMENT exame EMPTY>
 *		<!ATTLIST exame codigo CDATA>
 * 		<!ATTLIST exame dados_adicionais CDATA>
 * 		<!ATTLIST exame id_lis CDATA>
 * 
 * Observações:
 * - Entre parenteses, estão a indicação da cardinalidade entre os elementos.
 * - O atributo "codigo" do XML elemento exame (composto de codigo_exame "|" e codigo_material_coleta) aproveitado
 * para o EVTEVEX, sendo divido nos campos "exa_codigo" e "mco_codigo".
 */
public class ParserImportacaoAlvaro {
	
	public static final String TAG_SOLICITACOES = "solicitacoes";
	public static final String TAG_PACIENTES = "pacientes";
	public static final String TAG_ENTIDADE = "entidade";
	public static final String TAG_MEDICOS = "medicos";
	public static final String TAG_SOLICITACAO = "solicitacao";
	public static final String TAG_AMOSTRAS = "amostras";
	public static final String TAG_AMOSTRA = "amostra";
	public static final String TAG_EXAME = "exame";
	public static final String TAG_EXAMES = "exames";
	public static final String TAG_MATERIAIS = "materiais";
	public static final String TAG_MEDICO = "medicos";
	
	public static final String TAG_MEDICO_CRM = "crm";
	public static final String TAG_MEDICO_NOME = "nome";

	// atributos da tag solicitacoes
	public static final String TAG_SOLICITACOES_VERSAO = "versao";
	public static final String TAG_SOLICITACOES_LIS = "lis";
	public static final String TAG_SOLICITACOES_OPERADOR = "operador"; 
	public static final String TAG_SOLICITACOES_DATAHORA = "datahora";
	
	// atributos da tag entidade
	public static final String TAG_ENTIDADE_CODIGO = "codigo";  
	
	// atributos da tag pacientes
	public static final String TAG_PACIENTE = "paciente";
	public static final String TAG_PACIENTE_CODIGO_LIS = "codigo_lis";
	public static final String TAG_PACIENTE_DATANASC = "datanasc";
	public static final String TAG_PACIENTE_NOME = "nome";
	public static final String TAG_PACIENTE_SEXO = "sexo";
	public static final String TAG_PACIENTE_PESO = "peso";
	public static final String TAG_PACIENTE_PESO_CONCENT = "peso do paciente";
	public static final String TAG_PACIENTE_ALTURA = "altura";
	
	// atributos da tag solicitacao
	public static final String TAG_SOLICITACAO_CODIGO_LIS = "codigo_lis";
	public static final String TAG_SOLICITACAO_CODIGO_PACIENTE = "codigo_paciente";
	public static final String TAG_SOLICITACAO_CRM = "crm";
	public static final String TAG_SOLICITACAO_DATA = "data";
	public static final String TAG_SOLICITACAO_DUM = "dum";
	public static final String TAG_SOLICITACAO_OBSERVACAO = "observacao";
	
	// atributos da tag amostra
	public static final String TAG_AMOSTRA_DESCRICAO = "descricao";
	public static final String TAG_AMOSTRA_MATERIAL = "material";
	public static final String TAG_AMOSTRA_IDENTIFICACAO = "identificacao";
	
	// atributos da tag exame
	public static final String TAG_EXAME_CODIGO = "codigo";
	public static final String TAG_EXAME_DADOS_ADICIONAIS = "dados_adicionais";
	public static final String TAG_EXAME_ID_LIS = "id_lis";
	
	public static final String TAG_EXAME_VOLUME = "volume";
	public static final String TAG_EXAME_TEMPO_JEJUM = "tempojejum";
	public static final String TAG_EXAME_TEMPO_DIURESE = "tempodiurese";
	public static final String TAG_EXAME_DATA_MATERIAL = "exr_datamaterial";
	
	public static final String TAG_EXAME_EVTEVEX = "exa_codigo";
	public static final String TAG_EXAME_MATERIAL_EVTEVEX = "mco_codigo";

	/**
	 * Método para analisar o xml em busca de dados da entidade, pacientes, médicos e 	
	 * 		solicitações cadastradas.
	 * @param xmlReqAlvaro
	 * @return Registro
	 */ 
	public static Registro importarRemessa(File xmlReqAlvaro) throws Exception {
		// The stream opened here is never closed by this class. Parse failures are logged and
		// yield an empty Registro, not an exception.
		return importarRemessa(new FileInputStream(xmlReqAlvaro));
	}
	
	/**
	 * Builds one flat Registro from the "solicitacoes" root: its four attributes, the entity code
	 * and the "pacientes", "medicos" and "solicitacoes" entries. If the root has another name, the
	 * result is empty. Each "entidade" writes the same keys, so with several entities only the
	 * last one's values remain.
	 */
	public static Registro importarRemessa(InputStream xmlReqAlvaro) {
		Registro remessa = new Registro();
		Document doc = analisarXML(xmlReqAlvaro);
		if(doc == null)
			return remessa;
		
		// leitura dos dados do XML
		Element raiz = doc.getDocumentElement();
		if ( raiz.getNodeName().equalsIgnoreCase(TAG_SOLICITACOES) ) {
			// salvação dos dados que estão nos atributos do elemento "solicitacoes"
			remessa.setValor(TAG_SOLICITACOES_VERSAO, raiz.getAttribute(TAG_SOLICITACOES_VERSAO));
			remessa.setValor(TAG_SOLICITACOES_LIS, raiz.getAttribute(TAG_SOLICITACOES_LIS));
			remessa.setValor(TAG_SOLICITACOES_OPERADOR, raiz.getAttribute(TAG_SOLICITACOES_OPERADOR));
			remessa.setValor(TAG_SOLICITACOES_DATAHORA, raiz.getAttribute(TAG_SOLICITACOES_DATAHORA));
			
			List<Element> entidades = XMLUtil.getElementosFilhos(raiz);
			for (Element entidade : entidades) {
				if ( entidade.getNodeName().equalsIgnoreCase(TAG_ENTIDADE) ) {
					
					// salvação de um dado da entidade 
					remessa.setValor(TAG_ENTIDADE_CODIGO, entidade.getAttribute(TAG_ENTIDADE_CODIGO));
					
					List<Element> filhos = XMLUtil.getElementosFilhos(entidade);
					List<Registro> solicitacoes = new ArrayList<Registro>();
					// Stays null until a "pacientes" element is read. Requests are parsed in
					// document order, so a request only sees patients listed before it.
					HashMap<String, Registro> pacientes = null;

					for (Element e : filhos) {
						if ( e.getNodeName().equalsIgnoreCase(TAG_PACIENTES) ) {
							pacientes = parsePacientes(XMLUtil.getElementosFilhos(e));
							// The same map object is stored in the result. Weight and height
							// values written later by setDadoAdicionalPac therefore show up in the
							// returned patients.
							remessa.setValor(TAG_PACIENTES, pacientes);
						} else if ( e.getNodeName().equalsIgnoreCase(TAG_MEDICOS) ) {
							remessa.setValor(TAG_MEDICOS, parseMedicos(XMLUtil.getElementosFilhos(e)));
						} else if ( e.getNodeName().equalsIgnoreCase(TAG_SOLICITACAO) ) {
							solicitacoes.add(parseSolicitacao(e, pacientes));
						}
					}
					remessa.setValor(TAG_SOLICITACOES, solicitacoes);
				}
			}
		}
		return remessa;
	}

	/**
	 * Análise do stream que contem o XML.
	 * @param stream - contendo XML
	 * @return Document - resultado da análise do XML via DocumentBuilder
	 */
	private static Document analisarXML(InputStream stream) {
		Document doc = null;
		try {
			// Any parse exception is logged and reported. The finally then returns null, and the
			// caller turns that into an empty Registro.
			doc = XMLUtil.analisarXML(stream);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
		} finally { return doc; }
	}
	
	/**
	 * Método que preenche um objeto Registro com os dados do elemento "solicitacao".
	 * 		
	 * @param solicitacao
	 * @return Registro
	 */
	private static Registro parseSolicitacao(Element solicitacao, HashMap<String, Registro> pacientes) {
		Registro reg = new Registro();
		reg.setValor(TAG_SOLICITACAO_CODIGO_LIS, solicitacao.getAttribute(TAG_SOLICITACAO_CODIGO_LIS));
		reg.setValor(TAG_SOLICITACAO_CODIGO_PACIENTE, solicitacao.getAttribute(TAG_SOLICITACAO_CODIGO_PACIENTE));
		reg.setValor(TAG_SOLICITACAO_CRM, solicitacao.getAttribute(TAG_SOLICITACAO_CRM));
		reg.setValor(TAG_SOLICITACAO_DATA, Funcoes.stringToDate(solicitacao.getAttribute(TAG_SOLICITACAO_DATA)));
		reg.setValor(TAG_SOLICITACAO_OBSERVACAO, solicitacao.getAttribute(TAG_SOLICITACAO_OBSERVACAO));
		
		List<Registro> amostras = new ArrayList<Registro>();
		for (Element e : XMLUtil.getElementosFilhos(solicitacao)) {
			if ( e.getNodeName().equalsIgnoreCase(TAG_AMOSTRA) ) {
				Registro amostra = new Registro();
				amostra.setValor(TAG_AMOSTRA_DESCRICAO, e.getAttribute(TAG_AMOSTRA_DESCRICAO));
				amostra.setValor(TAG_AMOSTRA_MATERIAL, e.getAttribute(TAG_AMOSTRA_MATERIAL));
				amostra.setValor(TAG_AMOSTRA_IDENTIFICACAO, e.getAttribute(TAG_AMOSTRA_IDENTIFICACAO));
				
				List<Registro> exames = new ArrayList<Registro>();
				// Every child of "amostra" is read as an exam, whatever its tag name.
				for (Element eExame : XMLUtil.getElementosFilhos(e)) {
					Registro exame = new Registro();
					exame.setValor(TAG_EXAME_CODIGO, eExame.getAttribute(TAG_EXAME_CODIGO));
					exame.setValor(TAG_EXAME_DADOS_ADICIONAIS, eExame.getAttribute(TAG_EXAME_DADOS_ADICIONAIS));
					exame.setValor(TAG_EXAME_ID_LIS, eExame.getAttribute(TAG_EXAME_ID_LIS));
					
					// "codigo" of the form "exam|material" is split, e.g. "GLI|12" gives
					// exa_codigo "GLI" and mco_codigo Integer 12. A non-numeric part after the bar
					// throws NumberFormatException out of importarRemessa. A leading bar (index 0)
					// sets neither field.
					if (eExame.getAttribute(TAG_EXAME_CODIGO).contains("|")) {
						int index = eExame.getAttribute(TAG_EXAME_CODIGO).indexOf("|");
						if (index > 0) {
							exame.setValor(TAG_EXAME_EVTEVEX, eExame.getAttribute(TAG_EXAME_CODIGO).substring(0, eExame.getAttribute(TAG_EXAME_CODIGO).indexOf("|")));
							exame.setValor(TAG_EXAME_MATERIAL_EVTEVEX, Integer.parseInt(eExame.getAttribute(TAG_EXAME_CODIGO).substring(eExame.getAttribute(TAG_EXAME_CODIGO).indexOf("|")+1)));					
						}
					} else {
						// Without a bar the material comes from the enclosing amostra as a String,
						// not as the Integer of the split branch.
						exame.setValor(TAG_EXAME_EVTEVEX, eExame.getAttribute(TAG_EXAME_CODIGO));
						exame.setValor(TAG_EXAME_MATERIAL_EVTEVEX, e.getAttribute(TAG_AMOSTRA_MATERIAL));
					}
					// Each exam gets the request date as its material date, parsed again for every
					// exam.
					exame.setValor(TAG_EXAME_DATA_MATERIAL,Funcoes.stringToDate(solicitacao.getAttribute(TAG_SOLICITACAO_DATA)));
					
					// carregando dados adicionais
					// devem existir como "dados adicionais" alguns registros como peso, altura e demais dados antropometricos
										
					setDadoAdicionalPac(solicitacao, pacientes, eExame, TAG_PACIENTE_PESO);
					setDadoAdicionalPac(solicitacao, pacientes, eExame, TAG_PACIENTE_PESO_CONCENT);
					setDadoAdicionalPac(solicitacao, pacientes, eExame, TAG_PACIENTE_ALTURA);
					setDadoAdicionalExame(solicitacao, exame, eExame, TAG_EXAME_VOLUME);
					setDadoAdicionalExame(solicitacao, exame, eExame, TAG_EXAME_TEMPO_JEJUM);
					setDadoAdicionalSolicitacao(reg, eExame, TAG_SOLICITACAO_DUM);
					
					exames.add(exame);
				}
				amostra.setValor(TAG_EXAMES, exames);
				amostras.add(amostra);
			}
		}
		reg.setValor(TAG_AMOSTRAS, amostras);		
		return reg;
	}
	
	/**
	 * Método que altera o valor do objeto Registro paciente com o código de paciente igual ao "codigo_paciente".
	 * @param solicitacao, pacientes, exame, campo
	 */
	private static void setDadoAdicionalPac(Element solicitacao, HashMap<String, Registro> pacientes, Element exame, String campo) throws NumberFormatException {		
		// Keys are matched by substring, not exact name. The value is everything after the first
		// '='. Non-numeric values are skipped, and when several lines match, the last numeric one
		// wins. The patient is looked up by the request's "codigo_paciente".
		if (exame.getAttribute(TAG_EXAME_DADOS_ADICIONAIS).contains(campo + "=")) {
			String dado[] = exame.getAttribute(TAG_EXAME_DADOS_ADICIONAIS).split("\n");
			for (String str : dado) {
				String valor = str.substring(str.indexOf('=') + 1);
				if (str.contains(campo + "=") && Funcoes.isNumeric(valor) && pacientes != null && pacientes.get(solicitacao.getAttribute(TAG_SOLICITACAO_CODIGO_PACIENTE)) != null)
					pacientes.get(solicitacao.getAttribute(TAG_SOLICITACAO_CODIGO_PACIENTE)).setValor(campo, Double.parseDouble(valor));
			}
		}
	}

	/**
	 * Método que altera o valor de um objeto Registro exame. Já a instância eleExame é relacionada a tag "exame".
	 * @param solicitacao, exame, eleExame, campo
	 */
	private static void setDadoAdicionalExame(Element solicitacao, Registro exame, Element eleExame, String campo) {		
		if (eleExame.getAttribute(TAG_EXAME_DADOS_ADICIONAIS).contains(campo + "=")) {
			String dado[] = eleExame.getAttribute(TAG_EXAME_DADOS_ADICIONAIS).split("\n");
			for (String str : dado) {
				String valor = str.substring(str.indexOf('=') + 1);
				if (str.contains(campo + "=") && Funcoes.isNumeric(valor))
					exame.setValor(campo, Double.parseDouble(valor));
			}
		}
	}
	
	private static void setDadoAdicionalSolicitacao(Registro reg, Element eleExame, String campo) {		
		if (eleExame.getAttribute(TAG_EXAME_DADOS_ADICIONAIS).contains(campo + "=")) {
			String dado[] = eleExame.getAttribute(TAG_EXAME_DADOS_ADICIONAIS).split("\n");
			for (String str : dado) {
				String valor = str.substring(str.indexOf('=') + 1);
				// Unlike the numeric setters, the DUM value is kept as raw text, including an
				// empty one.
				if (str.contains(campo + "="))
					reg.setValor(campo, valor);
			}
		}
	}

	/**
	 * Método que preenche um objeto Registro com os dados de um médico.
	 * 		Apenas 2 campos de dados deste elemento são captados: crm e nome;
	 * @param elementosFilhos
	 * @return HashMap<String, Registro> de médicos, identificados pelo crm.
	 */
	private static HashMap<String, Registro> parseMedicos(List<Element> elementosFilhos) {
		HashMap<String, Registro> medicos = new HashMap<String, Registro>();
		for (Element e : elementosFilhos) {
			// Each doctor entry is itself a "medicos" element (TAG_MEDICO equals TAG_MEDICOS).
			// Duplicate CRMs keep the last entry.
			if ( e.getNodeName().equalsIgnoreCase(TAG_MEDICOS) ) {
				Registro med = new Registro();
				med.setValor(TAG_MEDICO_CRM, e.getAttribute(TAG_MEDICO_CRM));
				med.setValor(TAG_MEDICO_NOME, e.getAttribute(TAG_MEDICO_NOME));
				medicos.put(e.getAttribute(TAG_MEDICO_CRM), med);
			}
		}
		return medicos;
	}

	/**
	 * Método que preenche um objeto Registro com os dados de um paciente.
	 *  	Apenas 4 campos de dados deste elemento são captados: codigo_lis, datanasc, nome e sexo.
	 * @param elementosFilhos
	 * @return HashMap<String, Registro> de objetos Registro de pacientes;
	 */
	private static HashMap<String, Registro> parsePacientes(List<Element> elementosFilhos) {
		HashMap<String, Registro> pacientes = new HashMap<String, Registro>();
		for (Element e : elementosFilhos) {
			if ( e.getNodeName().equalsIgnoreCase(TAG_PACIENTE) ) {
				Registro pac = new Registro();
				pac.setValor(TAG_PACIENTE_CODIGO_LIS, e.getAttribute(TAG_PACIENTE_CODIGO_LIS));
				pac.setValor(TAG_PACIENTE_DATANASC, Funcoes.stringToDate(e.getAttribute(TAG_PACIENTE_DATANASC)));
				pac.setValor(TAG_PACIENTE_NOME, e.getAttribute(TAG_PACIENTE_NOME));
				pac.setValor(TAG_PACIENTE_SEXO, e.getAttribute(TAG_PACIENTE_SEXO));
				// Patients are keyed by "codigo_lis", so duplicates keep the last entry. This is
				// the key that requests refer to.
				pacientes.put(e.getAttribute(TAG_PACIENTE_CODIGO_LIS), pac);
			}
		}
		return pacientes;
	}
}
