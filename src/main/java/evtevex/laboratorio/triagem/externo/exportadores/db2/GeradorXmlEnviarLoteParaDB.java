/*
 * Builds SOAP envelopes for sending one requisition's batch of exams to the external lab and for
 * querying that requisition's status. geraXml writes the credential fields and reduces the exam
 * list to exams not yet exported, storing that list back in the record. It then hands off to
 * escreverPedido, whose helpers write patient, questionnaire, requester and procedure blocks in
 * that order into one shared builder. Both public methods derive the service number the same way,
 * through getCodigo plus an optional batch suffix. Both log any exception and still return the
 * builder's XML.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class GeradorXmlEnviarLoteParaDB {
	
	/**
	 * Key of the per-exam configuration string from which gerarProcedimento reads cd_db, cd_exame,
	 * material, ds_exame and dadosAdicionais.
	 */
	private static final String ELE_XMLLABEXTERNO = "ele_xmllabexterno";
	private static final String FIL_CODIGO = "fil_codigo";
	
	private GeradorXmlEnviarLoteParaDB() {
	}
	
	/**
	 * A sequencialLote of null or "0" means the service number gets no batch suffix. isEstorno
	 * only changes the MPP code written for each procedure.
	 */
	public static String geraXml(String configuracaoLabExterno, Registro registro, boolean isEstorno, int digitosTuboFilial,
			int digitosTuboRequisicao, String sequencialLote, ArrayList<Registro> listaExames) {
		EscreverXmlDB xml = new EscreverXmlDB();
		try {
			xml.escrever(	"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
							+ "xmlns:diag=\"http://diagnosticosdobrasil.com.br\">");
			
			xml.escrever("<soapenv:Header/>");
			xml.escrever("<soapenv:Body>");
			xml.abrir(DBCamposEnvioLote.TAG_RECEBE_ATENDIMENTO.getTag());
			xml.abrir(DBCamposEnvioLote.TAG_ATENDIMENTO.getTag());
			
			xml.escrever(DBCamposEnvioLote.TAG_CODIGO_APOIADO.getTag(), StringUtil.getValor(configuracaoLabExterno, "codigo"));
			xml.escrever(DBCamposEnvioLote.TAG_CODIGO_SENHA_INTEGRACAO.getTag(), StringUtil.getValor(configuracaoLabExterno, "senha"));
			
			// A null argument falls back to the list stored in the record under "listaexames", so
			// at least one of the two must be non-null for the stream below to run.
			listaExames = listaExames == null ? (ArrayList<Registro>) registro.getValor("listaexames") : listaExames;
			
			// Envia apenas os exames ainda nao exportados
			final ArrayList<Registro> aux = new ArrayList<>();
			aux.addAll(listaExames.stream().filter(exame -> !exame.getBoolean("exa_exportado")).collect(Collectors.toList()));
			listaExames = aux;
			// The filtered list replaces the record's "listaexames", so after this call the
			// caller's record holds only the exams that were sent. If every exam is already
			// exported, the procedure list is written empty.
			registro.setValor("listaexames", aux);

			escreverPedido(xml, registro, isEstorno, digitosTuboFilial, digitosTuboRequisicao, sequencialLote, listaExames);
			
			xml.fechar(DBCamposEnvioLote.TAG_ATENDIMENTO.getTag());
			xml.fechar(DBCamposEnvioLote.TAG_RECEBE_ATENDIMENTO.getTag());
			
			xml.escrever("</soapenv:Body>");
			xml.escrever("</soapenv:Envelope>");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaDB: 135");
		}

		return xml.getXML();

	}

	private static void  escreverPedido(XMLStringBuilder xml, Registro registro, boolean isEstorno, int digitosTuboFilial,
	 									int digitosTuboRequisicao, String sequencialLote, ArrayList<Registro> listaExames) throws XMLStringBuilderException {
		xml.abrir(DBCamposEnvioLote.TAG_PEDIDO.getTag());
		
		// The code is the zero-padded branch code followed directly by the zero-padded requisition
		// code.
		String codigo = getCodigo(registro.getString(FIL_CODIGO), registro.getString("req_codigo"), digitosTuboFilial, digitosTuboRequisicao);

		// Example: code 0010000123 with sequencialLote "2" gives 0010000123.2, and with null or
		// "0" it stays 0010000123. geraXmlConsultaStatusAtendimento repeats this rule, so both
		// must change together for a status query to match the number that was sent.
		String numeroAtendimentoApoiado = (sequencialLote != null && !sequencialLote.equals("0")) 
				? codigo.concat(".").concat(sequencialLote) :  codigo;
		
		xml.escrever(DBCamposEnvioLote.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag(), numeroAtendimentoApoiado);
		
		xml.abrir(DBCamposEnvioLote.TAG_LISTA_PACIENTE_APOIADO.getTag());
		
		escreverPaciente(registro, xml);
		
		xml.fechar(DBCamposEnvioLote.TAG_LISTA_PACIENTE_APOIADO.getTag());
		
		// Fields with no source data are still written with empty content, so each tag stays
		// present in the request.
		xml.escrever(DBCamposEnvioLote.TAG_NUMERO_ATENDIMENTO_DB_RESERVA.getTag(), "");
		// The urgent flag maps to "U"; anything else, including false, maps to "R".
		xml.escrever(DBCamposEnvioLote.TAG_CODIGO_PRIORIDADE.getTag(), 
				registro.getBoolean("req_urgente") ? "U" : "R");
		
		// The clinical-data field carries the same padded branch-plus-requisition code as the
		// service number, but without the batch suffix.
		xml.escrever(	DBCamposEnvioLote.TAG_DESCRICAO_DADOS_CLINICOS.getTag(), 
						getCodigo(registro.getString(FIL_CODIGO), registro.getString("req_codigo"), digitosTuboFilial, 
								digitosTuboRequisicao));
		
		xml.escrever(DBCamposEnvioLote.TAG_DESCRICAO_MEDICAMENTOS.getTag(), "");
		// Dots are stripped from the height, so "1.75" becomes "175"; the weight is sent
		// unchanged.
		xml.escrever(DBCamposEnvioLote.TAG_ALTURA.getTag(), registro.getString("req_altura").replace(".", ""));
		xml.escrever(DBCamposEnvioLote.TAG_PESO.getTag(), registro.getString("req_peso"));
		xml.escrever(DBCamposEnvioLote.TAG_USO_APOIADO.getTag(), "");
		xml.escrever(DBCamposEnvioLote.TAG_POSTO_COLETA.getTag(), "");
		
		xml.abrir(DBCamposEnvioLote.TAG_LISTA_QUESTIONARIO.getTag());
		
		escreverQuestionario(xml);
		
		xml.fechar(DBCamposEnvioLote.TAG_LISTA_QUESTIONARIO.getTag());
		
		xml.abrir(DBCamposEnvioLote.TAG_LISTA_SOLICITANTE.getTag());
		
		escreverSolicitante(registro, xml);
		
		xml.fechar(DBCamposEnvioLote.TAG_LISTA_SOLICITANTE.getTag());
		
		xml.abrir(DBCamposEnvioLote.TAG_LISTA_PROCEDIMENTO.getTag());
		
		escreverProcedimento(registro, xml, isEstorno, listaExames);
		
		xml.fechar(DBCamposEnvioLote.TAG_LISTA_PROCEDIMENTO.getTag());
		
		xml.fechar(DBCamposEnvioLote.TAG_PEDIDO.getTag());
	}

	/**
	 * RG and CPF go through limpaString with the separators , . / and -, and the birth date is
	 * formatted as yyyy-MM-dd. If a ParseException comes from the date step, the method stops
	 * after name and sex, so the date, CPF and health-card tags are absent from the patient block.
	 */
	private static void escreverPaciente(Registro registro, XMLStringBuilder xml) {
		try {
			xml.escrever(DBCamposEnvioLote.TAG_RG_PACIENTE_APOIADO.getTag(), 
					StringUtil.limpaString(registro.getString("pac_rg"), new String[] {",", ".", "/", "-"}));	
			
			xml.escrever(DBCamposEnvioLote.TAG_NOME_PACIENTE.getTag(), registro.getString("pac_nome"));
			xml.escrever(DBCamposEnvioLote.TAG_SEXO_PACIENTE.getTag(), registro.getString("pac_sexo"));

			xml.escrever(DBCamposEnvioLote.TAG_DATA_HORA_PACIENTE.getTag(), 
					Funcoes.formataData("yyyy-MM-dd", registro.getDate("pac_datanasc")));

			xml.escrever(	DBCamposEnvioLote.TAG_NUMERO_CPF.getTag(), 
							StringUtil.limpaString(registro.getString("pac_cpf"), new String[] {",", ".", "/", "-"}));

			xml.escrever(DBCamposEnvioLote.TAG_NUMERO_CARTAO_NACIONAL_SAUDE.getTag(), registro.getString("pac_cartaosus"));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes a single questionnaire entry whose question code and answer are both empty.
	 */
	private static void escreverQuestionario(XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(DBCamposEnvioLote.TAG_CT_QUESTIONARIO_V2.getTag());
		xml.escrever(DBCamposEnvioLote.TAG_CODIGO_PERGUNTA_QUESTIONARIO.getTag(), "");
		xml.escrever(DBCamposEnvioLote.TAG_RESPOSTA_QUESTIONARIO.getTag(), "");
		xml.fechar(DBCamposEnvioLote.TAG_CT_QUESTIONARIO_V2.getTag());
	}
	
	/**
	 * Requester data comes from the med_ fields of the same record: name, council, council state
	 * and CRM number.
	 */
	private static void escreverSolicitante(Registro registro, XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(DBCamposEnvioLote.TAG_CT_SOLICITANTE_V2.getTag());
		
		xml.escrever(DBCamposEnvioLote.TAG_NOME_SOLICITANTE.getTag(), registro.getString("med_nome"));
		xml.escrever(DBCamposEnvioLote.TAG_CODIGO_CONSELHO.getTag(), registro.getString("med_conselho"));
		
		xml.escrever(	DBCamposEnvioLote.TAG_CODIGO_UF_CONSELHO_SOLICITANTE.getTag(), 
						registro.getString("med_uf"));
		
		xml.escrever(DBCamposEnvioLote.TAG_CODIGO_CONSELHO_SOLICITANTE.getTag(), registro.getString("med_crm"));
		xml.fechar(DBCamposEnvioLote.TAG_CT_SOLICITANTE_V2.getTag());
	}

	private static void escreverProcedimento(	Registro registro, XMLStringBuilder xml, boolean isEstorno,
												ArrayList<Registro> listaExames) {

		for (Registro exame : listaExames) {

			// Exames desmembrados geram um procedimento para cada parte
			ArrayList<Registro> examesDesmembrados = (ArrayList<Registro>) exame.getValor("listaexames");
			if (examesDesmembrados != null && !examesDesmembrados.isEmpty()) {
				for (Registro exameDesmembrado : examesDesmembrados) {
					gerarProcedimento(exameDesmembrado, xml, isEstorno);
				}
				continue;
			}

			gerarProcedimento(exame, xml, isEstorno);
		}
	}

	private static void gerarProcedimento(Registro exame, XMLStringBuilder xml, boolean isEstorno) {
		try {
			xml.abrir(DBCamposEnvioLote.TAG_CT_PROCEDIMENTO_V2.getTag());
			
			xml.escrever(DBCamposEnvioLote.TAG_CODIGO_EXAME_DB.getTag(), 
					StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "cd_db"));
			
			xml.escrever(DBCamposEnvioLote.TAG_DESCRICAO_REGIAO_COLETA.getTag(), 
					exame.getString("exr_descricaomaterial"));

			String dadosAdicionais = StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "dadosAdicionais");
			// The urine-volume tag is written only when dadosAdicionais contains "Volume" as a
			// case-sensitive substring. Exams without that marker omit the tag entirely.
			if (!Funcoes.textoVazio(dadosAdicionais) && dadosAdicionais.indexOf("Volume") > -1) {
				xml.escrever(	DBCamposEnvioLote.TAG_VOLUME_URINARIO.getTag(), 
								exame.getString("exr_volumediurese"));
			}
			
			xml.escrever(	DBCamposEnvioLote.TAG_IDENTIDICACAO_EXAME_APOIADO.getTag(), 
							StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "cd_exame"));
			
			xml.escrever(	DBCamposEnvioLote.TAG_MATERIAL_APOIADO.getTag(), 
							StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "material"));
			
			// The material description falls back to mco_descricao when exr_descricaomaterial is
			// empty. The collection-region tag above always takes exr_descricaomaterial as it is.
			String descricaoMaterial = StringUtil.isEmpty(exame.getString("exr_descricaomaterial"))
										? exame.getString("mco_descricao")
										: exame.getString("exr_descricaomaterial");
			xml.escrever(DBCamposEnvioLote.TAG_DESCRICAO_MATERIAL_APOIADO.getTag(), descricaoMaterial);
			
			xml.escrever(	DBCamposEnvioLote.TAG_DESCRICAO_EXAME_APOIADO.getTag(), 
							StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "ds_exame"));
			
			// Reversals mark the procedure with the code CDP; normal sends write the tag empty.
			if (!isEstorno) {
				xml.escrever(DBCamposEnvioLote.TAG_CODIGO_MPP.getTag(), "");
			} else {
				xml.escrever(DBCamposEnvioLote.TAG_CODIGO_MPP.getTag(), "CDP");
			}
			
			xml.abrir(DBCamposEnvioLote.TAG_AMOSTRAS.getTag());
			
			escreverAmostra(xml);
			
			xml.fechar(DBCamposEnvioLote.TAG_AMOSTRAS.getTag());
			
			xml.fechar(DBCamposEnvioLote.TAG_CT_PROCEDIMENTO_V2.getTag());
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a single sample entry whose sample number and collection medium are both empty.
	 */
	private static void escreverAmostra(XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(DBCamposEnvioLote.TAG_AMOSTRAS_COLETA_V2.getTag());
		xml.escrever(DBCamposEnvioLote.TAG_NUMERO_AMOSTRAS.getTag() , "");
		xml.escrever(DBCamposEnvioLote.TAG_MEIO_COLETA.getTag(), "");
		xml.fechar(DBCamposEnvioLote.TAG_AMOSTRAS_COLETA_V2.getTag());
	}
	
	/**
	 * The branch code and requisition code each go through Funcoes.preencheZero with their own
	 * digit count and are joined with no separator between them.
	 */
	private static String getCodigo(	String filial, String id, int digitosTuboFilial,
										int digitosTuboRequisicao) {

		return String.format("%s%s", Funcoes.preencheZero(filial, digitosTuboFilial), 
									 Funcoes.preencheZero(id, digitosTuboRequisicao));
	}

	/**
	 * Queries the status of the number geraXml sent. It must be given the same digit counts and
	 * sequencialLote used when sending, or the service number will differ.
	 */
	public static String geraXmlConsultaStatusAtendimento(String configuracaoLabExterno, Registro registro,
			int digitosTuboFilial, int digitosTuboRequisicao, String sequencialLote) {
		
		EscreverXmlDB xml = new EscreverXmlDB();
		
		try {
			xml.escrever(	"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
							+ "xmlns:diag=\"http://diagnosticosdobrasil.com.br\">");
			
			xml.escrever("<soapenv:Header/>");
			xml.escrever("<soapenv:Body>");
			xml.abrir(DBCamposEnvioLote.TAG_CONSULTA_STATUS_ATENDIMENTO.getTag());
			xml.abrir(DBCamposEnvioLote.TAG_REQUEST.getTag());
			
			xml.escrever(	DBCamposEnvioLote.TAG_CODIGO_APOIADO.getTag(), 
					StringUtil.getValor(	configuracaoLabExterno, 
											"codigo"));
			
			xml.escrever(	DBCamposEnvioLote.TAG_CODIGO_SENHA_INTEGRACAO.getTag(), 
					StringUtil.getValor(	configuracaoLabExterno, 
											"senha"));
	
			String codigo = getCodigo(registro.getString(FIL_CODIGO), registro.getString("req_codigo"), digitosTuboFilial, 
					digitosTuboRequisicao);
	
			String numeroAtendimentoApoiado = (sequencialLote != null && !sequencialLote.equals("0")) 
					? codigo.concat(".").concat(sequencialLote) :  codigo;
	
			xml.escrever(DBCamposEnvioLote.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag(), numeroAtendimentoApoiado);
			
			xml.fechar(DBCamposEnvioLote.TAG_REQUEST.getTag());
			xml.fechar(DBCamposEnvioLote.TAG_CONSULTA_STATUS_ATENDIMENTO.getTag());
			
			xml.escrever("</soapenv:Body>");
			xml.escrever("</soapenv:Envelope>");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
					"GeradorXmlEnvioLote");
		}
		
		return xml.getXML();
	}
}
