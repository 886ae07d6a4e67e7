/*
 * Imports an external lab's exam results over a SOAP web service and stores them. The two request
 * methods post caller-built XML to the endpoint named in the lab's configuration and return the
 * reply as text. Failures come back as a message string instead of an exception. The DAO held in
 * the instance writes base64 PDF results and updates the requisition exam, and it runs the lookups
 * for split exams, exam status and stored exam XML. buscaDadosConferenciaAutomatica loads the
 * lab's automatic-check flag and user into instance fields, and salvarXmlResultadoNoPcLocal keeps
 * a copy of a raw reply under the user's home folder.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.model.vo.consultas.ConfiguracaoExameMercolabVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

public class ImportacaoResultadoMercolabService {

	/**
	 * Created once in the constructor and shared by every persistence and lookup method of this
	 * instance.
	 */
	private ImportacaoResultadoMercolabDao dao;

	/**
	 * Set only by buscaDadosConferenciaAutomatica and keeps its last loaded value until that
	 * method runs again.
	 */
	private boolean conferirAutomatico;

	/**
	 * Null when the lab has no checking user or the stored code is blank.
	 */
	private String codigoUsuarioConferenciaAutomatica;

	private List<String> examesMercolabConfigurados = new ArrayList<String>();

	public ImportacaoResultadoMercolabService() {
		dao = new ImportacaoResultadoMercolabDao();

	}

	/**
	 * A null or blank PDF skips both steps, so the exam is updated only after its PDF has been
	 * written. A SQLException from either DAO call reaches the caller.
	 */
	public void salvarResultadoPDF(ConfiguracaoExameMercolabVO configExameMercolab, String resultadoPDFEmBase64, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica) throws SQLException {
		if (!Funcoes.textoVazio(resultadoPDFEmBase64)) {
			dao.salvarResultadoPDF(configExameMercolab, resultadoPDFEmBase64);
			dao.atualizarExameRequisicao(configExameMercolab, conferirAutomatico, codigoUsuarioConferenciaAutomatica);
		}
	}

	/**
	 * Esse metodo busca os dados para poder conferir automaticamente
	 * configuracao da automaca baseada no laboratorio externo
	 */
	protected void buscaDadosConferenciaAutomatica(String codigoLabExterno) {
		Statement st = Conexao.getStatement();
		// The coalesce turns a null flag column into false, so getBoolean always reads a stored
		// value.
		StringBuilder bufLabexterno = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
		bufLabexterno.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		// The lab code is appended unquoted, so it must be text the lae_codigo column accepts as a
		// literal.
		bufLabexterno.append("   and lae_codigo = ").append(codigoLabExterno);
		try {
			ResultSet rs = Conexao.executeQuery(st, bufLabexterno);
			// Only the first matching row is read, and when no row matches both fields keep their
			// earlier values.
			if (rs.next()) {
				conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
				codigoUsuarioConferenciaAutomatica = (DBUtil.campoNull(rs.getString("usr_codconferir")) || Funcoes.textoVazio(rs.getString("usr_codconferir"))) ? null : rs.getString("usr_codconferir");
			}
		} catch (Exception e) {
			// Errors are shown through ErrorLogger and not rethrown, so callers cannot tell a
			// failed load from a missing row.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoResultadoDB (56)");
		} finally {
			// Runs on both success and failure so the statement from Conexao is released.
			Conexao.fecharStatement(st);
		}
	}

	public String requisitarResultadosWebServiceMercolab(LaboratorioExterno labExterno, String xmlConsultaResultados) {
		String resposta = "";
		try {
			// getBytes uses the platform default charset while the reply is decoded as UTF-8.
			byte[] bytesXml = xmlConsultaResultados.getBytes();
			String hostWebService = StringUtil.getValor(labExterno.configuracao, "enderecoWebService");
			URL url = new URL(hostWebService);

			SOAPConnection soapConnection = SOAPConnectionFactory.newInstance().createConnection();
			// The caller's XML must already be a complete SOAP envelope, because it is parsed as
			// the whole message with empty MIME headers.
			SOAPMessage message = MessageFactory.newInstance().createMessage(new MimeHeaders(), new ByteArrayInputStream(bytesXml));
			SOAPMessage response = soapConnection.call(message, url);

			// With no reply, resposta stays empty and still passes through xmlToTexto.
			if (null != response) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.writeTo(out);
				resposta = new String(out.toByteArray(), "UTF-8");
				out.close();
			}
			resposta = StringUtil.xmlToTexto(resposta);
		} catch (Exception e) {
			// The text returned on failure looks like a normal reply, so callers must recognise
			// this prefix. getCause may be null, and then the text ends in "null".
			resposta = "Falha ao consultar resultados no WebService Mercolab - " + e.getCause();
		}
		return resposta;
	}

	public String importarResultadoPDFWebServiceEmBase64(LaboratorioExterno labExterno, String xmlConsultaResultadoPDF) {
		String retornoResultadoPDF = "";
		// Blank input sends nothing and returns an empty string.
		if (!Funcoes.textoVazio(xmlConsultaResultadoPDF)) {
			try {
				byte[] bytesXml = xmlConsultaResultadoPDF.getBytes();
				String hostWebService = StringUtil.getValor(labExterno.configuracao, "enderecoWebService");
				URL url = new URL(hostWebService);

				SOAPConnection soapConnection = SOAPConnectionFactory.newInstance().createConnection();
				SOAPMessage message = MessageFactory.newInstance().createMessage(new MimeHeaders(), new ByteArrayInputStream(bytesXml));
				SOAPMessage response = soapConnection.call(message, url);

				if (null != response) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.writeTo(out);
					String resposta = new String(out.toByteArray(), "UTF-8");
					out.close();
					retornoResultadoPDF = StringUtil.xmlToTexto(resposta);
				}
			} catch (Exception e) {
				// Unlike the results request, this failure text adds the exception message after
				// the cause.
				retornoResultadoPDF = "Comunicação com WebService Mercolab - " + e.getCause() + " - " + e.getMessage();
			}
		}
		return retornoResultadoPDF;
	}

	public ExameDesmembrado getExameDesmembrado(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
		ExameDesmembrado exmDesm = null;
		try {
			exmDesm = dao.pesquisarExameDesmembradoNoLote(filial, reqCodigo, laeCodigo, exaFilho, mcoFilho);
		} catch (Exception e) {
			// Lookup failures are logged and the method returns null, the same value as when
			// nothing is found.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 261");
		}
		return exmDesm;
	}

	public List<ConfiguracaoExameMercolabVO> getExamesDesmembradosPDF(Registro reg) throws SQLException {
		return dao.pesquisarExamesDesmembradosNoLote(reg);
	}

	public String getSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws Exception {
		return dao.pesquisarSituacaoExame(codFilial, codLabExterno, multiguias, codExame, codMaterial);
	}

	public String salvarXmlResultadoNoPcLocal(String descricaoLabExterno, String xmlResultado) {
		try {
			JFileChooser chooser = ComponenteFactory.novoJFileChooser("Salvar");
			chooser.setApproveButtonText("Salvar");
			// Removing the accept-all filter leaves XML as the only choice the chooser offers.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("XML (*.xml)", "xml"));
			// The timestamp goes down to milliseconds, so two saves in the same second still get
			// different names.
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HH-mm-ssSSS");
			String nomeArquivo = sf.format(new Date());
			// The lab description is joined to "resultados" with no separator and becomes part of
			// the folder name.
			if (!Funcoes.diretorioExiste(System.getProperty("user.home") + "/resultados" + descricaoLabExterno)) {
				new File(System.getProperty("user.home") + "/resultados" + descricaoLabExterno).mkdirs();
			}
			File arquivo = new File(System.getProperty("user.home").toString() + "/resultados" + descricaoLabExterno + "/" + nomeArquivo + ".xml");
			// The chooser is not shown here, so the file is always written to this generated path.
			chooser.setSelectedFile(arquivo);
			StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(), xmlResultado);
			return "";
		} catch (Exception e) {
			// The leading newline lets callers add this text to a longer message, and success
			// returns an empty string.
			return "\nFalha ao salvar resultado no diretorio local - " + e.getMessage();
		}
	}

	public Registro localizarExameRequisicao(String filial, String requisicao, String exame, String material, String codigoLabexterno) throws SQLException {
		return dao.pesquisarExameRequisicao(filial, requisicao, exame, material, codigoLabexterno);
	}

	public ExameMercolabDTO getXmlExameLabExterno(String codFilial, String codExameLabExterno, String codigoLabExterno) {
		new ExameMercolabDTO();
		// Reads the XML stored for this lab exam code, then builds the DTO from it with
		// criaObjetoExame.
		String xmlExameLabExterno = dao.pesquisarXmlExameLabExterno(codFilial, codExameLabExterno, codigoLabExterno);
		return ExameMercolabDTO.criaObjetoExame(xmlExameLabExterno);
	}

}
