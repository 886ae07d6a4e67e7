package evtevex.integracaohospitais.sistemas.tasy;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.tasy.TipoExame;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ConteudoTextoResultado;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital {
	private String usuarioConf = null;
	private String senhaConf = null;
	/**
	 * True only when a file named debug.evtevex exists in the user's home directory. It is read
	 * once, when the instance is created. Besides logging, it lets registraResultadoExame send a
	 * result with no PDF instead of failing.
	 */
	private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System
			.getProperty("file.separator") + "debug.evtevex");

	/**
	 * An empty reply counts as success. Any DS_ERRO other than "OK" (trimmed, case-insensitive)
	 * throws, and the raw reply is attached to the exception.
	 */
	private boolean processaXMLRetornoExameColetado(String xmlRetorno) throws IntegracaoHospitalException {
		if (Funcoes.textoVazio(xmlRetorno)) {
			return true;
		}
		debug("processando xml de retorno de exame coletado");
		// EXAME is extracted first, and the three fields are read from inside it rather than from
		// the whole reply.
		String exame = StringUtil.getValor(xmlRetorno, "EXAME", true);
		String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
		String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);
		String erro = StringUtil.getValor(exame, "DS_ERRO", true);
		// The CDATA wrapper is stripped first, so a wrapped "OK" still matches.
		erro = removeCData(erro);
		if (!erro.trim().equalsIgnoreCase("OK")) {
			StringBuilder buf = new StringBuilder();
			buf.append("ERRO AO REGISTRAR COMO COLETADO - ");
			buf.append("PRESCRIÇÃO = ").append(numeroPrescricao).append(", ");
			buf.append("SEQUÊNCIA = ").append(sequencia).append(", ");
			buf.append("ERRO = \"").append(erro).append("\"");

			ArrayList<String> xmls = new ArrayList<String>();
			xmls.add(xmlRetorno);
			throw montaExcecao(null, "processando xml de retorno de exame coletado", buf.toString(), null, xmls);
		}
		return true;
	}

	/**
	 * Uses the same success rule as processaXMLRetornoExameColetado: an empty reply or DS_ERRO
	 * "OK" passes, anything else throws.
	 */
	private boolean processaXMLRetornoStatusLiberacaoInterface(String xmlRetorno) throws IntegracaoHospitalException {
		if (Funcoes.textoVazio(xmlRetorno)) {
			return true;
		}
		debug("processando xml de retorno de exame coletado");
		String exame = StringUtil.getValor(xmlRetorno, "EXAME", true);
		String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
		String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);
		String erro = StringUtil.getValor(exame, "DS_ERRO", true);
		erro = removeCData(erro);
		if (!erro.trim().equalsIgnoreCase("OK")) {
			StringBuilder buf = new StringBuilder();
			buf.append("ERRO AO REGISTRAR COMO COLETADO - ");
			buf.append("PRESCRIÇÃO = ").append(numeroPrescricao).append(", ");
			buf.append("SEQUÊNCIA = ").append(sequencia).append(", ");
			buf.append("ERRO = \"").append(erro).append("\"");

			ArrayList<String> xmls = new ArrayList<String>();
			xmls.add(xmlRetorno);
			throw montaExcecao(null, "processando xml de retorno de exame coletado", buf.toString(), null, xmls);
		}
		return true;
	}

	private boolean integraResultadoExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, boolean isGerarPdf) throws IntegracaoHospitalException {
		debug("integrando resultado - FILIAL = " + codigoFilial + " REQUISICAO = " + codigoRequisicao + " EXAME = " + codigoExame + " MATERIAL = " + codigoMaterial);
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", codigoFilial);
		chaves.put("Requisição", codigoRequisicao);
		chaves.put("Exame", codigoExame);
		chaves.put("Material", codigoMaterial);
		String usuarioConferencia = null;
		Date dataConferencia = null;
		Date dataColeta = null;
		String xmlTasy = null;
		String situacao = null;
		String xmlExame = null;
		String xmlLayout = null;
		String resultado = null;
		boolean excluido = false;
		StringBuilder buf = new StringBuilder();
		buf.append("    select exr.usr_codassina as usuarioConferencia ");
		buf.append("          ,exr.exr_dataassina as dataConferencia ");
		buf.append("          ,exr.exr_datamaterial as dataColeta ");
		buf.append("          ,exr.exr_integracaohospital as xmlTasy ");
		buf.append("          ,exr.exr_situacao as situacao ");
		buf.append("          ,exr.exr_excluido as excluido ");
		buf.append("          ,emc.emc_xmlintegrahospital as xmlExame ");
		// The database function receives the same four keys used in the where clause, so it
		// computes the result of this exact exam and material.
		buf.append("          ,pegaresultadoexame(") .append(getTextoSql(codigoFilial)) .append(", ") .append(getTextoSql(codigoRequisicao)) .append(", ") .append(getTextoSql(codigoExame)) .append(", ") .append(getTextoSql(codigoMaterial)) .append(") as resultado ");
		// A methodology set on the requisition's exam takes precedence over the default for the
		// exam and collection material.
		buf.append("          ,COALESCE(exr.met_codigo, emc.met_codigo) as codigoMetodologia ");
		buf.append("          ,req.des_codigo codigoDestino ");
		buf.append("          ,req.con_codigo codigoConvenio ");
		// A requisition with no age reads as 0 for the age-based association lookup.
		buf.append("          ,COALESCE(req.req_idade, 0) as idadePacienteRequisicao ");
		buf.append("          ,req.req_anomes as tipoIdadePacienteRequisicao ");
		buf.append("      from examerequisicao exr ");
		buf.append("      join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("      join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("     where exr.fil_codigo = ").append(getTextoSql(codigoFilial));
		buf.append("       and exr.req_codigo = ").append(getTextoSql(codigoRequisicao));
		buf.append("       and exr.exa_codigo = ").append(getTextoSql(codigoExame));
		buf.append("       and exr.mco_codigo = ").append(getTextoSql(codigoMaterial));
		try {
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			// Only the first row is used. The four keys select a single exam and material of the
			// requisition.
			if (rs.next()) {
				usuarioConferencia = rs.getString("usuarioConferencia");
				dataConferencia = rs.getDate("dataConferencia");
				dataColeta = rs.getDate("dataColeta");
				situacao = rs.getString("situacao");
				resultado = rs.getString("resultado");
				excluido = rs.getBoolean("excluido");
				xmlExame = rs.getString("xmlExame");
				xmlTasy = rs.getString("xmlTasy");

				//parametros para buscar o relacionamento do exame
				String codigoConvenio = rs.getString("codigoConvenio");
				String codigoDestino = rs.getString("codigoDestino");
				int idadePaciente = rs.getInt("idadePacienteRequisicao");
				String tipoIdadePaciente = rs.getString("tipoIdadePacienteRequisicao");
				String codigoMetodologia = rs.getString("codigoMetodologia");

				debug("buscando código do layout");
				String codigoLayoutConvenio = ExameUtil.getCodigoLayout(codigoFilial, codigoConvenio, codigoDestino, st);
				debug("layout = " + codigoLayoutConvenio);
				debug("buscando xml de associação");
				xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(codigoFilial
						, idadePaciente
						, tipoIdadePaciente
						, codigoLayoutConvenio
						, codigoExame
						, Integer.parseInt(codigoMaterial)
						, codigoMetodologia
						, st
				);
				debug("XML de associação localizado:\n" + xmlLayout);
			} else {
				throw montaExcecao(null, "integra resultado exame", "Não foi possível localizar o exame.", chaves, null);
			}
		} catch (Exception e) {
			System.out.println("MENSAGEM DE ERRO:" + e.getMessage());
			e.printStackTrace();
			throw montaExcecao(e, "integra resultado exame", "Não foi possível localizar exame " + e.getMessage(), chaves, null);
		}
		if (excluido) {
			debug("O exame foi excluído");
			return true;
		} else if (!Funcoes.textoVazio(situacao) && (situacao.equalsIgnoreCase("C") || situacao.equalsIgnoreCase("I") || situacao.equalsIgnoreCase("E"))) {
			// An exam without Tasy data has no prescription or sequence to send to, so it is
			// treated as done.
			if (Funcoes.textoVazio(xmlTasy)) {
				debug("Não há dados do tasy.");
				return true;
			} else if (Funcoes.textoVazio(xmlExame)) {
				debug("O exame não foi associado.");
				throw montaExcecao(null, "integra resultado exame", "Não há configuração de associação de campos para o exame.", chaves, null);
			} else {
				//gerando pdf
				RetornoImpressaoResultados pdf = null;
				try {

					if (Funcoes.textoVazio(codigoExame) || Funcoes.textoVazio(codigoMaterial)) {
						debug("Código do exame ou material não encontrado.: " + codigoExame + "|" + codigoMaterial);
						return false;
					}
					debug("gerando pdf");
					// The PDF is built on both paths. The PDF path sends it as Base64. The text
					// path extracts the report text from its print document.
					pdf = ImpressaoResultados
							.imprimirExames(
									null
									, null
									, codigoFilial
									, codigoRequisicao
									, true //isLiberados
									, true //isFieis
									, null //fieApoio
									, new String[]{codigoExame} //codigoExame
									, new String[]{codigoMaterial} // codigoMaterial
									, true //isGerarPdf
									, null //registro conselho
									, true //isAplicarImagem
									, true //isColocarDadosPaciente
									, null //textoEscrito
									, false //isComprimido
									, "" //codigoFilialAux
									, true //isPrioridade
									, false //isNaoCompartilharResultados
							);
					debug("pdf gerado");
				} catch (Exception e) {
					throw montaExcecao(e, "integra resultado exame", e.getMessage(), chaves, null);
				}
				//Gerando resultado
				try {
					boolean isOK = false;
					// The PDF path never reads the field-association layout, so a missing layout
					// only matters on the text path.
					if (isGerarPdf) {
						return registraResultadoExamePDF(resultado, xmlTasy, dataColeta, dataConferencia, pdf, usuarioConferencia);
					} else {
						debug("carregando xml do layout");
						// A null layout becomes "" before extraction. A layout without
						// xmlassociacaocampos then fails just below.
						xmlLayout = StringUtil.getValor(Funcoes.textoVazio(xmlLayout) ? "" : xmlLayout, "xmlassociacaocampos", true);
						debug("xml do layout carregado");
						if (Funcoes.textoVazio(xmlLayout)) {
							throw montaExcecao(null, "integra resultado exame", "Não há configuração de associação de campos.", chaves, null);
						} else {
							String tipoExame = StringUtil.getValor(xmlLayout, "tipo");
							if (Funcoes.textoVazio(tipoExame)) {
								throw montaExcecao(null, "integra resultado exame", "O tipo do exame não foi informado na associação.", chaves, null);
							} else {
								// Only CULTURA and SADT are accepted. Any other type fails with
								// the same message as a missing type.
								if (tipoExame.equalsIgnoreCase(TipoExame.CULTURA.toString())) {
									isOK = registraResultadoExameAnalitoMicrobiologia(resultado, xmlTasy, xmlLayout, dataColeta, dataConferencia, pdf, st);
								} else if (tipoExame.equalsIgnoreCase(TipoExame.SADT.toString())) {
									isOK = registraResultadoExameItens(resultado, xmlTasy, xmlLayout, dataColeta, dataConferencia);
								} else {
									throw montaExcecao(null, "integra resultado exame", "O tipo do exame não foi informado na associação.", chaves, null);
								}
								// The final registration is sent only after the type-specific step
								// returns true. Otherwise the method returns false with nothing
								// registered.
								if (isOK) {
									return registraResultadoExame(xmlTasy, dataColeta, pdf, xmlLayout, resultado, usuarioConferencia);
								} else {
									return false;
								}
							}
						}
					}
				} catch (IntegracaoHospitalException e) {
					throw montaExcecao(e, "integra resultado exame", e.getMessage(), chaves, null);
				}
			}
		} else {
			debug("A situação do exame é: " + situacao + ". O resultado não será enviado.");
			return true;
		}
	}

	/**
	 * Sends the PDF as the result, with the fixed text "Resultado em PDF" in DS_RESULTADO. A null
	 * PDF throws and nothing is sent.
	 */
	private boolean registraResultadoExamePDF(String resultado, String xmlTasy, Date dataColeta, Date dataResultado, RetornoImpressaoResultados pdf, String usuarioConferencia) throws IntegracaoHospitalException {
		debug("registrando resultado");
		Map<String, Object> mapaResultado = null;
		String valorResultado = null;
		String valorReferencia = null;
		String valorObservacao = null;
		String valorUnidadeMedida = null;

		//dados Tasy
		debug(xmlTasy);
		String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
		debug("NUM. PRESC. = " + numeroPrescricao);
		String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
		debug("SEQ. = " + sequencia);
		String codigoExameTasy = StringUtil.getValor(xmlTasy, "EXAME", true);
		debug("COD. EXAME = " + codigoExameTasy);
		String codigoMaterialTasy = StringUtil.getValor(xmlTasy, "MATERIAL", true);
		debug("PRESCRIÇÃO = " + codigoMaterialTasy);
		String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY", true);
		// Without a user in the Tasy data, the configured user is sent instead.
		usuarioTasy = !Funcoes.textoVazio(usuarioTasy) ? usuarioTasy : usuarioConf;
		debug("USUARIO TASY = " + usuarioTasy);

		XMLStringBuilder xmlRegistro = new XMLStringBuilder();
		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");
		xmlRegistro.abrir("EXAME");
		xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
		xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
		// Day/month/four-digit-year format.
		xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));
		xmlRegistro.escrever("NM_USUARIO", usuarioTasy);
		xmlRegistro.escrever("IE_COBRANCA", "N");
		xmlRegistro.escrever("DS_RESULTADO", "Resultado em PDF");
		debug("PDF = " + (pdf == null ? "null" : pdf));
		if (pdf != null) {
			byte[] resultadoAux = pdf.getResultadoPdfWeb();
			debug("TAMANHO ARRAY = " + resultadoAux.length);
			// Base64 turns every 3 bytes into 4 characters, so a 30,000-byte PDF becomes 40,000
			// characters. CDATA keeps the text out of XML escaping.
			xmlRegistro.escrever("DS_RESULT_PDF", insereCData(Base64.encodeBase64String(resultadoAux)));

			// The elements close in reverse of the order they were opened.
			try {
				xmlRegistro.fechar("EXAME");
				xmlRegistro.fechar("EXAMES");
				xmlRegistro.fechar("LABORATORIO");
			} catch (Exception e) {
				ArrayList<String> xmls = new ArrayList<String>();
				xmls.add(xmlRegistro.getXML());
				throw montaExcecao(e, "registrando resultado", "Não foi possível montar XML de resultado", null, xmls);
			}

			debug("XML DE RESULTADO");
			debug(xmlRegistro.getXML());
			// LinkedHashMap keeps insertion order, so the parameters go out as nmUsuario, dsSenha,
			// dsXml.
			LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
			parametros.put("nmUsuario", usuarioConf);
			parametros.put("dsSenha", senhaConf);
			parametros.put("dsXml", xmlRegistro.getXML());
			String xmlRetorno = getRetornoWebService("registraResultadoExame", parametros);
			debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
			debug(xmlRetorno);
			// A SOAP fault is detected by the "faultstring" substring. Its text becomes the
			// exception message.
			if (xmlRetorno.contains("faultstring")) {
				throw montaExcecao(null, "registrando resultado", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
			}
			return processaXMLRetornoResultadoExame(xmlRetorno.toString());
		} else {
			throw montaExcecao(null, "registrando resultado", "O pdf de resultado não foi gerado.", null, null);
		}
	}

	/**
	 * Sends the report text extracted from the PDF's print document, not the PDF itself.
	 */
	private boolean registraResultadoExame(String xmlTasy, Date dataColeta, RetornoImpressaoResultados pdf, String xmlLayout, String resultado, String usuarioConferencia) throws IntegracaoHospitalException {
		debug("registrando resultado");
		String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
		String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
		String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY", true);
		usuarioTasy = !Funcoes.textoVazio(usuarioTasy) ? usuarioTasy : usuarioConf;
		debug("USUARIO TASY = " + usuarioTasy);
		//dados Campo Resultado
		Resultado.getTodosCamposResultado(resultado, false);

		XMLStringBuilder xmlRegistro = new XMLStringBuilder();
		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");
		xmlRegistro.abrir("EXAME");
		xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
		xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
		xmlRegistro.escrever("NM_USUARIO", usuarioTasy);
		xmlRegistro.escrever("IE_COBRANCA", "N");
		xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));
		debug("PDF = " + (pdf == null ? "null" : pdf));
		if (pdf != null) {
			byte[] resultadoAux = pdf.getResultadoPdfWeb();
			debug("TAMANHO ARRAY = " + resultadoAux.length);
			try {
				ConteudoTextoResultado resultadoEmTexto = ConteudoTextoResultado.novaInstancia(pdf.getDocumentoImpressao());
				String resultadoTexto = resultadoEmTexto.getLaudoCompleto().toString();
				xmlRegistro.escrever("DS_RESULTADO", insereCData(resultadoTexto));
			} catch (Exception e) {
				throw montaExcecao(e, "registrando resultado", "Não foi possível extrair resultado textual", null, null);
			}
		} else if (!DEBUG) {
			throw montaExcecao(null, "registrando resultado", "O pdf necessário para a geração do resultado textual é NULL.", null, null);
		}

		try {
			xmlRegistro.fechar("EXAME");
			xmlRegistro.fechar("EXAMES");
			xmlRegistro.fechar("LABORATORIO");
		} catch (Exception e) {
			ArrayList<String> xmls = new ArrayList<String>();
			xmls.add(xmlRegistro.getXML());
			throw montaExcecao(e, "registrando resultado", "Não foi possível montar XML de resultado de item", null, xmls);
		}
		debug("XML DE RESULTADO");
		debug(xmlRegistro.getXML());
		LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
		parametros.put("nmUsuario", usuarioConf);
		parametros.put("dsSenha", senhaConf);
		parametros.put("dsXml", xmlRegistro.getXML());
		String xmlRetorno = getRetornoWebService("registraResultadoExame", parametros);
		debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
		debug(xmlRetorno);
		// Same fault detection as the PDF path. A reply without a fault is checked by
		// processaXMLRetornoResultadoExame.
		if (xmlRetorno.contains("faultstring")) {
			throw montaExcecao(null, "registrando resultado", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
		}
		return processaXMLRetornoResultadoExame(xmlRetorno.toString());
	}
}
