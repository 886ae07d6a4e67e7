/*
 * Sends SOAP requests over a fresh SAAJ connection and turns the reply message into text. It also
 * keeps a daily log file of exchanged XML under the user's home folder, and it computes an MD5
 * credential from a password plus the transaction date and time. Each logging call first prunes
 * old files from the log folder and then appends to the current day's file, so retention depends
 * only on how often gravarXml runs. The nested TAG classes hold the qualified element names: sch:
 * names for building requests and ans: names for replies.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.codec.digest.DigestUtils;

public class ComunicacaoBaixaMogiana {

	/**
	 * A new connection is opened on every call. The request bytes are UTF-8, and the MIME headers
	 * are left empty.
	 */
	public String enviarRequisicaoSOAP(String url, String xmlRequest) throws SOAPException, IOException {
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();

		MimeHeaders headers = new MimeHeaders();

		MessageFactory messageFactory = MessageFactory.newInstance();
		// createMessage parses the bytes as a complete SOAP envelope, so xmlRequest must already
		// contain the Envelope and Body elements, as geraXML writes them.
		SOAPMessage msg = messageFactory.createMessage(headers, new ByteArrayInputStream(xmlRequest.getBytes("UTF-8")));

		// call blocks until the endpoint answers. Any SOAPException or IOException is passed on to
		// the caller, where cancelarBaixaMogiana catches it.
		return converteXMLParaString(soapConnection.call(msg, url));
	}

	/**
	 * The whole reply message, including its envelope, is serialized and then decoded as UTF-8
	 * before StringUtil.xmlToTexto runs on it. A null response yields the empty string instead of
	 * an exception.
	 */
	private String converteXMLParaString(SOAPMessage soapResponse) throws SOAPException, IOException {
		String resposta = "";
		if (null != soapResponse) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			soapResponse.writeTo(out);
			resposta = new String(out.toByteArray(), StandardCharsets.UTF_8);
			resposta = StringUtil.xmlToTexto(resposta);
			out.close();
		}
		return resposta;
	}

	/**
	 * The log folder is resolved from user.home when the class loads. A later change to that
	 * property does not move the folder.
	 */
	private static final String DIRETORIO_USUARIO = System.getProperty("user.home");
	private static final String NOME_PASTA = "xmlBaixaMogiana";
	private static final int DIAS_RETENCAO = 7;

	/**
	 * Grava o arquivo na pasta específica do usuário e remove arquivos antigos
	 * 
	 * @param conteudoXml Texto a ser gravado
	 */
	public static void gravarXml(String conteudoXml) {
		// Every exception, including a failure to create the folder or to write the file, stays
		// inside this method. Logging can therefore never interrupt the SOAP exchange that called
		// debug.
		try {
			// Caminho da pasta
			Path pasta = Paths.get(DIRETORIO_USUARIO, NOME_PASTA);
			// Cria diretório
			Files.createDirectories(pasta);
			// Remove arquivos antigos
			removerArquivosAntigos(pasta);

			// One file per local calendar day. All calls on the same day append to the same log_
			// file, each text followed by the platform line separator.
			String dataHoje = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
			Path caminhoArquivo = pasta.resolve("log_" + dataHoje + ".xml");

			// getBytes without arguments encodes with the platform default charset. CREATE with
			// APPEND makes the first call of the day create the file and later calls extend it.
			Files.write(caminhoArquivo, (conteudoXml + System.lineSeparator()).getBytes(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);

		} catch (Exception e) {
			// Falha silenciosa
		}
	}

	/**
	 * Only regular files are checked, and a failure to read or delete one file skips just that
	 * file. An error while opening the folder listing itself propagates to gravarXml.
	 */
	private static void removerArquivosAntigos(Path pasta) throws IOException {
		try (DirectoryStream<Path> arquivos = Files.newDirectoryStream(pasta)) {
			for (Path arquivo : arquivos) {
				if (Files.isRegularFile(arquivo)) {
					try {
						BasicFileAttributes attrs = Files.readAttributes(arquivo, BasicFileAttributes.class);
						FileTime modifiedTime = attrs.lastModifiedTime();
						LocalDate dataModificacao = modifiedTime.toInstant()
								.atZone(ZoneId.systemDefault()).toLocalDate();

						// The cutoff is today minus DIAS_RETENCAO, compared by local date only. A
						// file last modified eight days ago is before the cutoff and is deleted.
						// One modified exactly seven days ago equals the cutoff and is kept.
						// Today's log is never removed, because writing to it sets its
						// modification date to today.
						if (dataModificacao.isBefore(LocalDate.now().minusDays(DIAS_RETENCAO))) {
							Files.delete(arquivo);
							System.out.println("Arquivo excluído: " + arquivo.getFileName());
						}
					} catch (IOException e) {
						// Não foi possível verificar ou deletar algum arquivo
					}
				}
			}
		}
	}

	
	/**
	 * Removes slashes from the date and colons from the time, appends both to the password in that
	 * order, and returns the MD5 digest as 32 lowercase hex characters. For example, a date in
	 * dd/MM/yyyy form contributes ddMMyyyy and a time in HH:mm:ss form contributes HHmmss. A null
	 * date or time throws NullPointerException at the replace calls.
	 */
	public static String criptografarSenha(String senha, String dataRegistroTransacao, String horaRegistroTransacao) {

		String data = dataRegistroTransacao.replace("/", "");

		String hora = horaRegistroTransacao.replace(":", "");

		return DigestUtils.md5Hex(senha + data + hora);
	}

	/**
	 * TAGs utilizadas nos XML trocados com o WEB SERVICE.
	 */
	public static final class TAG {

		private TAG() {
		}

		/**
		 * Tags usadas para construção do XML sendo enviado para o WEB SERVICE.
		 */
		public static final class ENVIO {

			/**
			 * Body carries the soapenv prefix. The remaining request names use sch:, which matches
			 * the namespace declared on the envelope that geraXML writes.
			 */
			public static final String BODY = "soapenv:Body";
			public static final String PEDIDO_ELEGIBILIDADE_WS = "sch:pedidoElegibilidadeWS";
			public static final String PEDIDO_ELEGIBILIDADE = "sch:pedidoElegibilidade";
			public static final String SOLICITACAO_STATUS_AUTORIZACAOWS = "sch:solicitacaoStatusAutorizacaoWS";
			public static final String SOLICITACAO_STATUS_AUTORIZACAO = "sch:solicitacaoStatusAutorizacao";
			public static final String IDENTIFICACAO_SOLICITACAO = "sch:identificacaoSolicitacao";
			public static final String DADOS_CONTRATADO = "sch:dadosContratado";

			public static final String SOLICITACAO_PROCEDIMENTO_WS = "sch:solicitacaoProcedimentoWS";
			public static final String CABECALHO = "sch:cabecalho";
			public static final String IDENTIFICACAO_TRANSACAO = "sch:identificacaoTransacao";
			public static final String TIPO_TRANSACAO = "sch:tipoTransacao";
			public static final String SEQUENCIAL_TRANSACAO = "sch:sequencialTransacao";
			public static final String DATA_REGISTRO_TRANSACAO = "sch:dataRegistroTransacao";
			public static final String HORA_REGISTRO_TRANSACAO = "sch:horaRegistroTransacao";
			public static final String ORIGEM = "sch:origem";
			public static final String IDENTIFICACAO_PRESTADOR = "sch:identificacaoPrestador";
			public static final String CODIGO_PRESTADOR_NA_OPERADORA = "sch:codigoPrestadorNaOperadora";
			public static final String DESTINO = "sch:destino";
			public static final String PADRAO = "sch:Padrao";
			public static final String LOGIN_SENHA_PRESTADOR = "sch:loginSenhaPrestador";
			public static final String DADOS_PRESTADOR = "sch:dadosPrestador";
			public static final String LOGIN_PRESTADOR = "sch:loginPrestador";
			public static final String SENHA_PRESTADOR = "sch:senhaPrestador";
			public static final String SOLICITACAO_PROCEDIMENTO = "sch:solicitacaoProcedimento";
			public static final String SOLICITACAO_SP_SADT = "sch:solicitacaoSP-SADT";
			public static final String CABECALHO_SOLICITACAO = "sch:cabecalhoSolicitacao";
			public static final String REGISTRO_ANS = "sch:registroANS";
			public static final String NUMERO_GUIA_PRESTADOR = "sch:numeroGuiaPrestador";
			public static final String NUMERO_SOLICITACAO = "sch:numeroSolicitacao";
			public static final String COD_VALIDACAO = "sch:codValidacao";
			public static final String DADOS_BENEFICIARIO = "sch:dadosBeneficiario";
			public static final String NUMERO_CARTEIRA = "sch:numeroCarteira";
			public static final String NOME_BENEFICIARIO = "sch:nomeBeneficiario";
			public static final String VIA_CARTEIRA = "sch:viaCarteira";
			public static final String ATENDIMENTO_RN = "sch:atendimentoRN";
			public static final String DADOS_SOLICITANTE = "sch:dadosSolicitante";
			public static final String CONTRATADO_SOLICITANTE = "sch:contratadoSolicitante";
			public static final String NOME_CONTRATADO = "sch:nomeContratado";
			public static final String NOME_CONTRATADO_SOLICITANTE = "sch:nomeContratadoSolicitante";
			public static final String PROFISSIONAL_SOLICITANTE = "sch:profissionalSolicitante";
			public static final String NOME_PROFISSIONAL = "sch:nomeProfissional";
			public static final String CONSELHO_PROFISSIONAL = "sch:conselhoProfissional";
			public static final String NUMERO_CONSELHO_PROFISSIONAL = "sch:numeroConselhoProfissional";
			public static final String UF = "sch:UF";
			public static final String CBOS = "sch:CBOS";
			public static final String CARATER_ATENDIMENTO = "sch:caraterAtendimento";
			public static final String DATA_SOLICITACAO = "sch:dataSolicitacao";
			public static final String INDICACAO_CLINICA = "sch:indicacaoClinica";
			public static final String PROCEDIMENTOS_SOLICITADOS = "sch:procedimentosSolicitados";
			public static final String PROCEDIMENTO = "sch:procedimento";
			public static final String CODIGO_TABELA = "sch:codigoTabela";
			public static final String CODIGO_PROCEDIMENTO = "sch:codigoProcedimento";
			public static final String DESCRICAO_PROCEDIMENTO = "sch:descricaoProcedimento";
			public static final String QUANTIDADE_SOLICITADA = "sch:quantidadeSolicitada";
			public static final String DADOS_EXECUTANTE = "sch:dadosExecutante";
			public static final String CODIGO_NA_OPERADORA = "sch:codigonaOperadora";
			public static final String HASH = "sch:hash";
			public static final String TARJA_MAGNETICA = "sch:tarjaMagnetica";
			public static final String TRILHA = "sch:trilha";
			public static final String TIPO_IDENT = "sch:tipoIdent";
			public static final String IDENTIFICADOR_BENEFICIARIO = "sch:identificadorBeneficiario";

			/**
			 * These are the elements specific to the cancelaGuiaWS request. Its header reuses
			 * cabecalho and the login elements defined above.
			 */
			public static final String CANCELA_GUIAWS = "sch:cancelaGuiaWS";
			public static final String CANCELA_GUIA = "sch:cancelaGuia";
			public static final String TIPO_GUIA = "sch:tipoGuia";
			public static final String GUIAS_CANCELAMENTO = "sch:guiasCancelamento";
			public static final String NUMERO_GUIA_OPERADORA = "sch:numeroGuiaOperadora";

			private ENVIO(){}

		}

		/**
		 * Reply element names qualified with the ans: prefix rather than the sch: prefix used for
		 * requests.
		 */
		public static final class RETORNO {
			public static final String NUMERO_CARTEIRA = "ans:numeroCarteira";
			public static final String NOME_BENEFICIARIO = "ans:nomeBeneficiario";
			public static final String DATA_REGISTRO_TRANSACAO = "ans:dataRegistroTransacao";
			public static final String PLANO = "ans:plano";
			public static final String NOME_PLANO = "ans:nomePlano";
			public static final String VALIDADE_CARTEIRA = "ans:validadeCarteira";
			public static final String VIA_CARTEIRA = "ans:viaCarteira";
			public static final String MOTIVOS_NEGATIVA = "ans:motivosNegativa";
			public static final String MOTIVO_NEGATIVA = "ans:motivoNegativa";
			public static final String CODIGO_GLOSA = "ans:codigoGlosa";
			public static final String DESCRICAO_GLOSA = "ans:descricaoGlosa";
			public static final String MENSAGEM_ERRO = "ans:mensagemErro";
			public static final String NUMERO_GUIA_OPERADORA = "ans:numeroGuiaOperadora";
			public static final String DATA_AUTORIZACAO = "ans:dataAutorizacao";
			public static final String SERVICOS_AUTORIZADOS = "ans:servicosAutorizados";
			public static final String CODIGO_PROCEDIMENTO = "ans:codigoProcedimento";
			public static final String DESCRICAO_PROCEDIMENTO = "ans:descricaoProcedimento";
			public static final String QUANT_AUTORIZADA = "ans:quantidadeAutorizada";
			public static final String NUMERO_GUIA_PRESTADOR = "ans:numeroGuiaPrestador";
			public static final String DATA_VALIDADE_SENHA = "ans:dataValidadeSenha";
			public static final String SENHA = "ans:senha";
			public static final String OBSERVACAO = "ans:observacao";
			public static final String STATUS_CANCELAMENTO = "ans:statusCancelamento";

			public static final String RESPOSTA_SOLICITACAO = "ans:respostaSolicitacao";
			public static final String DADOS_CONTRATADO = "ans:dadosContratado";
			public static final String CODIGO_PRESTADOR_NA_OPERADORA = "ans:codigoPrestadorNaOperadora";
			public static final String SEQUENCIAL_ITEM = "ans:sequencialItem";

			private RETORNO(){}
		}

	}

}
