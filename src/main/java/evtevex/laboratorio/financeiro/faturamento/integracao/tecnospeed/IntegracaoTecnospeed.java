/*
 * Issues, queries and settles electronic service invoices (NFS-e) for notafiscal records through a
 * remote NFS-e gateway, then mirrors the gateway's answers into the local notafiscal, receberpagar
 * and baixa tables. The send, resolve, consult, discard and cancel entry points store the note,
 * reload its branch and set padraoNFSe in instance fields, and every payload builder reads those
 * fields, so they must be filled before any builder runs. Each builder fills a Grupo of Campo
 * values, renders it for padraoNFSe and adds its field errors to listaErros; the send loop shows
 * those errors and rebuilds until none remain or the user gives up. Gateway replies are parsed by
 * position into RetornoTecnospeed and lead to an authorization or a rejection update, and an
 * authorized note then has its PDF and zipped XML fetched and stored as large objects. A negative
 * RPS number carries an integration id as its absolute value.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.math.RoundingMode;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.StringUtil;
import java.util.Date;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao;
import evtevex.model.bean.cadastro.CidadeBean;
import static evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao.*;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.TipoDado;
import java.math.BigDecimal;
import static evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.TipoDado.*;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.TipoDocumentoTomador;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.BairroBean;
import evtevex.laboratorio.financeiro.faturamento.integracao.DialogoErros;
import evtevex.service.cadastro.FilialService;
import java.sql.SQLException;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.ServicoService;
import java.sql.ResultSet;
import java.util.StringTokenizer;

public class IntegracaoTecnospeed
{
    private static final String CARACTERE_ATRIBUICAO       = "=";
    /**
     * Ends every tag line that getDadosEnvioRps writes (INCLUIR, SALVARRPS, INCLUIRRPS,
     * CamposRetorno), so each tag sits on a line of its own in the text payload.
     */
    private static final String CARACTERE_SEPARACAO_CAMPOS = "\n";
    /**
     * Tag lines of the send payload: lot data sits between INCLUIR and the first SALVARRPS, and
     * RPS data sits between INCLUIRRPS and the final SALVARRPS.
     */
    private static final String TAG_INCLUIR_RPS            = "INCLUIRRPS";
    private static final String TAG_INCLUIR                = "INCLUIR";
    private static final String TAG_SALVAR_RPS             = "SALVARRPS";

    /**
     * Decimal places and rounding mode for tax amounts, read from ParametrosGerais once per
     * instance at construction; getBaseCalculoNota applies them, so a changed parameter only
     * reaches instances created afterwards.
     */
    final int                   CASAS                      = ParametrosGerais.getCasasPrecoImposto();
    final RoundingMode          ROUND                      = ParametrosGerais.getArredondamentoPrecoImposto();

    /**
     * Layout standard of the current branch, resolved from filialBean.getPadraoLayoutNFSe by every
     * entry point that builds or sends data; every escreveGrupo call receives it, so it must be
     * set before any group is written.
     */
    private TecnospeedUtil.Padrao padraoNFSe               = null;
    /**
     * Full service record loaded in preencheBean from the note's service item; it is only
     * reassigned when the note has a service, and the tributação, item-list and description
     * builders dereference it.
     */
    private ServicoBean         servico                    = null;
    /**
     * Branch record reloaded through FilialService by each entry point; it supplies CNPJ, city,
     * tax options and the layout standard to the payload and to the gateway calls.
     */
    private FilialBean          filialBean                 = null;
    /**
     * Note currently being processed; each public entry point overwrites it, so one instance works
     * on one note at a time.
     */
    private NotaFiscalBean      notaBean                   = null;
    /**
     * preencheBean loads only one of paciente and convenio, chosen by tipoCadastro: the patient
     * for "P" and "E", the convênio for any other type; the other one is reset to null.
     */
    private PacienteBean        paciente                   = null;
    private ConvenioBean        convenio                   = null;
    /**
     * Service line of the note (notaBean.getServico()); its valor feeds ValorTotalServicos of the
     * lot and ValorUnitarioServico.
     */
    private NotaFiscalServicoBean notaServico               = null;
    /**
     * Payer type copied from the note: "P" takes payer name and CPF from the note itself, "E"
     * takes document and name from the patient record, "O" takes everything from the convênio (see
     * getCpfCnpj and isConvenio).
     */
    private String              tipoCadastro               = "";

	/**
	 * True when a file named debug.evtevex exists in the user's home directory. This is checked
	 * once, when the class loads.
	 */
	public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");

    /**
     * Field errors of the last built payload; enviaNotaFiscalEletronica clears it before each
     * build and shows it in DialogoErros. The overridden add refuses null and refuses an error
     * that matches one already in the list.
     */
    private ArrayList<ErrosCampos> listaErros = new ArrayList<ErrosCampos>()
    {
        @Override
        public boolean add(ErrosCampos e)
        {
            // A null error is not stored and add reports false.
            if (e != null)
            {
                boolean jaExiste = false;

                for (ErrosCampos erro : this)
                {
                    try
                    {
                        // Two errors count as the same only when their descriptions match ignoring
                        // case and, below, they point at beans of the same class with equal
                        // primary keys compared as strings; two "CEP do tomador" errors on the
                        // same PacienteBean with key 10 keep only the first.
                        if (e.getDescricao().equalsIgnoreCase(erro.getDescricao()))
                        {
                            // When the new error's bean is null this test fails, so such errors
                            // are never treated as duplicates and are always added.
                            if (e.getCampoTecnospeed().getBean() != null && e.getCampoTecnospeed().getBean().getClass() == erro.getCampoTecnospeed().getBean().getClass() &&
                            e.getCampoTecnospeed().getBean().getValorPrimaryKey() != null && erro.getCampoTecnospeed().getBean().getValorPrimaryKey() != null &&
                            e.getCampoTecnospeed().getBean().getValorPrimaryKey().toString().equals(erro.getCampoTecnospeed().getBean().getValorPrimaryKey().toString()))
                            {
                                jaExiste = true;
                                break;
                            }

                        }
                    }
                    catch (Exception e1)
                    {
                        // A comparison that throws, for instance because the stored error carries
                        // no bean, is shown in a message and the loop goes on as if the two errors
                        // differed.
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível comparar os objetos. \n" + e1.getMessage(), e1.getStackTrace());
                    }
                }

                // Returning false on a duplicate follows the Collection.add contract of reporting
                // that the list did not change.
                if (jaExiste)
                    return false;

                return super.add(e);
            }
            else return false;
        }
    };

    /**
     * Asks the gateway for the note's printable PDF and stores it on the notafiscal row; with
     * apenasLinkDownload the gateway is asked for a URL, which is then downloaded. Failures are
     * shown or printed but never thrown, so callers that have just authorized a note are not
     * affected by a missing PDF.
     */
    private void getPDFNota(boolean apenasLinkDownload)
    {
    	try
    	{
	    	String xmlPDFNota = getDadosPDFNota(apenasLinkDownload);

			// The request uses the CNPJ of the note's own branch and the code of filialBean, which
			// the entry points have just reloaded for that branch; the query string comes from
			// getDadosPDFNota.
			String retorno = ComunicacaoTecnospeed.enviaGet("imprime",xmlPDFNota,notaBean.getFilial().getCnpj(), String.valueOf(filialBean.getCodigo()), true);

			// An empty reply leaves the note without a stored PDF and shows nothing to the user.
			if (Funcoes.textoVazio(retorno))
				return;

			// The reply is parsed into a RetornoPDFTecnospeed and, unless it is a rejection, its
			// bytes are written as a large object.
			processaRetornoPDFTecnospeed(notaBean, getObjetoRetornoPDFTecnospeed(retorno, apenasLinkDownload));
    	}
    	catch (Exception e)
    	{
    		// Invalid-URI failures are dropped silently; any other failure, a null message
    		// included, shows the timeout warning and prints the stack trace.
    		if (e.getMessage() == null || !e.getMessage().contains("Não foi possível realizar get: Invalid uri"))
    		{
	    		Funcoes.mensagem(Laboratorio.getInstancia(),"A DANFE não pode ser gerada, servidor não respondeu em tempo hábil.",Funcoes.MENSAGEM_AVISO);
	    		System.out.println("Não foi possível obter PDF: "+e.getMessage());
	    		e.printStackTrace();
    		}
    	}
    }

    /**
     * Downloads the body at link into memory with a new HTTP client. Errors are printed and
     * swallowed, so the result is never null but may be empty or partly filled; callers check
     * size() before using it.
     */
    private ByteArrayOutputStream downloadFile(String link)
    {
        HttpClient httpCliente = HttpClientBuilder.create().build();
        HttpGet httpGet = new HttpGet(link);
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        try
        {
            HttpResponse httpResponse = httpCliente.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null)
            {
                // writeTo copies the whole entity; closing a ByteArrayOutputStream has no effect,
                // so the bytes stay readable afterwards.
                httpEntity.writeTo(outBytes);
				outBytes.close();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return outBytes;
    }

    /**
     * Stores the PDF bytes as a large object and links its id in nfi_pdfrps of the row keyed by
     * branch code and note code. A rejection result stores nothing.
     */
    private void processaRetornoPDFTecnospeed(NotaFiscalBean notaBean, RetornoPDFTecnospeed objetoRetornoPDFTecnospeed) throws Exception
    {
    	if (!objetoRetornoPDFTecnospeed.isRejeicao())
    	{
    		// The large object is written before the update, so its id exists even when no
    		// notafiscal row matches.
    		Long id = DBUtil.gravaLargeObject(objetoRetornoPDFTecnospeed.getPDF(), Conexao.getConnection());

    		StringBuilder buf = new StringBuilder();
    		buf.append(" update notafiscal ");
    		buf.append("    set nfi_pdfrps = ").append(id);
    		buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo());
    		buf.append("    and nfi_codigo = ").append(notaBean.getCodigo());

    		Statement st = Conexao.getStatement();

    		try
    		{
    			int qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false);

    			// A zero row count means no row matched branch and note code; the thrown exception
    			// lands in the catch below, so the bean's pdfRps keeps its old value.
    			if (qtde == 0)
    			{
    				throw new Exception("A nota fiscal não foi localizada. Filial = "+notaBean.getFilial().getCodigo()+", código nota = "+notaBean.getCodigo());
    			}

    			// The bean is changed only after the row was found, keeping it in step with the
    			// database.
    			notaBean.setPdfRps(id);
    		}
    		catch (Exception sqle)
    		{
    			Conexao.anulaSQL();
    		}

    		Conexao.arquivaSQL();
    	}
    }

    /**
     * Turns a PDF reply into a RetornoPDFTecnospeed: null for an empty reply, a rejection when the
     * text starts with "exception" in any case, otherwise PDF bytes either downloaded from the URL
     * in the reply or taken from the reply text.
     */
    private RetornoPDFTecnospeed getObjetoRetornoPDFTecnospeed(String mensagemRetorno, boolean isURL)
    {
		if (Funcoes.textoVazio(mensagemRetorno))
			return null;

		RetornoPDFTecnospeed retorno = new RetornoPDFTecnospeed();

		if (mensagemRetorno.toLowerCase().startsWith("exception"))
		{
			retorno.setRejeicao(true);
			// The status keeps at most 500 characters; an 800-character error text is cut to its
			// first 500.
			retorno.setStatusRetorno(mensagemRetorno.length() > 500 ? mensagemRetorno.substring(0,500) : mensagemRetorno);
			return retorno;
		}

		// In URL mode the reply text is the download link; a failed or empty download leaves the
		// PDF null but still records the URL.
		if (isURL && !Funcoes.textoVazio(mensagemRetorno))
		{
			ByteArrayOutputStream pdfOut = downloadFile(mensagemRetorno);
			if (pdfOut != null && pdfOut.size() > 0)
			{
				retorno.setPDF(pdfOut.toByteArray());
			}

			retorno.setURL(mensagemRetorno);
		}
		else
		{
			// Without URL mode the reply body is the PDF itself, converted with the platform
			// default charset by getBytes().
			retorno.setPDF(mensagemRetorno.getBytes());
		}

		return retorno;
    }

	/**
	 * Result holder for a PDF request: a rejection flag with its truncated status text, or the PDF
	 * bytes and, in URL mode, the link they came from.
	 */
	private class RetornoPDFTecnospeed
	{
		private boolean isRejeicao = false;
		private byte[] pdf = null;
		private String url = null;
		private String statusRetorno = null;

		public String getStatusRetorno() {
			return statusRetorno;
		}

		public void setStatusRetorno(String statusRetorno) {
			this.statusRetorno = statusRetorno;
		}

		public boolean isRejeicao() {
			return isRejeicao;
		}

		public void setRejeicao(boolean isRejeicao)
		{
			this.isRejeicao = isRejeicao;
		}

		public void setPDF(byte[] pdf)
		{
			this.pdf = pdf;
		}

		public void setURL(String url)
		{
			this.url = url;
		}

		public byte[] getPDF()
		{
			return pdf;
		}

		public String getURL()
		{
			return url;
		}

		public RetornoPDFTecnospeed()
		{
		}
	}

    /**
     * Exports the note's authorization XML as a zip through the "exportaxml" request and stores it
     * in nfi_xmlnfse. Any exception from the request or from storing ends in the catch below,
     * which only prints it, so the note keeps its previous XML reference.
     */
    private void getZipXMLNota(boolean apenasLinkDownload)
    {
    	try
    	{
    		// The filters select the note by its number and emission date; see
    		// getParametrosXMLNota.
    		Map<String, String> parametros  = getParametrosXMLNota(apenasLinkDownload);
    		String retorno = ComunicacaoTecnospeed.comunicaPost("exportaxml",parametros,notaBean.getFilial().getCnpj(), String.valueOf(filialBean.getCodigo()),true);
    		processaRetornoXMLTecnospeed(notaBean, getObjetoRetornoXMLTecnospeed(retorno, apenasLinkDownload));
    	}
    	catch (Exception e)
    	{
    		System.out.println("Não foi possível obter o ZIP do XML: "+e.getMessage());
    		e.printStackTrace();
    	}
    }

    /**
     * Same steps as processaRetornoPDFTecnospeed but for the zipped XML: the bytes become a large
     * object whose id goes to nfi_xmlnfse and to the bean's xmlNfse.
     */
    private void processaRetornoXMLTecnospeed(NotaFiscalBean notaBean, RetornoXMLTecnospeed objetoRetornoXMLTecnospeed) throws Exception
    {
    	if (!objetoRetornoXMLTecnospeed.isRejeicao())
    	{
    		Long id = DBUtil.gravaLargeObject(objetoRetornoXMLTecnospeed.getZipXML(), Conexao.getConnection());

    		StringBuilder buf = new StringBuilder();
    		buf.append(" update notafiscal ");
    		buf.append("    set nfi_xmlnfse = ").append(id);
    		buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo());
    		buf.append("    and nfi_codigo = ").append(notaBean.getCodigo());

    		Statement st = Conexao.getStatement();

    		try
    		{
    			int qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false);

    			if (qtde == 0)
    			{
    				throw new Exception("A nota fiscal não foi localizada. Filial = "+notaBean.getFilial().getCodigo()+", código nota = "+notaBean.getCodigo());
    			}

    			notaBean.setXmlNfse(id);
    		}
    		catch (Exception sqle)
    		{
    			Conexao.anulaSQL();
    		}

    		Conexao.arquivaSQL();
    	}
    }

    /**
     * Parses an export reply the same way as getObjetoRetornoPDFTecnospeed: empty gives null, an
     * "exception" prefix gives a rejection with at most 500 characters of text, URL mode downloads
     * the zip, otherwise the reply bytes are the zip.
     */
    private RetornoXMLTecnospeed getObjetoRetornoXMLTecnospeed(String mensagemRetorno, boolean isURL)
    {
		if (Funcoes.textoVazio(mensagemRetorno))
			return null;

		RetornoXMLTecnospeed retorno = new RetornoXMLTecnospeed();

		if (mensagemRetorno.toLowerCase().startsWith("exception"))
		{
			retorno.setRejeicao(true);
			retorno.setStatusRetorno(mensagemRetorno.length() > 500 ? mensagemRetorno.substring(0,500) : mensagemRetorno);
			return retorno;
		}

		if (isURL)
		{
			ByteArrayOutputStream pdfOut = downloadFile(mensagemRetorno);
			if (pdfOut != null && pdfOut.size() > 0)
			{
				retorno.setZipXML(pdfOut.toByteArray());
			}

			retorno.setURL(mensagemRetorno);
		}
		else
		{
			retorno.setZipXML(mensagemRetorno.getBytes());
		}

		return retorno;
    }

	/**
	 * Result holder for the XML export, mirroring RetornoPDFTecnospeed with the zip bytes in place
	 * of the PDF.
	 */
	private class RetornoXMLTecnospeed
	{
		private boolean isRejeicao = false;
		private byte[] zipXML = null;
		private String url = null;
		private String statusRetorno = null;

		public String getStatusRetorno() {
			return statusRetorno;
		}

		public void setStatusRetorno(String statusRetorno) {
			this.statusRetorno = statusRetorno;
		}

		public boolean isRejeicao() {
			return isRejeicao;
		}

		public void setRejeicao(boolean isRejeicao)
		{
			this.isRejeicao = isRejeicao;
		}

		public void setZipXML(byte[] zipXML)
		{
			this.zipXML = zipXML;
		}

		public void setURL(String url)
		{
			this.url = url;
		}

		public byte[] getZipXML()
		{
			return zipXML;
		}

		public String getURL()
		{
			return url;
		}

		public RetornoXMLTecnospeed()
		{
		}
	}

    /**
     * Builds the full text payload for sending one RPS: a header group, the lot block between
     * INCLUIR and the first SALVARRPS, then the RPS block opened by INCLUIRRPS and closed by the
     * last SALVARRPS. Every builder reads the fields set by preencheBean and only adds errors to
     * the given list, so the caller must clear it before building.
     */
    private String getDadosEnvioRps(ArrayList<ErrosCampos> listaErros)
    {
    	StringBuilder buf = new StringBuilder();

    	// The header (city, format, standard) is written before any tag line.
    	buf.append(getCabecalhoEnvioRps(listaErros));
    	buf.append(TAG_INCLUIR).append(CARACTERE_SEPARACAO_CAMPOS);
    	// Lot data: a single RPS per lot, the sender's identity and the lot totals.
    	buf.append(getDadosLoteRPS(listaErros));
    	buf.append(TAG_SALVAR_RPS).append(CARACTERE_SEPARACAO_CAMPOS);
    	// Everything appended from here up to the closing SALVARRPS describes the single RPS of
    	// the lot.
    	buf.append(TAG_INCLUIR_RPS).append(CARACTERE_SEPARACAO_CAMPOS);
    	buf.append(getIdentificadoresRPS(listaErros));
    	buf.append(getDataEmissaoRPS(listaErros));
    	buf.append(getOptanteSimplesNacional(listaErros));
    	buf.append(getOpcaoIncentivadorCultural(listaErros));
    	buf.append(getOpcaoTipoTributacao(listaErros));
    	buf.append(getNaturezaTributacao(listaErros));
    	buf.append(getRegimeEspecialTributacao(listaErros));

    	// Situation and substitution groups carry only fixed or null values; see getSituacaoNota
    	// and getSubstituicaoRPS.
    	buf.append(getSituacaoNota(listaErros));
    	buf.append(getSubstituicaoRPS(listaErros));

    	//Encaminha todos os campos relacionados ao serviço, tipo datas, tomador, prestador, valores (iss, total, iss retido, pis, cofins)
    	buf.append(getServicoPrestado(listaErros));
    	// Amounts, retained taxes and rates of the service, from getValoresServicoPrestado.
    	buf.append(getValoresServicoPrestado(listaErros));
    	// Prestador comes from the branch, tomador from the patient, the note's payer or the
    	// convênio.
    	buf.append(getPrestadorServico(listaErros));
    	buf.append(getTomadorServico(listaErros));
    	// Intermediary and replaced-NFS-e groups are sent with null values only, as are the
    	// construction, legacy, signature and equipment groups that follow.
    	buf.append(getIntermediarioServico(listaErros));
    	buf.append(getNFSeSubstituida(listaErros));

    	//Encaminha dados referentes a obra
    	buf.append(getConstrucaoCivil(listaErros));

    	//Encaminha dados do sistema legado
    	buf.append(getIdentificadorSistemaLegado(listaErros));

    	//Encaminha assinatura
    	buf.append(getAssinatura(listaErros));

    	//Encaminha dados do equipamento emissor
    	buf.append(getEquipamentoEmissorRPS(listaErros));

    	// All three fields of this group are null here.
    	buf.append(getNotaFiscalServicos(listaErros));

    	//Campos de saída que devem ser retornados.
    	buf.append("CamposRetorno=handle,nlote,nnfse,nrps,motivo, idintegracao").append(CARACTERE_SEPARACAO_CAMPOS);
    	// The CamposRetorno line asks for handle, nlote, nnfse, nrps, motivo and idintegracao,
    	// which getObjetoRetornoTecnospeed reads by position 0 to 5, so changing that list means
    	// changing the parser too; this last SALVARRPS closes the RPS block.
    	buf.append(TAG_SALVAR_RPS);

    	return buf.toString();
    }

    /**
     * Same payload as getDadosEnvioRps, but errors go straight into the listaErros field and no
     * CamposRetorno line precedes the closing tag.
     */
    private String getDadosEnvioRpsDescarte()
    {
    	StringBuilder buf = new StringBuilder();

    	buf.append(getCabecalhoEnvioRps(listaErros));
    	buf.append(TAG_INCLUIR).append(CARACTERE_SEPARACAO_CAMPOS);
    	buf.append(getDadosLoteRPS(listaErros));
    	buf.append(TAG_SALVAR_RPS).append(CARACTERE_SEPARACAO_CAMPOS);
    	buf.append(TAG_INCLUIR_RPS).append(CARACTERE_SEPARACAO_CAMPOS);
    	buf.append(getIdentificadoresRPS(listaErros));
    	buf.append(getDataEmissaoRPS(listaErros));
    	buf.append(getOptanteSimplesNacional(listaErros));
    	buf.append(getOpcaoIncentivadorCultural(listaErros));
    	buf.append(getOpcaoTipoTributacao(listaErros));
    	buf.append(getNaturezaTributacao(listaErros));
    	buf.append(getRegimeEspecialTributacao(listaErros));

    	buf.append(getSituacaoNota(listaErros));
    	buf.append(getSubstituicaoRPS(listaErros));

    	//Encaminha todos os campos relacionados ao serviço, tipo datas, tomador, prestador, valores (iss, total, iss retido, pis, cofins)
    	buf.append(getServicoPrestado(listaErros));
    	buf.append(getValoresServicoPrestado(listaErros));
    	buf.append(getPrestadorServico(listaErros));
    	buf.append(getTomadorServico(listaErros));
    	buf.append(getIntermediarioServico(listaErros));
    	buf.append(getNFSeSubstituida(listaErros));

    	//Encaminha dados referentes a obra
    	buf.append(getConstrucaoCivil(listaErros));

    	//Encaminha dados do sistema legado
    	buf.append(getIdentificadorSistemaLegado(listaErros));

    	//Encaminha assinatura
    	buf.append(getAssinatura(listaErros));

    	//Encaminha dados do equipamento emissor
    	buf.append(getEquipamentoEmissorRPS(listaErros));

    	buf.append(getNotaFiscalServicos(listaErros));

    	buf.append(TAG_SALVAR_RPS);

    	return buf.toString();
    }

    /**
     * Returns the query for the "imprime" request; the PDF header group alone makes it up.
     */
    private String getDadosPDFNota(boolean apenasLinkDownload) throws IntegracaoTecnospeedException
    {
    	StringBuilder buf = new StringBuilder();

    	//Encaminha todos os campos referentes ao cabeçalho
    	buf.append(getCabecalhoPDFNota(apenasLinkDownload));

		return buf.toString();
    }

    /**
     * Parameters for the "exportaxml" request. Both the date range and the number range collapse
     * to the note itself: a note numbered 1520 sends nInicial=nFinal=1520 and its emission date,
     * formatted dd/MM/yyyy, as both dtInicial and dtFinal.
     */
    private Map<String, String> getParametrosXMLNota(boolean apenasLinkDownload)
    {
    	Map<String, String> parametros = new HashMap<String, String>();

    	// Spaces are removed from the city name, so "Campo Grande" is sent as "CampoGrande"; every
    	// request here builds NomeCidade the same way.
    	String nomeCidade = filialBean.getCidade().getNome().replace(" ", "");

    	parametros.put("NomeCidade",nomeCidade);
    	parametros.put("dtInicial",Funcoes.formataData("dd/MM/yyyy", notaBean.getDataEmissao()));
    	parametros.put("dtFinal",Funcoes.formataData("dd/MM/yyyy", notaBean.getDataEmissao()));
    	parametros.put("Tipo",TecnospeedUtil.TipoExportacaoXML.AUTORIZACAO.toString());
    	parametros.put("nInicial", notaBean.getNumero().toString());
    	parametros.put("nFinal", notaBean.getNumero().toString());

    	// URL=1 asks for a download link instead of the file; without it the key is absent rather
    	// than sent as 0.
    	if (apenasLinkDownload)
    		parametros.put("URL","1");

    	return parametros;
    }

    /**
     * Header fields of the send payload: city, format and standard. The campos array lists formato
     * before nomeCidade, unlike the declaration order.
     */
    class GrupoCabecalhoEnvioRps extends Grupo
    {
    	Campo nomeCidade       = new Campo("NomeCidade",     TecnospeedUtil.TipoDado.TEXTO,  null, "nome da cidade", true);
		Campo formato          = new Campo("formato",        TecnospeedUtil.TipoDado.TEXTO,  null, "formato de integração", true);
		Campo padrao           = new Campo("padrao",         TecnospeedUtil.TipoDado.TEXTO,  null, "padrão da prefeitura", true);

		public GrupoCabecalhoEnvioRps()
		{
			nomeGrupo = "CabecalhoEnvioRps";
			campos = new Campo[] {formato, nomeCidade, padrao};
		}
    }

    /**
     * Header of the PDF request: NFS-e number, city and the optional URL flag, declared without
     * the boolean argument that the send header passes.
     */
    class GrupoCabecalhoPDFNota extends Grupo
    {
    	Campo numNFSe = new Campo("NumNFSe",    TecnospeedUtil.TipoDado.TEXTO,  null, "número da NFSe");
    	Campo nomeCidade      = new Campo("NomeCidade",  TecnospeedUtil.TipoDado.TEXTO,  null, "nome da cidade");
    	Campo url = new Campo("URL",    TecnospeedUtil.TipoDado.INTEIRO,  null, "retornar URL");

		public GrupoCabecalhoPDFNota()
		{
			nomeGrupo = "CabecalhoPDFNota";
			campos = new Campo[] {numNFSe, nomeCidade, url};
		}
    }

    /**
     * Fills the send header from filialBean with fixed format and standard values and renders it
     * for padraoNFSe.
     */
    private String getCabecalhoEnvioRps(ArrayList<ErrosCampos> listaErros)
    {
    	GrupoCabecalhoEnvioRps grupo = new GrupoCabecalhoEnvioRps();

    	String nomeCidade = filialBean.getCidade().getNome().replace(" ", "");
    	grupo.nomeCidade.setValor(nomeCidade, null, null, null);

    	// The format value is fixed here, not read from the branch.
    	grupo.formato.setValor("tx2", null, null, null);

    	//o padrão é TecnoNFSe
   		grupo.padrao.setValor("TecnoNFSe", null, null, null);

    	// Errors are collected before escreveGrupo runs, the reverse of getValorGrupo, which
    	// writes first and collects afterwards.
    	listaErros.addAll(grupo.getListaErros());

		return grupo.escreveGrupo(padraoNFSe);
    }

    /**
     * Fills the PDF request header. The city and the number carry their source beans and property
     * names, unlike the send header, so a missing value can be traced to the branch's city or to
     * the note.
     */
    private String getCabecalhoPDFNota(boolean apenasLinkDownload) throws IntegracaoTecnospeedException
    {
    	GrupoCabecalhoPDFNota grupo = new GrupoCabecalhoPDFNota();

    	String nomeCidade = filialBean.getCidade().getNome().replace(" ", "");
    	grupo.nomeCidade.setValor(nomeCidade, filialBean.getCidade(), filialBean, "nome");

    	// The number sent is the note's NFS-e number, which the authorization update stores from
    	// the gateway's reply.
    	grupo.numNFSe.setValor(notaBean.getNumero(), notaBean, null, "numero");

    	if (apenasLinkDownload)
    	{
    		// Only the integer 1 is ever set; without apenasLinkDownload the URL field stays
    		// unset.
    		grupo.url.setValor(1, null, null, null);
    	}

		// The group's errors are not gathered into listaErros here; only the rendered text is
		// returned.
		return grupo.escreveGrupo(padraoNFSe);
    }


    /**
     * Lot-level fields of the send payload; each Campo is created with its tag name, data type,
     * the Padrao values it is declared for and a description.
     */
    class GrupoDadosLoteRPS extends Grupo {

        Campo idLote = new Campo("IdLote", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "id do lote", false);
        Campo numeroLote = new Campo("NumeroLote", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "número do lote", false);
        Campo cpfCnpjRemetente = new Campo("CpfCnpjRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "CPF/CNPJ do remetente");
        Campo inscricaoMunicipalRemetente = new Campo("InscricaoMunicipalRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "inscrição municipal do remetente", false);
        Campo razaoSocialRemetente = new Campo("RazaoSocialRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.AMTEC},
                "razão social do remetente");
        Campo codigoCidadeRemetente = new Campo("CodigoCidadeRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.AMTEC},
                "código da cidade do remetente");
        Campo quantidadeRps = new Campo("QuantidadeRps", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "quantidade do RPS");
        Campo transacao = new Campo("Transacao", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.AMTEC},
                "transação");
        Campo dataInicio = new Campo("DataInicio", TecnospeedUtil.TipoDado.DATA,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.AMTEC},
                "data inicial");
        Campo dataFim = new Campo("DataFim", TecnospeedUtil.TipoDado.DATA,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.AMTEC},
                "data final");
        Campo versao = new Campo("Versao", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE},
                "versão");
        Campo metodoEnvio = new Campo("MetodoEnvio", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.AMTEC},
                "método de envio");
        Campo valorTotalServicos = new Campo("ValorTotalServicos", TecnospeedUtil.TipoDado.MONETARIO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC},
                "valor total dos serviços");
        Campo valorTotalDeducoes = new Campo("ValorTotalDeducoes", TecnospeedUtil.TipoDado.MONETARIO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC},
                "valor total das deduções");
        Campo valorTotalBaseCalculo = new Campo("ValorTotalBaseCalculo", TecnospeedUtil.TipoDado.MONETARIO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.AMTEC},
                "valor total da base de cálculo");

        /**
         * Only fields placed in campos are handed to the Grupo base; a Campo declared above but
         * left out of the array is never written.
         */
        public GrupoDadosLoteRPS() {
            this.nomeGrupo = "DadosLoteRPS";
            this.campos = new Campo[]{idLote,
                numeroLote,
                cpfCnpjRemetente,
                inscricaoMunicipalRemetente,
                razaoSocialRemetente,
                codigoCidadeRemetente,
                quantidadeRps,
                transacao,
                dataInicio,
                dataFim,
                versao,
                metodoEnvio,
                valorTotalServicos,
                valorTotalDeducoes,
                valorTotalBaseCalculo
            };
        }
    }


    /**
     * Fills the lot group: one RPS per lot, the sender taken from the branch, dates set to now and
     * totals taken from the note; the text and its errors go through getValorGrupo.
     */
    private String getDadosLoteRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoDadosLoteRPS grupo = new GrupoDadosLoteRPS();
        // No lot id is sent and no bean is attached.
        grupo.idLote.setValor(null, null, null, null);
        // Lot number 1 and QuantidadeRps 1 below: every payload carries a single RPS.
        grupo.numeroLote.setValor(1, null, null, null);
        // Punctuation is stripped from the CNPJ, so "12.345.678/0001-90" becomes "12345678000190".
        grupo.cpfCnpjRemetente.setValor(StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj", true);
        // For payer types "P" and "E" no bean is attached, so a missing municipal registration is
        // not tied to the branch record in the error list.
        grupo.inscricaoMunicipalRemetente.setValor(filialBean.getInscricaoMunicipal(), (tipoCadastro.equals("P") || tipoCadastro.equals("E") ? null : filialBean), null, "inscrMunicipal", false);
        grupo.razaoSocialRemetente.setValor(filialBean.getRazaoSocial(), filialBean, null, "razaoSocial", true);
        // When the branch has no city an empty CidadeVO is attached instead of null, so the field
        // still points at a city bean under the branch.
        grupo.codigoCidadeRemetente.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeVO() : filialBean.getCidade(), filialBean, "codigoIbge", true);
        grupo.quantidadeRps.setValor(1, null, null, null);
        // Transacao and, below, MetodoEnvio are fixed texts, not branch settings.
        grupo.transacao.setValor("true", null, null, null);
        grupo.dataInicio.setValor(new Date(), null, null, null);
        grupo.dataFim.setValor(new Date(), null, null, null);
        grupo.versao.setValor(null, null, null, null);
        grupo.metodoEnvio.setValor("WS", null, null, null);
        // The services total is the service line value, while the base below comes from
        // getBaseCalculoNota rounded to CASAS places.
        grupo.valorTotalServicos.setValor(notaServico.getValor(), notaServico, null, "valor", true);
        grupo.valorTotalDeducoes.setValor(notaBean.getValorDeducoes(), notaBean, null, "valorDeducoes", true);
        // doubleValue() turns the already rounded BigDecimal back into a double for the Campo.
        grupo.valorTotalBaseCalculo.setValor(getBaseCalculoNota().doubleValue(), notaBean, null, "baseCalculo", true);
        return getValorGrupo(listaErros, grupo);
    }

    
    /**
     * RPS identification fields; idIntegracao is declared with a single Padrao value.
     */
    class GrupoIdentificadoresRPS extends Grupo {
        Campo idRps = new Campo("IdRps", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "id do RPS", false);
        Campo numeroRps = new Campo("NumeroRps", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "número do RPS");
        Campo serieRps = new Campo("SerieRps", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "série do RPS");
        Campo tipoRps = new Campo("TipoRps", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "tipo do RPS");
        //id Integração
        Campo idIntegracao = new Campo("idIntegracao", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED},
                "ID Integração");

        public GrupoIdentificadoresRPS() {
            this.nomeGrupo = "IdentificadoresRPS";
            this.campos = new Campo[]{idRps,
                numeroRps,
                serieRps,
                tipoRps,
                idIntegracao};
        }
    }


    /**
     * Chooses how the RPS is identified. A negative RPS number means the note carries an
     * integration id: NumeroRps goes as 0 and idIntegracao as the absolute value, so -57 sends 0
     * and 57. A series that asks for RPS numbering sends a temporary RPS from NotaFiscalService as
     * idIntegracao beside the real number; otherwise only the number is sent.
     */
    private String getIdentificadoresRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoIdentificadoresRPS grupo = new GrupoIdentificadoresRPS();
        grupo.idRps.setValor(null, null, null, null);
        if (notaBean.getNumeroRps() < 0) {
            // RPS negativo: o valor absoluto vai como ID de integração
            grupo.numeroRps.setValor(0, notaBean, null, "numeroRps", true);
            grupo.idIntegracao.setValor(notaBean.getNumeroRps() * -1, notaBean, null, "IDIntegracao", true);
        } else if (notaBean.getSerie() != null && notaBean.getSerie().getSolicitarRps()) {
            // The temporary RPS is used only as the integration id and is not stored on the note
            // here.
            Long rpsTemp = NotaFiscalService.getRpsTemporario(notaBean);
            grupo.idIntegracao.setValor(rpsTemp, notaBean, null, "IDIntegracao", true);
            grupo.numeroRps.setValor(notaBean.getNumeroRps(), notaBean, null, "numeroRps", true);
        } else {
            grupo.numeroRps.setValor(notaBean.getNumeroRps(), notaBean, null, "numeroRps", true);
        }
        // Without a series an empty SeriesBean is attached with the note as parent bean, so the
        // missing series still surfaces as a series error.
        grupo.serieRps.setValor(notaBean.getSerie() == null ? null : notaBean.getSerie().getCodigo(), notaBean.getSerie() == null ? new SeriesBean() : notaBean.getSerie(), notaBean, "codigo", true);
        // RPS type "1" is fixed; the resolve and discard requests send the same TipoRPS.
        grupo.tipoRps.setValor("1", null, null, null);
        return getValorGrupo(listaErros, grupo);
    }


    class GrupoDataEmissaoRPS extends Grupo {
        Campo dataEmissao = new Campo("DataEmissao", TecnospeedUtil.TipoDado.DATA_HORA, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.LONDRINA, Padrao.NOTA_CONTROL, Padrao.FIORILLI, Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "data de emissão");

        public GrupoDataEmissaoRPS() {
            nomeGrupo = "DataEmissaoRPS";
            campos = new Campo[] {dataEmissao};
        }
    }


    /**
     * The emission date is the moment the payload is built, not a stored note date, so each
     * rebuild in the send loop takes a fresh time.
     */
    private String getDataEmissaoRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoDataEmissaoRPS grupo = new GrupoDataEmissaoRPS();
        grupo.dataEmissao.setValor(new Date(), null, null, null);
        return getValorGrupo(listaErros, grupo);
    }


    class GrupoOptanteSimplesNacional extends Grupo {
        Campo optanteSimplesNacional = new Campo("OptanteSimplesNacional", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.EQUIPLANO, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.LONDRINA, Padrao.FIORILLI, Padrao.SIGISS, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "optante do simples nacional", TecnospeedUtil.OptanteSimplesNacional.values());

        public GrupoOptanteSimplesNacional() {
            nomeGrupo = "OptanteSimplesNacional";
            campos = new Campo[] {optanteSimplesNacional};
        }
    }


    private String getOptanteSimplesNacional(ArrayList<ErrosCampos> listaErros) {
        GrupoOptanteSimplesNacional grupo = new GrupoOptanteSimplesNacional();
        // The branch's boolean option is mapped to the codes of
        // TecnospeedUtil.OptanteSimplesNacional.
        grupo.optanteSimplesNacional.setValor(filialBean.getOptanteSimplesNacional() ? TecnospeedUtil.OptanteSimplesNacional.SIM_OPTANTE.getCodigo() : TecnospeedUtil.OptanteSimplesNacional.NAO_OPTANTE.getCodigo(), filialBean, null, "optanteSimplesNacional", true);
        return getValorGrupo(listaErros, grupo);
    }


    /**
     * Cultural incentive is checked against an enum of codes; fiscal incentive has no enum list
     * and is coded by hand.
     */
    class GrupoOpcaoIncentivadorCultural extends Grupo {
        Campo incentivadorCultural = new Campo("IncentivadorCultural", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.ISSSIMPLES, Padrao.METROPOLIS, Padrao.DEVEL}, "incentivador cultural", TecnospeedUtil.OpcaoIncentivadorCultural.values());
        Campo incentivoFiscal = new Campo("IncentivoFiscal", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE}, "incentivo fiscal");

        public GrupoOpcaoIncentivadorCultural() {
            nomeGrupo = "OpcaoIncentivadorCultural";
            campos = new Campo[] {incentivadorCultural, incentivoFiscal};
        }
    }


    private String getOpcaoIncentivadorCultural(ArrayList<ErrosCampos> listaErros) {
        GrupoOpcaoIncentivadorCultural grupo = new GrupoOpcaoIncentivadorCultural();
        grupo.incentivadorCultural.setValor(filialBean.getIncentivadorCultural() ? TecnospeedUtil.OpcaoIncentivadorCultural.SIM.getCodigo() : TecnospeedUtil.OpcaoIncentivadorCultural.NAO.getCodigo(), filialBean, null, "incentivadorCultural", true);
        // Fiscal incentive is coded 1 for yes and 2 for no.
        grupo.incentivoFiscal.setValor(filialBean.getIncentivoFiscal() ? 1 : 2, filialBean, null, "incentivoFiscal", true);
        return getValorGrupo(listaErros, grupo);
    }


    class GrupoOpcaoTipoTributacao extends Grupo {
        Campo tipoTributacao = new Campo("TipoTributacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, Padrao.ISSONLINE, Padrao.NOTA_CONTROL, Padrao.IPM, Padrao.SIGISS, Padrao.LONDRINA, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "tipo de tributação", TecnospeedUtil.Tributacao.values());

        public GrupoOpcaoTipoTributacao() {
            nomeGrupo = "OpcaoTipoTributacao";
            campos = new Campo[] {tipoTributacao};
        }
    }


    /**
     * Sends the service's tributação code when it is numeric, so "3" becomes 3; a null or
     * non-numeric code sends null with the service attached, so the problem is reported against
     * the service.
     */
    private String getOpcaoTipoTributacao(ArrayList<ErrosCampos> listaErros) {
        GrupoOpcaoTipoTributacao grupo = new GrupoOpcaoTipoTributacao();
        if (servico.getTipoTributacao() != null && Funcoes.isNumeric(servico.getTipoTributacao())) {
            grupo.tipoTributacao.setValor(Integer.parseInt(servico.getTipoTributacao()), servico, null, "tipoTributacao", true);
        } else {
            grupo.tipoTributacao.setValor(null, servico, null, "tipoTributacao", true);
        }
        return getValorGrupo(listaErros, grupo);
    }


    /**
     * Renders a group for padraoNFSe and only then adds the group's errors to the list; every
     * builder except the two header builders and getDeducaoServico goes through here.
     */
    private String getValorGrupo(ArrayList<ErrosCampos> listaErros, Grupo grupo) {
        String valorGrupo = grupo.escreveGrupo(padraoNFSe);
        listaErros.addAll(grupo.getListaErros());
        return valorGrupo;
    }


    class GrupoNaturezaTributacao extends Grupo {
        Campo naturezaTributacao = new Campo("NaturezaTributacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.ISSONLINE, Padrao.LONDRINA, Padrao.IPM, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "natureza da tributação", TecnospeedUtil.NaturezaTributacao.values());

        public GrupoNaturezaTributacao() {
            nomeGrupo = "NaturezaTributacao";
            campos = new Campo[] {naturezaTributacao};
        }
    }


    /**
     * Natureza da tributação is taken from the same tipoTributacao value as TipoTributacao, under
     * the property name "naturezaOperacao"; a non-numeric value sends null through the
     * four-argument setValor.
     */
    private String getNaturezaTributacao(ArrayList<ErrosCampos> listaErros) {
        GrupoNaturezaTributacao grupo = new GrupoNaturezaTributacao();
        if (!Funcoes.isNumeric(servico.getTipoTributacao())) {
            grupo.naturezaTributacao.setValor(null, servico, null, "naturezaOperacao");
        } else {
            grupo.naturezaTributacao.setValor(servico.getTipoTributacao() != null ? Integer.parseInt(servico.getTipoTributacao()) : 0, servico, null, "naturezaOperacao", true);
        }
        return getValorGrupo(listaErros, grupo);
    }


    class GrupoRegimeEspecialTributacao extends Grupo {
        Campo regimeEspecialTributacao = new Campo("RegimeEspecialTributacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.IPM, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "regime especial de tributação", TecnospeedUtil.RegimeEspecialTributacao.values());

        public GrupoRegimeEspecialTributacao() {
            nomeGrupo = "RegimeEspecialTributacao";
            campos = new Campo[] {regimeEspecialTributacao};
        }
    }


    /**
     * The branch stores the regime as text and it is parsed to an int, so "1" becomes 1.
     */
    private String getRegimeEspecialTributacao(ArrayList<ErrosCampos> listaErros) {
        GrupoRegimeEspecialTributacao grupo = new GrupoRegimeEspecialTributacao();
        if (filialBean.getRegimeEspecialTributacao() != null) {
            grupo.regimeEspecialTributacao.setValor(Integer.parseInt(filialBean.getRegimeEspecialTributacao()), filialBean, null, "regimeEspecialTributacao", true);
        } else {
            // Without a regime no bean is attached to the null value.
            grupo.regimeEspecialTributacao.setValor(null, null, null, null, true);
        }
        return getValorGrupo(listaErros, grupo);
    }


    class GrupoSituacaoNota extends Grupo {
        Campo situacaoNota = new Campo("SituacaoNota", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.IPM, Padrao.FIORILLI, Padrao.LONDRINA, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.METROPOLIS, Padrao.DEVEL}, "situação da NFSe", TecnospeedUtil.SituacaoNota.values());
        Campo motCancelamento = new Campo("MotCancelamento", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "motivo de cancelamento");

        public GrupoSituacaoNota() {
            nomeGrupo = "SituacaoNota";
            campos = new Campo[] {situacaoNota, motCancelamento};
        }
    }


    /**
     * Every RPS goes out with the normal situation and no cancellation reason; cancellation is a
     * separate request in cancelaNotaFiscalEletronica.
     */
    private String getSituacaoNota(ArrayList<ErrosCampos> listaErros) {
        GrupoSituacaoNota grupo = new GrupoSituacaoNota();
        grupo.situacaoNota.setValor(TecnospeedUtil.SituacaoNota.NORMAL.getCodigo(), null, null, null);
        grupo.motCancelamento.setValor(null, null, null, null);
        return getValorGrupo(listaErros, grupo);
    }


    class GrupoSubstituicaoRPS extends Grupo {
        Campo numeroRpsSubstituido = new Campo("NumeroRpsSubstituido", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "número do RPS substituído");
        Campo serieRpsSubstituido = new Campo("SerieRpsSubstituido", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "série do RPS substituído");
        Campo tipoRpsSubstituido = new Campo("TipoRpsSubstituido", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "tipo do RPS substituído");

        public GrupoSubstituicaoRPS() {
            nomeGrupo = "SubstituicaoRPS";
            campos = new Campo[] {numeroRpsSubstituido, serieRpsSubstituido, tipoRpsSubstituido};
        }
    }


    /**
     * No RPS is ever marked as replacing another one.
     */
    private String getSubstituicaoRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoSubstituicaoRPS grupo = new GrupoSubstituicaoRPS();
        grupo.numeroRpsSubstituido.setValor(null, null, null, null);
        grupo.serieRpsSubstituido.setValor(null, null, null, null);
        grupo.tipoRpsSubstituido.setValor(null, null, null, null);
        return getValorGrupo(listaErros, grupo);
    }


    /**
     * Service description fields; ExigibilidadeISS and Operacao also receive the values of an enum
     * as the last constructor argument.
     */
    class GrupoServicoPrestado extends Grupo {

        Campo quantidadeServicos = new Campo("QuantidadeServicos", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM}, "quantidade do serviço");
        Campo issRetido = new Campo("IssRetido", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "retenção de iss");
        Campo codigoItemListaServico = new Campo("CodigoItemListaServico", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.E_GOVERNE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "código do item da lista de serviço");
        // Campo CodigoSubItemListaServico comum aos padrões TECNOSPEED e EQUIPLANO.
        Campo codigoSubItemListaServico = new Campo("CodigoSubItemListaServico", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.EQUIPLANO}, "código do sub-item da lista de serviço");
        Campo codigoCnae = new Campo("CodigoCnae", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "classificação nacional de atividade (CNAE)");
        Campo codigoTributacaoMunicipio = new Campo("CodigoTributacaoMunicipio", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "código de tributação do município");
        Campo discriminacaoServico = new Campo("DiscriminacaoServico", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.E_GOVERNE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "discriminação do serviço");
        Campo descricaoRPS = new Campo("DescricaoRPS", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.ABRASF_2_2}, "descrição do RPS");
        Campo codigoCidadePrestacao = new Campo("CodigoCidadePrestacao", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "código da cidade de prestação");
        // Campo DescricaoCidadePrestacao comum a TECNOSPEED, DSF, LONDRINA.
        Campo descricaoCidadePrestacao = new Campo("DescricaoCidadePrestacao", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.LONDRINA}, "nome da cidade de prestação");
        Campo exigibilidadeISS = new Campo("ExigibilidadeISS", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSWEB}, "exigibilidade do ISS", TecnospeedUtil.ExigibilidadeISS.values());
        Campo municipioIncidencia = new Campo("MunicipioIncidencia", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE}, "município de incidência");
        Campo competencia = new Campo("Competencia", TecnospeedUtil.TipoDado.DATA, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "data de competência", false);
        Campo responsavelRetencao = new Campo("ResponsavelRetencao", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE}, "responsável pela retenção do ISS");
        // Campo Tributavel comum aos padrões TECNOSPEED, DSF, NOTA_CONTROL
        Campo tributavel = new Campo("Tributavel", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.NOTA_CONTROL}, "tributável");
        Campo codigoPais = new Campo("CodigoPais", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE}, "código do país", false);
        // Campo Operacao comum aos padrões TECNOSPEED, DSF
        Campo operacao = new Campo("Operacao", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "natureza da operação", TecnospeedUtil.NaturezaOperacao.values());

        public GrupoServicoPrestado() {
            nomeGrupo = "ServicoPrestado";
            campos = new Campo[]{quantidadeServicos, issRetido, codigoItemListaServico, codigoSubItemListaServico, codigoCnae, codigoTributacaoMunicipio, discriminacaoServico, descricaoRPS, codigoCidadePrestacao, descricaoCidadePrestacao, exigibilidadeISS, municipioIncidencia, competencia, responsavelRetencao, tributavel, codigoPais, operacao};
        }
    }


    /**
     * Fills the service group from servico, the note and the branch, and picks the city of service
     * provision from the convênio or from the branch.
     */
    private String getServicoPrestado(ArrayList<ErrosCampos> listaErros) {
        GrupoServicoPrestado grupo = new GrupoServicoPrestado();
        grupo.quantidadeServicos.setValor(1, null, null, null);
        // ISS retention is coded 1 when any ISS was withheld and 2 otherwise; ResponsavelRetencao
        // further down is set only in the first case.
        grupo.issRetido.setValor(notaBean.getValorISSRetido() > 0 ? 1 : 2, notaBean, null, "valorISSRetido");
        grupo.codigoItemListaServico.setValor(servico.getItemLista(), servico, null, "itemLista", true);
        grupo.codigoSubItemListaServico.setValor(null, null, null, null);
        // The branch keeps CNAE as text; a blank value sends null and a numeric one is parsed, so
        // "8640202" becomes 8640202.
        grupo.codigoCnae.setValor(Funcoes.textoVazio(filialBean.getCodigoCnae()) ? null : Integer.parseInt(filialBean.getCodigoCnae()), filialBean, null, "codigoCnae");
        grupo.codigoTributacaoMunicipio.setValor(servico.getCodigoTributacaoMunicipio(), servico, null, "codigoTributacaoMunicipio", true);
        // With an observation, the description and the observation are joined by " | " and their
        // line breaks become "|": description "Exame\nSangue" with observation "Pago" gives
        // "Exame|Sangue | Pago". Without one the description goes unchanged, line breaks included.
        String discriminacao = servico.getDescricao();
        if (!Funcoes.textoVazio(notaBean.getObservacao())) {
            discriminacao = discriminacao.replace("\n", "|") + " | " + notaBean.getObservacao().replace("\n", "|");
        }
        grupo.discriminacaoServico.setValor(discriminacao, servico, null, "descricao", true);

        // DescricaoRPS prefers the observation, its line breaks turned into "|", and falls back to
        // the raw service description.
        grupo.descricaoRPS.setValor((!Funcoes.textoVazio(notaBean.getObservacao()) ? notaBean.getObservacao().replace("\n", "|") : servico.getDescricao()), servico, null, "descricao", true);
        // Aqui vai a cidade na qual o serviço será prestado.
        if (servico.getTipoTributacao() != null && servico.getTipoTributacao().equalsIgnoreCase(String.valueOf(TecnospeedUtil.Tributacao.TRIBUTAVEL_FORA_MUNICIPIO.getCodigo())) && null != convenio) {
            grupo.codigoCidadePrestacao.setValor(convenio.getCidade() == null ? null : convenio.getCidade().getCodigoIbge(), convenio.getCidade() == null ? new CidadeBean() : convenio.getCidade(), filialBean, "codigoIbge", true);
            grupo.descricaoCidadePrestacao.setValor(convenio.getCidade() == null ? null : convenio.getCidade().getNome(), convenio.getCidade() == null ? new CidadeBean() : convenio.getCidade(), filialBean, "nome", true);
            grupo.municipioIncidencia.setValor(convenio.getCidade() == null ? null : convenio.getCidade().getCodigoIbge(), convenio.getCidade() == null ? new CidadeVO() : convenio.getCidade(), filialBean, "codigoIbge", true);
        } else {
            grupo.codigoCidadePrestacao.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge", true);
            grupo.descricaoCidadePrestacao.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getNome(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "nome", true);
            grupo.municipioIncidencia.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge", true);
        }
        // Exigibilidade is sent as stored on the service and checked against the ExigibilidadeISS
        // values given to the Campo.
        grupo.exigibilidadeISS.setValor(servico.getExigibilidadeIss(), servico, null, "exigibilidadeIss", true);

        // A competência é a data atual.
        grupo.competencia.setValor(new Date(), null, null, null);
        // Without withheld ISS the responsible-for-retention field stays unset.
        if (notaBean.getValorISSRetido() > 0) {
            grupo.responsavelRetencao.setValor(1, null, null, null);
        }
        // "S" in any case maps to 1 and any other non-blank value to 0; a blank value leaves
        // Tributavel unset.
        if (!Funcoes.textoVazio(servico.getTributavel())) {
            grupo.tributavel.setValor(servico.getTributavel().equalsIgnoreCase("S") ? 1 : 0, servico, null, "tributavel", true);
        }
        grupo.codigoPais.setValor(null, null, null, null);
        // Natureza da operação of the service, checked against the NaturezaOperacao values given
        // to the Campo.
        grupo.operacao.setValor(servico.getNaturezaOperacao(), servico, null, "naturezaOperacao", true);

        return getValorGrupo(listaErros, grupo);
    }


	/*
	 * Monetary fields of the service-provision values group, each listing the
	 * municipal standards that use it.
	 */
	class GrupoValoresServicoPrestado extends Grupo {
		Campo valorServicos = new Campo("ValorServicos", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, LONDRINA, IPM, FIORILLI, SIGISS, E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor dos serviços");
		Campo valorDeducoes = new Campo("ValorDeducoes", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, IPM, FIORILLI, E_GOVERNE, AMTEC,
				SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor das deduções");
		Campo valorPis = new Campo("ValorPis", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM,
				FIORILLI, SIGISS, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do PIS");
		Campo valorCofins = new Campo("ValorCofins", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA,
				NOTA_CONTROL, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do COFINS");
		Campo valorInss = new Campo("ValorInss", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM,
				FIORILLI, SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do INSS");
		Campo valorIr = new Campo("ValorIr", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM, FIORILLI,
				SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do IR");
		Campo valorCsll = new Campo("ValorCsll", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, NOTA_CONTROL, IPM,
				FIORILLI, SIGISS, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do CSLL");
		Campo valorIss = new Campo("ValorIss", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, FIORILLI, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI,
				SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "valor do ISS");
		Campo valorIssRetido = new Campo("ValorIssRetido", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ISSONLINE, LONDRINA, IPM, SIGISS, FGMAISS_OFFLINE, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB,
				TECSYSTEM, METROPOLIS, DEVEL }, "valor do ISS retido");
		Campo outrasRetencoes = new Campo("OutrasRetencoes", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, FIORILLI, AMTEC, SIM, SAATRI, SEMFAZONLINE,
				ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "outras retenções");
		Campo baseCalculo = new Campo("BaseCalculo", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, TECNOSPEED, ABRASF, EQUIPLANO, ABRASF_2, FGMAISS_OFFLINE, LONDRINA, IPM, SIGISS, ISSSIMPLES, TECSYSTEM, METROPOLIS,
				DEVEL }, "base de cálculo");
		Campo valorLiquidoNfse = new Campo("ValorLiquidoNfse", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, EQUIPLANO, ABRASF_2, TECSYSTEM, METROPOLIS, DEVEL }, "valor líquido da NFSe");
		Campo valorUnitarioServico = new Campo("ValorUnitarioServico", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, DSF, EQUIPLANO, SIL_TECNOLOGIA, ISSONLINE, NOTA_CONTROL, IPM, FGMAISS_OFFLINE },
				"valor unitário do serviço");
		Campo valorIssServico = new Campo("ValorIssServico", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, EQUIPLANO }, "valor do ISS do serviço");
		Campo descontoIncondicionado = new Campo("DescontoIncondicionado", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ABRASF_2_2, ABRASF_2_1, IPM, FGMAISS_OFFLINE, ISSONLINE, AMTEC, SIM, SAATRI,
				SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "desconto incondicionado");
		Campo descontoCondicionado = new Campo("DescontoCondicionado", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, ABRASF_2_2, ABRASF_2_1, FGMAISS_OFFLINE, AMTEC, SIM, SAATRI, SEMFAZONLINE,
				ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "desconto condicional");
		Campo aliquotaISS = new Campo("AliquotaISS", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA,
				NOTA_CONTROL, IPM, FIORILLI, SIGISS, E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL }, "alíquota do ISS");
		Campo aliquotaPIS = new Campo("AliquotaPIS", TipoDado.MONETARIO, new Padrao[] { TECNOSPEED, DSF, EQUIPLANO, FGMAISS_OFFLINE }, "alíquota do PIS");
	
        Campo aliquotaCOFINS = new Campo("AliquotaCOFINS", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota COFINS");

        Campo aliquotaINSS = new Campo("AliquotaINSS", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota INSS");

        Campo aliquotaIR = new Campo("AliquotaIR", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota IR");

        Campo aliquotaCSLL = new Campo("AliquotaCSLL", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota CSLL");


        /**
         * The group sends the amounts, the retained taxes, base, net value, discounts and the six
         * rates in the order of this array.
         */
        public GrupoValoresServicoPrestado() {
            this.nomeGrupo = "ValoresServicoPrestado";
            this.campos = new Campo[]{valorServicos, valorDeducoes,
                        valorPis, valorCofins, valorInss,
                        valorIr, valorCsll, valorIss,
                        valorIssRetido, outrasRetencoes, baseCalculo,
                        valorLiquidoNfse, valorUnitarioServico,
                        valorIssServico, descontoIncondicionado, descontoCondicionado,
                        aliquotaISS, aliquotaPIS, aliquotaCOFINS,
                        aliquotaINSS, aliquotaIR, aliquotaCSLL
                    };
        }
}


    /**
     * Parsed reply of a send, resolve or cancel request, or of a consultation;
     * getObjetoRetornoTecnospeed or processaRetornoConsulta fill it by position and the
     * authorization or rejection updates write it to the note.
     */
    private class RetornoTecnospeed {

        private boolean isRejeicao = false;
        /**
         * Gateway handle of the RPS; stored as the note's protocol.
         */
        private Long handle = null;
        /**
         * Lot number; stored in nfi_chaverpsnfse.
         */
        private Long lote = null;
        /**
         * NFS-e number; null on a rejection, written to nfi_numero.
         */
        private Long numeroNFSe = null;
        /**
         * Status text, at most 500 characters when set by getObjetoRetornoTecnospeed; it becomes
         * the note's motivo.
         */
        private String statusRetorno = null;
        private String statusRetornoOriginal = "";
        private String protocolo = null;
        private Long numeroRps = null;
        /**
         * Integration id returned for the RPS.
         */
        private Long idIntegracao = null;

        public void setStatusRetornoOriginal(String statusRetornoOriginal) {
            this.statusRetornoOriginal = statusRetornoOriginal;
        }

        public String getStatusRetornoOriginal() {
            return statusRetornoOriginal;
        }



        public boolean isRejeicao() {
            return isRejeicao;
        }

        public void setRejeicao(boolean isRejeicao) {
            this.isRejeicao = isRejeicao;
        }

        public void setHandle(Long handle) {
            this.handle = handle;
        }

        public void setLote(Long lote) {
            this.lote = lote;
        }

        public void setNumeroNFSe(Long numeroNFSe) {
            this.numeroNFSe = numeroNFSe;
        }

        public void setStatusRetorno(String statusRetorno) {
            this.statusRetorno = statusRetorno;
        }

        public void setProtocolo(String protocolo) {
            this.protocolo = protocolo;
        }

        public String getProtocolo() {
            return protocolo;
        }

        public Long getHandle() {
            return handle;
        }

        public Long getLote() {
            return lote;
        }

        public Long getNumeroNFSe() {
            return numeroNFSe;
        }

        public String getStatusRetorno() {
            return statusRetorno.replace("'", " "); //Remove o apóstrofo
        }

        public Long getNumeroRps() {
            return numeroRps;
        }

        public void setNumeroRps(Long numeroRps) {
            this.numeroRps = numeroRps;
        }

        public Long getIdIntegracao() {
            return idIntegracao;
        }

        public void setIdIntegracao(Long idIntegracao) {
            this.idIntegracao = idIntegracao;
        }

        public RetornoTecnospeed() {
        }

        /**
         * Sets the four main fields; protocol, RPS number and integration id stay null.
         */
        public RetornoTecnospeed(Long handle, Long lote, Long numeroNFSe,
                String statusRetorno) {
            this.handle = handle;
            this.lote = lote;
            this.numeroNFSe = numeroNFSe;
            this.statusRetorno = statusRetorno;
        }
    }


    /**
     * Fills the values group. Retained taxes are sent only when positive, ISS comes from the
     * note's own amount or, failing that, from the withheld amount, and every rate prefers the
     * retained percentage over the normal one.
     */
    private String getValoresServicoPrestado(ArrayList<ErrosCampos> listaErros) {
        GrupoValoresServicoPrestado grupo = new GrupoValoresServicoPrestado();

        // ValorServicos is the note subtotal, while the lot total and the unit value use the
        // service line value.
        grupo.valorServicos.setValor(notaBean.getSubTotal(), notaBean, null, "subTotal");


        // Deductions are sent only when the note's service is flagged to send them; the null
        // checks make a note without a service count as no deduction.
        boolean isDeducao = notaBean.getServico() != null && notaBean.getServico().getServico() != null && notaBean.getServico().getServico().getEnviaDeducaoNfe();

        // Without the flag 0 is sent instead of leaving the field unset, and no property name is
        // given.
        grupo.valorDeducoes.setValor(isDeducao ? notaBean.getValorDeducoes() : 0, notaBean, null, null);

        // ISS trace: issValor 30 on a note whose branch is outside Simples Nacional sends 30; with
        // issValor 0 and withheld ISS 15 it sends 15 with no bean attached; with both at zero
        // ValorIss stays unset.
        if (notaBean.getIssValor() > 0 && !notaBean.getFilial().getSimplesNacional()) {
            grupo.valorIss.setValor(notaBean.getIssValor(), notaBean, null, "issValor");

        } else if (notaBean.getValorISSRetido() > 0) {
            grupo.valorIss.setValor(notaBean.getValorISSRetido(), null, null, "issRetido");

        }

        // Each retained tax is sent only when above zero; a zero leaves the field unset rather
        // than sending 0.
        if (notaBean.getValorPisRetido() > 0) {
            grupo.valorPis.setValor(notaBean.getValorPisRetido(), notaBean, null, "pisValor");
        }
        if (notaBean.getValorCofinsRetido() > 0) {
            grupo.valorCofins.setValor(notaBean.getValorCofinsRetido(), notaBean, null, "cofinsValor");
        }

        if (notaBean.getValorInssRetido() > 0) {
            grupo.valorInss.setValor(notaBean.getValorInssRetido(), notaBean, null, "inssValor");
        }

        if (notaBean.getValorIrrfRetido() > 0) {
            grupo.valorIr.setValor(notaBean.getValorIrrfRetido(), notaBean, null, "irrfValor");
        }

        if (notaBean.getValorCsllRetido() > 0) {
            grupo.valorCsll.setValor(notaBean.getValorCsllRetido(), notaBean, null, "csllValor");
        }

        // Same rounded base as ValorTotalBaseCalculo in the lot block.
        grupo.baseCalculo.setValor(getBaseCalculoNota().doubleValue(), notaBean, null, "baseCalculo");

        grupo.valorLiquidoNfse.setValor(notaBean.getValorLiquido(), notaBean, null, "valorLiquido");
        grupo.valorUnitarioServico.setValor(notaServico.getValor(), notaServico, null, "valor");

        grupo.descontoIncondicionado.setValor(notaBean.getValorDescontoIncondicionado(), notaBean, null, "valorDescontoIncondicionado");
        // Conditional discount is always sent as 0.0.
        grupo.descontoCondicionado.setValor(0.0, null, null, null);
        // Rate choice: percentualISSRetido 5 sends 5; with it at 0 and issPercentual 2 it sends 2.
        // PIS, COFINS, INSS, IR and CSLL follow the same rule.
        grupo.aliquotaISS.setValor(notaBean.getPercentualISSRetido() > 0 ? notaBean.getPercentualISSRetido() : notaBean.getIssPercentual(), notaBean, null, "issPercentual");
        grupo.aliquotaPIS.setValor(notaBean.getPercentualPisRetido() > 0 ? notaBean.getPercentualPisRetido() : notaBean.getPisPercentual(), notaBean, null, "pisPercentual");
        grupo.aliquotaCOFINS.setValor(notaBean.getPercentualCofinsRetido() > 0 ? notaBean.getPercentualCofinsRetido() : notaBean.getCofinsPercentual(), notaBean, null, "cofinsPercentual");
        grupo.aliquotaINSS.setValor(notaBean.getPercentualInssRetido() > 0 ? notaBean.getPercentualInssRetido() : notaBean.getInssPercentual(), notaBean, null, "inssPercentual");
        grupo.aliquotaIR.setValor(notaBean.getPercentualIrrfRetido() > 0 ? notaBean.getPercentualIrrfRetido() : notaBean.getIrrfPercentual(), notaBean, null, "irrfPercentual");
        grupo.aliquotaCSLL.setValor(notaBean.getPercentualCsllRetido() > 0 ? notaBean.getPercentualCsllRetido() : notaBean.getCsllPercentual(), notaBean, null, "csllPercentual");

        return getValorGrupo(listaErros, grupo);
    }


    //Retorna a base de cálculo da nota
    private BigDecimal getBaseCalculoNota() {
        //Impostos
        double valorBaseCalculo = notaBean.getImpostoAcumulado();
        // The base is the note's accumulated tax value; new BigDecimal(double) keeps the exact
        // binary expansion, so 0.1 becomes 0.1000000000000000055511151231257827..., which is why
        // the scale is set next.
        BigDecimal baseCalculo = new BigDecimal(valorBaseCalculo);
        // Rounds to CASAS places with ROUND; with 2 places, 10.125 (exact in binary) gives 10.13
        // under HALF_UP and 10.12 under HALF_EVEN.
        baseCalculo = baseCalculo.setScale(CASAS, ROUND);
        return baseCalculo;
    }


    /**
     * Prestador fields, filled entirely from the branch record.
     */
    class GrupoPrestadorServico extends Grupo {

        Campo cpfCnpjPrestador = new Campo("CpfCnpjPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.EQUIPLANO, 
                                                                                                            Padrao.ABRASF_2, Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.LONDRINA, 
                                                                                                            Padrao.IPM, Padrao.FIORILLI, Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, Padrao.AMTEC,
                                                                                                            Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, 
                                                                                                            Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "CPF/CNPJ do prestador");
        Campo inscricaoMunicipalPrestador = new Campo("InscricaoMunicipalPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, 
                                                                                                                                  Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, 
                                                                                                                                  Padrao.ABRASF_2, Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.ISSONLINE, 
                                                                                                                                  Padrao.LONDRINA, Padrao.FIORILLI,Padrao.SIGISS, Padrao.AMTEC, 
                                                                                                                                  Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, 
                                                                                                                                  Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "inscrição municipal do prestador");
        Campo razaoSocialPrestador = new Campo("RazaoSocialPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{ Padrao.TECNOSPEED, Padrao.DSF, Padrao.SIL_TECNOLOGIA
                                                                                                                  ,Padrao.ABRASF_2_2}, "razão social do prestador");
        Campo dddPrestador = new Campo("DDDPrestador", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "DDD do prestador", false);
        Campo telefonePrestador = new Campo("TelefonePrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "telefone do prestador", false);
        Campo seriePrestacao = new Campo("SeriePrestacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "série de prestação");
        Campo enderecoPrestador = new Campo("EnderecoPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF_2_2},"Endereço do prestador", true);

        public GrupoPrestadorServico() {
            this.nomeGrupo = "PrestadorServico";
            this.campos = new Campo[]{cpfCnpjPrestador, inscricaoMunicipalPrestador, razaoSocialPrestador, dddPrestador, telefonePrestador, seriePrestacao, enderecoPrestador};
        }
    }


    /**
     * Fills the prestador from the branch: CNPJ without punctuation, municipal registration, name
     * with special characters treated, phone split into DDD and number, address, and a fixed
     * series.
     */
    private String getPrestadorServico(ArrayList<ErrosCampos> listaErros) {
        String foneCompleto = filialBean.getFone();
        // Funcoes.getDDD and getTelefone split the branch phone; both fields are reported under
        // the same "fone" property.
        Integer ddd = Funcoes.getDDD(foneCompleto);
        Integer fone = Funcoes.getTelefone(foneCompleto);
        GrupoPrestadorServico grupo = new GrupoPrestadorServico();
        grupo.cpfCnpjPrestador.setValor(StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj", true);
        grupo.inscricaoMunicipalPrestador.setValor(filialBean.getInscricaoMunicipal(), filialBean, null, "inscricaoMunicipal", true);
        grupo.razaoSocialPrestador.setValor(StringUtil.trataCaracteresEspeciais(filialBean.getRazaoSocial()), filialBean, null, "razaoSocial", true);
        grupo.dddPrestador.setValor(ddd, filialBean, null, "fone");
        grupo.telefonePrestador.setValor(fone, filialBean, null, "fone");
        // Série de prestação is always 99, not read from the note or its series.
        grupo.seriePrestacao.setValor(99, null, null, null);
        grupo.enderecoPrestador.setValor(filialBean.getEndereco(), filialBean, null, "endereco", true);
        
        return getValorGrupo(listaErros, grupo);
    }


    class GrupoTomadorServico extends Grupo {

        Campo cpfCnpjTomador = new Campo("CpfCnpjTomador", TecnospeedUtil.TipoDado.INDEFINIDO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA,
                                                                                                            Padrao.ABRASF_2, Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.LONDRINA, Padrao.FIORILLI,
                                                                                                                    Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, Padrao.E_GOVERNE, Padrao.AMTEC, Padrao.SIM,
                                                                                                                    Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, 
                                                                                                                    Padrao.METROPOLIS, Padrao.DEVEL}, "CPF/CNPJ do tomador");
        Campo razaoSocialTomador = new Campo("RazaoSocialTomador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, 
                                                                                                                Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, Padrao.ABRASF_2, 
                                                                                                                Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.LONDRINA, 
                                                                                                                       Padrao.FIORILLI, Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, 
                                                                                                                       Padrao.E_GOVERNE, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, 
                                                                                                                       Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, 
                                                                                                                       Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "razão social do tomador");
        
    

        Campo inscricaoMunicipalTomador = new Campo("InscricaoMunicipalTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, LONDRINA, FIORILLI, SIGISS, FGMAISS_OFFLINE, E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE,
            ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "inscrição municipal do tomador", false);


        Campo inscricaoEstadualTomador = new Campo("InscricaoEstadualTomador", TEXTO, new Padrao[]{
            TECNOSPEED, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, LONDRINA, IPM, SIGISS, FGMAISS_OFFLINE
        },
                "inscrição estadual do tomador", false);


        Campo docTomadorEstrangeiro = new Campo("DocTomadorEstrangeiro", TEXTO, new Padrao[]{
            TECNOSPEED, DSF,},
                "documento do tomador estrangeiro", false);


        Campo tipoLogradouroTomador = new Campo("TipoLogradouroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, ISSONLINE, E_GOVERNE, ISSWEB
        },
                "tipo de logradouro do tomador", false);


        Campo enderecoTomador = new Campo("EnderecoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "endereço do tomador");


        Campo numeroTomador = new Campo("NumeroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "número do tomador");


        Campo complementoTomador = new Campo("ComplementoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "complemento do tomador", false);


        Campo tipoBairroTomador = new Campo("TipoBairroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF,},
                "tipo de bairro do tomador", false);


        Campo bairroTomador = new Campo("BairroTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "bairro do tomasdor", false);


        Campo codigoCidadeTomador = new Campo("CodigoCidadeTomador", INTEIRO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "código da cidade do tomador");


        Campo descricaoCidadeTomador = new Campo("DescricaoCidadeTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, SIL_TECNOLOGIA, FGMAISS_OFFLINE
        },
                "nome da cidade do tomador");


        Campo ufTomador = new Campo("UfTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, IPM, FIORILLI, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "UF do tomador");


        Campo cepTomador = new Campo("CepTomador", CEP, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "CEP do tomador", true);


        Campo dddTomador = new Campo("DDDTomador", INTEIRO, new Padrao[]{
            TECNOSPEED, TECNOSPEED, DSF, IPM, E_GOVERNE, ISSWEB
        },
                "DDD do tomador", false);


        Campo telefoneTomador = new Campo("TelefoneTomador", TEXTO, new Padrao[]{
            TECNOSPEED, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "telefone do tomador", false);


        Campo tipoTelefoneTomador = new Campo("TipoTelefoneTomador", INTEIRO, new Padrao[]{
            TECNOSPEED, ISSWEB
        },
                "tipo de telefone do tomador", false);


        Campo emailTomador = new Campo("EmailTomador", TEXTO, new Padrao[]{
            TECNOSPEED, ABRASF, DSF, PRODAM, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, LONDRINA, IPM, FIORILLI, SIGISS, FGMAISS_OFFLINE,
            E_GOVERNE, AMTEC, SIM, SAATRI, SEMFAZONLINE, ISSSIMPLES, ISSWEB, TECSYSTEM, METROPOLIS, DEVEL
        },
                "e-mail do tomador", false);


        Campo tipoDocumentoTomador = new Campo("TipoDocumentoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO
        },
                "tipo do documento do tomador", TipoDocumentoTomador.values());


        Campo descricaoDocumentoTomador = new Campo("DescricaoDocumentoTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO, SIGISS
        },
                "descrição do documento do tomador", false);


        Campo cidadeEstrangeiraTomador = new Campo("CidadeEstrangeiraTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO
        },
                "cidade estrangeira do tomador", false);


        Campo paisTomador = new Campo("PaisTomador", TEXTO, new Padrao[]{
            TECNOSPEED, EQUIPLANO, SIL_TECNOLOGIA, ABRASF_2, ABRASF_2_2, ABRASF_2_1, ISSONLINE, LONDRINA, IPM, FIORILLI, SIGISS,
            E_GOVERNE, SIM, SAATRI, SEMFAZONLINE
        },
                "país do tomador", false);


        public GrupoTomadorServico() {
            nomeGrupo = "TomadorServico";
            campos = new Campo[]{cpfCnpjTomador, razaoSocialTomador, 
                inscricaoMunicipalTomador, inscricaoEstadualTomador, 
                docTomadorEstrangeiro, tipoLogradouroTomador, 
                enderecoTomador, numeroTomador, complementoTomador, 
                tipoBairroTomador, bairroTomador, codigoCidadeTomador, 
                descricaoCidadeTomador, ufTomador, cepTomador, 
                dddTomador, telefoneTomador, tipoTelefoneTomador, 
                emailTomador, tipoDocumentoTomador, 
                descricaoDocumentoTomador, cidadeEstrangeiraTomador, 
                paisTomador};
        }
}


    /**
     * Fills the tomador from the payer chosen by tipoCadastro: the convênio for "O", otherwise the
     * patient for address, contact and city, with document and name from getCpfCnpj and
     * getRazaoSocialTomador. For a non-convênio note paciente must be loaded, since the address
     * fields read it unconditionally.
     */
    private String getTomadorServico(ArrayList<ErrosCampos> listaErros) {

        GrupoTomadorServico grupo = new GrupoTomadorServico();
        String cpfCnpj = getCpfCnpj();


        // For a convênio the document is reported against its cnpjCpf; otherwise against the
        // note's cpfPagador, also for type "E" whose document came from the patient.
        if (isConvenio()) {
            grupo.cpfCnpjTomador.setValor(cpfCnpj, convenio, null, "cnpjCpf", true);
        } else {
            grupo.cpfCnpjTomador.setValor(cpfCnpj, notaBean, null, "cpfPagador", true);
        }

        String razaSocialTomador = getRazaoSocialTomador();
        
        // The name is reported under "nomePagador" for type "P" and "razaoSocial" for the other
        // types.
        grupo.razaoSocialTomador.setValor(razaSocialTomador, 
                (isConvenio()) ? convenio : notaBean, null, 
                (tipoCadastro.equals("P") ? "nomePagador" : "razaoSocial"), true);

        // Municipal and state registrations are sent only for a convênio; patients send null with
        // no bean.
        grupo.inscricaoMunicipalTomador.setValor(
                ((isConvenio()) ? convenio.getInscrMunicipal() : null), 
                (isConvenio()) ? convenio : null, null, "inscrMunicipal");

        grupo.inscricaoEstadualTomador.setValor(
                ((isConvenio()) ? convenio.getInscrEstadual() : null), 
                (isConvenio()) ? convenio : null, null, "inscrEstadual");

        grupo.docTomadorEstrangeiro.setValor(null, null, null, null);

        grupo.tipoLogradouroTomador.setValor(
                (isConvenio()) ? convenio.getTipoLogradouro() : paciente.getTipoLogradouro(), 
                (isConvenio()) ? convenio : paciente, null, "tipoLogradouro");

        grupo.enderecoTomador.setValor(
                (isConvenio()) ? convenio.getEndereco() : paciente.getEndereco(), 
                (isConvenio()) ? convenio : paciente, null, "endereco", true);

        // The number is taken from the convênio or the patient according to isConvenio, once
        // either record has a non-blank number.
        String numero = null;
        if ( (paciente != null && !Funcoes.textoVazio(paciente.getNumeroEndereco()) && paciente.getNumeroEndereco() != null) || 
                (convenio != null && !Funcoes.textoVazio(convenio.getNumeroEndereco()) && convenio.getNumeroEndereco() != null) ) {
            numero = (isConvenio()) ? convenio.getNumeroEndereco() : paciente.getNumeroEndereco();
        }

        grupo.numeroTomador.setValor(numero, 
                (isConvenio()) ? convenio : paciente, null, "numeroEndereco", true);

        grupo.complementoTomador.setValor(
                (isConvenio()) ? convenio.getComplemento() : paciente.getComplemento(), 
                (isConvenio()) ? convenio : paciente, null, "complemento");

        grupo.tipoBairroTomador.setValor(null, null, null, null);

        // Neighborhood text is the bairro record's descrição; without a bairro an empty BairroBean
        // is attached with the payer as parent, so the error points at that payer's missing
        // neighborhood.
        String bairro = (isConvenio()) ? ((convenio.getBairro() == null) ? null : convenio.getBairro().getDescricao()) : 
                ((paciente.getBairro() == null) ? null : paciente.getBairro().getDescricao());
       
        AbstractThreadBean bean = (isConvenio()) ? (convenio.getBairro() == null) ? new BairroBean() : convenio.getBairro() : 
                (paciente.getBairro() == null) ? new BairroBean() : paciente.getBairro();

        AbstractThreadBean beanPai = (isConvenio()) ? convenio : paciente;
        
        grupo.bairroTomador.setValor(bairro, bean, beanPai, "descricao");

        // City code, name and UF all come from the payer's city, with an empty CidadeBean attached
        // when there is none.
        Integer codigoMunicipio = (isConvenio()) ? ((convenio.getCidade() == null) ? null : convenio.getCidade().getCodigoIbge()) : 
                ((paciente.getCidade() == null) ? null : paciente.getCidade().getCodigoIbge());

        AbstractThreadBean beanCidade = (isConvenio()) ? (convenio.getCidade() == null) ? new CidadeBean() : convenio.getCidade() : 
                (paciente.getCidade() == null) ? new CidadeBean() : paciente.getCidade();

        grupo.codigoCidadeTomador.setValor(codigoMunicipio, beanCidade, beanPai, "codigoIbge", true);

        String descricaoMunicipio = (isConvenio()) ? (convenio.getCidade() == null) ? null : convenio.getCidade().getNome() : 
                ((paciente.getCidade() == null) ? null : paciente.getCidade().getNome());

        grupo.descricaoCidadeTomador.setValor(descricaoMunicipio, beanCidade, beanPai, "nome", true);

        String uf = (isConvenio()) ? (convenio.getCidade() == null) ? null : convenio.getCidade().getUf() : 
                ((paciente.getCidade() == null) ? null : paciente.getCidade().getUf());
       
        grupo.ufTomador.setValor(uf, beanCidade, beanPai, "uf", true);

        // Hyphens are removed from the CEP, so "87000-000" becomes "87000000"; a blank CEP sends
        // null.
        String cep = (isConvenio()) ? ((Funcoes.textoVazio(convenio.getCep())) ? null : convenio.getCep().replace("-", "")) : 
                ((Funcoes.textoVazio(paciente.getCep())) ? null : paciente.getCep().replaceAll("-", ""));

        grupo.cepTomador.setValor(cep, 
                (isConvenio()) ? convenio : paciente, null, "cep");

        // For a patient the landline is used unless it is blank once "(", ")" and "-" are removed,
        // in which case the mobile number is used.
        String telefonePessoaFisica = "";

        if (!isConvenio()) {
            telefonePessoaFisica = (Funcoes.textoVazio(
                    StringUtil.limpaString(paciente.getFone(), new String[]{"(", ")", "-"}))) ? 
                paciente.getCelular() : paciente.getFone();
        }

        String foneCompleto = (isConvenio()) ? convenio.getFone() : telefonePessoaFisica;
        Integer ddd = 0;
        Integer fone = 0;
        String auxFone = StringUtil.limpaString(foneCompleto, new String[]{"(", ")", "-"});

        // Phone split: with a "(" in the text, Funcoes.getDDD and getTelefone do the work;
        // otherwise a cleaned text longer than 8 characters gives its first two digits as DDD, so
        // "44999998888" yields DDD 44 and number 999998888. Eight characters or fewer leave both
        // at 0.
        if (!Funcoes.textoVazio(foneCompleto) && foneCompleto.contains("(") && !Funcoes.textoVazio(auxFone)) {
            ddd = Funcoes.getDDD(foneCompleto);
            fone = Funcoes.getTelefone(foneCompleto);
        } else if (!Funcoes.textoVazio(auxFone) && auxFone.length() > 8) {
                ddd = Integer.parseInt(auxFone.substring(0, 2));
                fone = Integer.parseInt(auxFone.substring(2));
         }

        // DDD has no bean attached, so a missing area code is not traced back to the payer.
        grupo.dddTomador.setValor(ddd, null, null, null);

        grupo.telefoneTomador.setValor(fone, 
                (isConvenio()) ? convenio : paciente, null, "fone");

        grupo.tipoTelefoneTomador.setValor(null, null, null, null);

        String email = (isConvenio()) ? convenio.getEmail1() : paciente.getEmail();

        if (!Funcoes.textoVazio(email)) {

            // Several addresses in one field are split by StringUtil.explode with ";, " and only
            // the first entry is sent.
            ArrayList<String> listaEmails = StringUtil.explode(email, ";, ");

            if (listaEmails != null) {
                email = listaEmails.get(0);
            }

        }

        grupo.emailTomador.setValor(email, 
                (isConvenio()) ? convenio : paciente, null, (isConvenio()) ? "email1" : "email");

        // Document type is CPF when the cleaned document has 11 characters and CNPJ for any other
        // length, an empty document included; "123.456.789-09" cleans to 11 digits and counts as
        // CPF.
        grupo.tipoDocumentoTomador.setValor(Integer.valueOf((cpfCnpj.length() == 11) ? TecnospeedUtil.TipoDocumentoTomador.CPF.getCodigo() : 
            TecnospeedUtil.TipoDocumentoTomador.CNPJ.getCodigo()), null, null, null);

        grupo.descricaoDocumentoTomador.setValor(null, null, null, null);

        grupo.cidadeEstrangeiraTomador.setValor(null, null, null, null);

        grupo.paisTomador.setValor(null, null, null, null);


       return getValorGrupo(listaErros, grupo);
    }


    /**
     * Only payer type "O" counts as a convênio; "P" and "E" both read the patient record.
     */
    private boolean isConvenio() {
        return tipoCadastro.equals("O");
    }


    /**
     * Returns the payer document without ".", "-" and "/": the note's cpfPagador for "P", the
     * patient's CNPJ or else CPF for "E", the convênio's cnpjCpf for "O", and an empty string for
     * any other type.
     */
    private String getCpfCnpj() {

        String numDoc = "";

        if (tipoCadastro.equals("P")) {
            numDoc = StringUtil.limpaString(notaBean.getCpfPagador(), new String[]{".", "-", "/"});
        } else if (tipoCadastro.equals("E")) {
            numDoc = (!Funcoes.textoVazio(paciente.getCnpj())) ? 
                StringUtil.limpaString(paciente.getCnpj(), new String[]{".", "-", "/"}) : 
                StringUtil.limpaString(paciente.getCpf(), new String[]{".", "-", "/"});
        } else if (tipoCadastro.equals("O")) {
            numDoc = StringUtil.limpaString(convenio.getCnpjCpf(), new String[]{".", "-", "/"});
        }

        return numDoc;

    }


    /**
     * Appends three conditional parts; tipoCadastro holds one value, so at most one part is
     * non-empty: the convênio's name for "O", the patient's name for "E", the note's payer name
     * for "P".
     */
    private String getRazaoSocialTomador() {
        StringBuilder razao = new StringBuilder();
        razao.append((isConvenio()) ? convenio.getRazaoSocial() : "");
        razao.append((tipoCadastro.equals("E") ? paciente.getRazaoSocial() : ""));
        razao.append((tipoCadastro.equals("P") ? notaBean.getNomePagador() : ""));
        
        return razao.toString();
     }


    /**
     * Intermediary fields; getIntermediarioServico never fills them.
     */
    class GrupoIntermediarioServico extends Grupo {        
        Campo cpfCnpjIntermediario = new Campo("CpfCnpjIntermediario",
                TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, 
                    TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, 
                    TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, 
                    TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, 
                    TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "CPF/CNPJ do intermediário");
        
        Campo inscricaoMunicipalIntermediario = new Campo("InscricaoMunicipalIntermediario",
                TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2,
                    TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, 
                    TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, 
                    TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, 
                    TecnospeedUtil.Padrao.DEVEL}, "inscrição municipal do intermediário");
        
        Campo razaoSocialIntermediario = new Campo("RazaoSocialIntermediario",
                TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2,
                    TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI,
                    TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.TECSYSTEM, 
                    TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "razão social do intermediário");

        public GrupoIntermediarioServico() {
            nomeGrupo = "IntermediarioServico";
            campos = new Campo[]{cpfCnpjIntermediario, inscricaoMunicipalIntermediario, razaoSocialIntermediario};
        }
    }


    /**
     * No intermediary is sent: all three fields are set to null with no bean attached.
     */
    private String getIntermediarioServico(ArrayList<ErrosCampos> listaErros) {

        GrupoIntermediarioServico grupo = new GrupoIntermediarioServico();

        grupo.cpfCnpjIntermediario.setValor(null, null, null, null);

        grupo.inscricaoMunicipalIntermediario.setValor(null, null, null, null);

        grupo.razaoSocialIntermediario.setValor(null, null, null, null);

        return getValorGrupo(listaErros, grupo);
    }


    /**
     * Fields of a replaced NFS-e, declared for two Padrao values.
     */
    class GrupoNFSeSubstituida extends Grupo {
        
        Campo numeroNfseSubstituida = new Campo("NumeroNfseSubstituida",
                TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "número da NFSe substituída");
        
        Campo dataEmissaoNfseSubstituida = new Campo("DataEmissaoNfseSubstituida",
                TecnospeedUtil.TipoDado.DATA,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, 
                "data de emissão da NFSe substituída");
        
        public GrupoNFSeSubstituida() {
            nomeGrupo = "NFSeSubstituida";
            campos = new Campo[]{numeroNfseSubstituida, dataEmissaoNfseSubstituida};
        }
        
    }

    
    /**
     * No replaced NFS-e is sent; both fields are null.
     */
    private String getNFSeSubstituida(ArrayList<ErrosCampos> listaErros) {
        
        GrupoNFSeSubstituida grupo = new GrupoNFSeSubstituida();

        grupo.numeroNfseSubstituida.setValor(null, null, null, null);

        grupo.dataEmissaoNfseSubstituida.setValor(null, null, null, null);
        
        return getValorGrupo(listaErros, grupo);
    }

    
    /**
     * Construction-site fields; getConstrucaoCivil never fills them.
     */
    class GrupoConstrucaoCivil extends Grupo {
        Campo codigoObra = new Campo("CodigoObra",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED,
                    TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2,
                    TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.FIORILLI,
                    TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, 
                    TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS,
                    TecnospeedUtil.Padrao.DEVEL}, "código da obra");
        
        Campo art = new Campo("Art", 
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, 
                    TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2,
                    TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.FIORILLI,
                    TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, 
                    TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, 
                "ART");
        
        public GrupoConstrucaoCivil() {
            nomeGrupo = "ConstrucaoCivil";
            campos = new Campo[]{codigoObra, art};
        }
    }

    
    /**
     * Construction data is always null.
     */
    private String getConstrucaoCivil(ArrayList<ErrosCampos> listaErros) {
        
        GrupoConstrucaoCivil grupo = new GrupoConstrucaoCivil();

        grupo.codigoObra.setValor(null, null, null, null);

        grupo.art.setValor(null, null, null, null);

        return getValorGrupo(listaErros, grupo);
    }


    /**
     * Deduction fields, filled from the service record by getDeducaoServico.
     */
    class GrupoDeducaoServico extends Grupo {
        
        Campo deducaoPor = new Campo("DeducaoPor",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF},
                "dedução por");
        
        Campo tipoDeducao = new Campo("TipoDeducao",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "tipo de dedução");
        
        Campo percentualDeduzir = new Campo("PercentualDeduzir",
                TecnospeedUtil.TipoDado.MONETARIO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "percentual a deduzir");
        
         Campo cpfCNPJReferencia = new Campo("CPFCNPJReferencia",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "CPF/CNPJ de referência");
        
         Campo numeroNfReferencia = new Campo("NumeroNfReferencia",
                TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "número da NF de referência");
         
         Campo valorTotalReferencia = new Campo("ValorTotalReferencia",
                TecnospeedUtil.TipoDado.MONETARIO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "valor total de referência");
         
         Campo justificativaDeducao = new Campo("JustificativaDeducao",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.EQUIPLANO},
                "justificativa de dedução");
         
         public GrupoDeducaoServico() {
            nomeGrupo = "DeducaoServico";
            campos = new Campo[]{deducaoPor, tipoDeducao, percentualDeduzir, 
                cpfCNPJReferencia, numeroNfReferencia, valorTotalReferencia, 
                justificativaDeducao};
        }
        
    }


	/**
	 * Builds the deduction group from the service's calculation type, deduction type and
	 * percentage, leaving the reference fields null. Unlike the builders above it renders without
	 * collecting errors and returns only the text.
	 */
	private String getDeducaoServico() throws IntegracaoTecnospeedException {
		
		GrupoDeducaoServico grupo = new GrupoDeducaoServico();
		grupo.deducaoPor.setValor(servico.getTipoCalculoDeducao(),servico,null,"tipoCalculoDeducao");
		grupo.tipoDeducao.setValor(servico.getTipoDeducao(),servico,null,"tipoDeducao");
		grupo.percentualDeduzir.setValor(servico.getPercentualDeduzir(),servico,null,"percentualDeduzir");
		
		grupo.cpfCNPJReferencia.setValor(null, null, null, null);
		grupo.numeroNfReferencia.setValor(null, null, null, null);
		grupo.valorTotalReferencia.setValor(null, null, null, null);
		grupo.justificativaDeducao.setValor(null, null, null, null);
		
		return grupo.escreveGrupo(padraoNFSe);
	}

	
	/**
	 * A single field declared for one Padrao value.
	 */
	class GrupoIdentificadorSistemaLegado extends Grupo {
		
		Campo identificadorSistemaLegado   = new Campo("IdentificadorSistemaLegado", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.SIGISS}, "identificador do sistema legado");
		
		public GrupoIdentificadorSistemaLegado() {	
			nomeGrupo = "IdentificadorSistemaLegado";
			campos = new Campo[] {
					identificadorSistemaLegado
			};
		}
	}

	
	/**
	 * The legacy identifier is always null.
	 */
	private String getIdentificadorSistemaLegado(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoIdentificadorSistemaLegado grupo = new GrupoIdentificadorSistemaLegado();
		grupo.identificadorSistemaLegado.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}

	
	/**
	 * Signature field; getAssinatura sends it empty.
	 */
	class GrupoAssinatura extends Grupo {
		
		Campo assinatura   = new Campo("Assinatura", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM}, "assinatura");
		
		public GrupoAssinatura() {	
			nomeGrupo = "Assinatura";
			campos = new Campo[] {
					assinatura
			};
		}
	}

	
	/**
	 * No signature value is sent.
	 */
	private String getAssinatura(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoAssinatura grupo = new GrupoAssinatura();
		grupo.assinatura.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}

	
	/**
	 * Emitter equipment field, declared for one Padrao value.
	 */
	class GrupoEquipamentoEmissorRPS extends Grupo {
		
		Campo numEmissorRps   = new Campo("NumEmissorRps", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.EQUIPLANO}, "número do equipamento emissor de RPS");
		
		public GrupoEquipamentoEmissorRPS() {	
			nomeGrupo = "EquipamentoEmissorRPS";
			campos = new Campo[] {
					numEmissorRps
			};
		}
	}

	
	/**
	 * The equipment number is always null.
	 */
	private String getEquipamentoEmissorRPS(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoEquipamentoEmissorRPS grupo = new GrupoEquipamentoEmissorRPS();
		grupo.numEmissorRps.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}

	
	/**
	 * Fields for the NFS-e's own number, series and date.
	 */
	class GrupoNotaFiscalServicos extends Grupo {
		
		Campo numeroNfse             = new Campo("NumeroNfse", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM}, "número da NFSe");
		Campo serieNfse              = new Campo("SerieNfse", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.NOTA_CONTROL}, "série da NFSe");
		Campo dataEmissaoNfse        = new Campo("DataEmissaoNfse", TecnospeedUtil.TipoDado.DATA, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.SIGISS}, "data de emissão da NFSe");
		
		public GrupoNotaFiscalServicos() {	
			nomeGrupo = "NotaFiscalServicos";
			campos = new Campo[] {
					numeroNfse,
					serieNfse,
					dataEmissaoNfse
			};
		}
	}

	
	/**
	 * All three fields are null: the NFS-e number only comes back in the gateway's reply.
	 */
	private String getNotaFiscalServicos(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoNotaFiscalServicos grupo = new GrupoNotaFiscalServicos();
		grupo.numeroNfse.setValor(null, null, null, null);
		grupo.serieNfse.setValor(null, null, null, null);
		grupo.dataEmissaoNfse.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}

	
	/**
	 * Asks the gateway to resolve a sent RPS by series and number and applies the answer. Returns
	 * false for a null note, an empty reply or a failed call, true when the reply is only a
	 * number, and otherwise hands the parsed reply to processaRetornoTecnospeed. Throws when the
	 * branch cannot be loaded or has no layout standard.
	 */
	public boolean resolveNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
		
		if (notaBean == null) {
			return false;
		}
		
		this.notaBean = notaBean;
		String retorno;
		
		try {
			// The branch is reloaded through FilialService so CNPJ, city and layout come from the
			// stored record.
			filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo()));
		} catch (Exception e) {
			throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage());
		}

		if (filialBean.getPadraoLayoutNFSe() != null) {
			
			padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe());
			// Parameters: city without spaces, series, RPS number and the fixed RPS type "1".
			Map<String, String> parametros = getParametrosResolveNota();
			
			try {
				retorno = ComunicacaoTecnospeed.comunicaPost("resolve", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false);
				
				if (Funcoes.textoVazio(retorno)) {
					return false;
				} else if (Funcoes.isNumeric(retorno)) {
					return true;
				}
				
				if (debug) {
					System.out.println(retorno);
				}
				
				// Any other reply is handled like a send reply, so a rejection or an authorization
				// updates the note and shows a message.
				return processaRetornoTecnospeed(notaBean, getObjetoRetornoTecnospeed(retorno));
				
			} catch (Exception e) {
				System.out.println("Não foi possível resolver RPS: " + e.getMessage());
				e.printStackTrace();
				
				// Communication failures are printed and reported as false, never thrown.
				return false;
			}
		} else {
			throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
		}
	}

	
	/**
	 * Queries the gateway for the note's RPS and applies the state found through
	 * processaRetornoConsulta. Returns false for a null note or any failure; connection problems
	 * show a warning, other failures only print the stack trace. Throws when the branch cannot be
	 * loaded or has no layout standard.
	 */
	public boolean consultarNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
		
		if (notaBean == null) {
			return false;
		}
		
		this.notaBean = notaBean;
		String retorno = null;
		
		try {
			filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo()));
		} catch (Exception e) {
			throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage());
		}

		if (filialBean.getPadraoLayoutNFSe() != null) {
			
			padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe());
			// The query selects by integration id or by RPS number; see getParametrosConsultaNota.
			String parametros = getParametrosConsultaNota();
			
			try {
				retorno = ComunicacaoTecnospeed.enviaGet("consulta", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false);
				
				if (debug) {
					System.out.println(retorno);
				}
				
				return processaRetornoConsulta(notaBean, retorno);
				
			} catch (Exception e) {
				// Connection problems are recognised only by text in the exception's string form.
				if (e.toString().contains("Não foi possível realizar get") || e.toString().contains("managersaas.tecnospeed.com.br")) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor Tecnospeed.\nFavor verifique a conexão com a internet.", Funcoes.MENSAGEM_AVISO);	
				} else {				
					e.printStackTrace();
				}
				
				return false;
			}
		} else {
			throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
		}
	}

	
	/**
	 * Reads a consultation reply whose six comma-separated fields follow the Campos list of
	 * getParametrosConsultaNota: nnfse, situacao, handle, nlote, nrps, idintegracao;
	 * "1520,AUTORIZADA,987,55,10,57" authorizes NFS-e 1520. AUTORIZADA with a number authorizes
	 * the note, ENVIADA retries through resolve, REJEITADA records the rejection, and anything
	 * else returns false.
	 */
	private boolean processaRetornoConsulta(NotaFiscalBean notaBean, String retorno) {
		
		// The limit -1 keeps trailing empty fields, so "1520,AUTORIZADA,987,55,10," still yields
		// six entries with an empty idintegracao.
		String[] dados = retorno.split(",", -1);
		
		// Fewer than six fields means an unexpected reply, such as a plain error text, and nothing
		// is changed.
		if(null == dados || dados.length < 6) {
			return false;
		}
		
		String numeroNfse = dados[0];
		String situacao = dados[1];
		String numeroProtocolo = dados[2];
		String lote = dados[3];
		String numeroRps = dados[4];
		String idIntegracao = dados[5];
		
		RetornoTecnospeed objRetorno = new RetornoTecnospeed();
		
		objRetorno.setNumeroNFSe(longOuNulo(numeroNfse));
		// The third field is the handle, which the authorization and rejection updates store as
		// the protocol.
		objRetorno.setHandle(longOuNulo(numeroProtocolo));
		objRetorno.setLote(longOuNulo(lote));
		objRetorno.setStatusRetorno(situacao);
		objRetorno.setNumeroRps(longOuNulo(numeroRps));
		objRetorno.setIdIntegracao(longOuNulo(idIntegracao));
		
		// se a nota estiver autorizada, atualiza nota e gera PDF e XML.
		if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase("AUTORIZADA") && !Funcoes.textoVazio(numeroNfse)) {
			
			// The authorization updates note, titles and baixa; only when it succeeds are the PDF
			// and XML fetched as download links, and a failed fetch does not undo the
			// authorization.
			String retornoAutorizacaoEvtevex = autorizaNFSeEvtevex(notaBean, objRetorno);
			if (Funcoes.textoVazio(retornoAutorizacaoEvtevex)) {
				getPDFNota(true);
				getZipXMLNota(true);
				
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal foi autorizada com o número \"" + objRetorno.getNumeroNFSe() + "\".", Funcoes.MENSAGEM_INFORMACAO);
				
				return true;
			} else {
				
				Funcoes.mensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao autorizar a NFSe na base de dados do Evtevex.\n" + retornoAutorizacaoEvtevex, Funcoes.MENSAGEM_AVISO);
				
				return false;
			}
			
		}
		
		// se a nota estiver enviada, tenta resolver o pedido
		if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase("ENVIADA")) {
			try {
				// A sent but unprocessed RPS is resolved, and the resolve result becomes this
				// method's result.
				return resolveNotaFiscalEletronica(notaBean);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível resolver o pedido de rps.\n" + e.getMessage(), e.getStackTrace());
				
				return false;
			}
		}
		
		// se a nota estiver rejeitada, atualiza nota
		if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase("REJEITADA")) {
			try {
				// The rejection is recorded and false returned even when the update works; the
				// update's error text is not shown here.
				rejeitaNFSeEvtevex(notaBean, objRetorno);
				
				return false;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível resolver o pedido de rps.\n" + e.getMessage(), e.getStackTrace());
				
				return false;
			}
		}
		
		// Any other situation, or AUTORIZADA without a number, leaves the note unchanged.
		return false;
	}

	
	/**
	 * Applies a parsed send, resolve or cancel reply. A null reply shows a connection warning. A
	 * rejection is written to the note, its text is cleaned into a message, a
	 * duplicate-integration-id rejection triggers a consult, discard and resend recovery, and the
	 * final message depends on timeout and on the database update. An authorization updates note
	 * and titles and then fetches PDF and XML.
	 */
	private boolean processaRetornoTecnospeed(NotaFiscalBean notaBean, RetornoTecnospeed objetoRetorno) {
		if (objetoRetorno == null) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar-se ao servidor, por favor verifique sua conexão com a internet.", Funcoes.MENSAGEM_AVISO);
			
			return false;
		} else {
			if (objetoRetorno.isRejeicao()) {
				
				// The rejection is stored before the message is analysed, whatever the recovery
				// below does.
				String retornoRejeicaoEvtevex = rejeitaNFSeEvtevex(notaBean, objetoRetorno);
				
				boolean isTimeOut = false;
				StringBuilder mensagem = new StringBuilder();
				// The status is split on commas; each part goes through
				// StringUtil.trocaCaracterUTF, parts with exception markers are dropped and the
				// rest are joined one per line.
				String[] retorno = objetoRetorno.getStatusRetorno().split(",");
				
				if (retorno != null) {
					for (String s : retorno) {
						
						s = StringUtil.trocaCaracterUTF(s);
						
						// Parts containing "Exeption", "EXCEPTION" or "Espd" are left out; the
						// warning further down shows the raw status whenever it is not empty, so
						// this cleaned text appears only when it is.
						if (s.contains("Exeption") || s.contains("EXCEPTION") || s.contains("Espd")) {
							continue;							
						} else if (s.contains("time out") || (s.contains("tempo") && s.contains("limite"))) {
							// A timeout is recognised by "time out" or by "tempo" and "limite" in
							// the same part.
							isTimeOut = true;
						}
						
						mensagem.append(s).append("\n");
					}
				}
				
				// A rejection saying an NFS-e already exists for the integration id needs
				// "idIntegracao" past the first character and "existe uma NFSe" anywhere. Recovery
				// first consults; if that fails the RPS is discarded and the note resent, or, when
				// nothing was discarded and the RPS is negative, the consultation is tried again.
				if (mensagem.indexOf("idIntegracao") > 0 && mensagem.toString().contains("existe uma NFSe")) {
					try {
						
						if (consultarNotaFiscalEletronica(notaBean)) {
							return true;
						}
						
						// descartaRPS returns true only for a positive RPS number whose discard
						// request did not throw.
						if (descartaRPS(notaBean)) {
							// Resending with gerarNumeracaoRPS true draws a new RPS number, so the
							// discarded one is not reused.
							if (enviaNotaFiscalEletronica(notaBean, true)) {
								return true;
							}
						} else {
							// descartaRPS refuses negative numbers; for those notes the
							// consultation gets a second try.
							if (notaBean.getNumeroRps() < 0L && consultarNotaFiscalEletronica(notaBean)) {
								return true;
							}
						}
					} catch (Exception e) {
						// Recovery failures are only printed; the messages below still follow.
						e.printStackTrace();
					}
				}
				
				// A timeout returns false after a retry-later warning, even when the rejection was
				// stored.
				if (isTimeOut) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Problemas na comunicação com a prefeitura.\nPor favor aguarde alguns minutos e tente novamente.", Funcoes.MENSAGEM_AVISO);
					
					return false;
				} else if (Funcoes.textoVazio(retornoRejeicaoEvtevex)) {
					// With the rejection stored, the status text (or the cleaned text when it is
					// empty) is shown and true is returned, so callers get true for a handled
					// rejection.
					Funcoes.mensagem(Laboratorio.getInstancia(), !Funcoes.textoVazio(objetoRetorno.getStatusRetorno()) ? objetoRetorno.getStatusRetorno() : mensagem.toString(), Funcoes.MENSAGEM_AVISO);
					
					return true;
				} else {
					
					Funcoes.mensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao rejeitar a NFSe na base de dados do Evtevex.\n" + retornoRejeicaoEvtevex, Funcoes.MENSAGEM_AVISO);
					
					return false;
				}
			} else {
				// Not a rejection: the reply is treated as an authorization.
				String retornoAutorizacaoEvtevex = autorizaNFSeEvtevex(notaBean, objetoRetorno);
				
				if (Funcoes.textoVazio(retornoAutorizacaoEvtevex)) {
					getPDFNota(true);
					getZipXMLNota(true);
					
					// The number shown is the NFS-e number taken from the reply.
					Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal foi autorizada com o número \"" + objetoRetorno.getNumeroNFSe() + "\".", Funcoes.MENSAGEM_INFORMACAO);
					
					return true;
				} else {
					
					Funcoes.mensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao autorizar a NFSe na base de dados do Evtevex.\n" + retornoAutorizacaoEvtevex, Funcoes.MENSAGEM_AVISO);
					
					return false;
				}
			}
		}
	}

	
	/**
	 * Sends a note as an RPS. A new RPS number is drawn under lock when asked for, when the note
	 * has none or zero, or when its series changed. The payload is rebuilt in a loop until it has
	 * no field errors and is then sent, unless the note is already authorized ("A"), in which case
	 * true is returned without sending.
	 */
	public boolean enviaNotaFiscalEletronica(NotaFiscalBean notaBean, boolean gerarNumeracaoRPS) {
		if (notaBean == null) {
			return false;
		}
		
		String xmlEnvio = null;
		
		// Negative numbers other than -1 are kept, so notes identified by an integration id keep
		// their id.
		if (gerarNumeracaoRPS || notaBean.getNumeroRps() == null || notaBean.getNumeroRps().longValue() == 0L || notaBean.getSerieAlterada()) {
			try {
				// getNumeroRPSComLock draws the next RPS number; only SQL failures are caught
				// here, and they stop the send with a message.
				notaBean.setNumeroRps(NotaFiscalService.getNumeroRPSComLock(notaBean));
			} catch (SQLException sqle) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível obter sequência do RPS.\n" + sqle.getMessage(), sqle.getStackTrace());
				return false;
			}
		} else {
			if (notaBean.getNumeroRps().longValue() == -1L) {
				notaBean.setNumeroRps(0L); // RPS -1 passa a zero e recebe nova numeração mais abaixo
			}
		}
		
		// Each pass reloads the note's data through preencheBean and rebuilds the payload from
		// scratch, so changes saved between passes are picked up.
		do {
			try {
				preencheBean(notaBean);
			} catch (Exception sqle) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível montar os dados de envio para Tecnospeed.\n" + sqle.getMessage(), sqle.getStackTrace());
				return false;
			}
			
			// The list is cleared before each build because every builder only adds to it.
			listaErros.clear();
			xmlEnvio = getDadosEnvioRps(listaErros);
			// Special characters are treated on the whole payload after building, so the builders
			// work on raw texts.
			xmlEnvio = StringUtil.trataCaracteresEspeciais(xmlEnvio);
			
			if (debug) {
				System.out.println(xmlEnvio);
			}
			
			// Any field error opens DialogoErros modally-style before the payload can be sent.
			if (listaErros.size() > 0) {
				
				DialogoErros janelaErro = new DialogoErros(Laboratorio.getInstancia(), listaErros);
				janelaErro.setVisible(true);
				
				// Closing the dialog without confirming abandons the send; confirming leads to
				// another pass, and the loop ends only when a pass has no errors.
				if (!DialogoErros.isOk()) {
					return false;
				}
			}
			
		} while (listaErros.size() > 0);
		
		// An RPS of 0 here comes from the -1 reset above; the method calls itself with
		// gerarNumeracaoRPS true so a real number is drawn and the whole build runs again.
		if (notaBean.getNumeroRps().longValue() == 0L) {
			return enviaNotaFiscalEletronica(notaBean, true);
		} else {
			gerarNumeracaoRPS = false;
			// A note already in situation "A" is not sent again.
			if (!notaBean.getSituacao().equalsIgnoreCase("A")) {
				return enviaNotaFiscal(notaBean, xmlEnvio);
			}
		}
		
		return true;
	}

	
	/**
	 * Posts the payload to "envia" and applies the reply. Exceptions from the post are swallowed
	 * and leave retorno null, so a failed post and an empty reply both return false without a
	 * message.
	 */
	private boolean enviaNotaFiscal(NotaFiscalBean notaBean, String xmlEnvio) {
		String retorno = null;
		
		try {
			retorno = ComunicacaoTecnospeed.enviaPost("envia", xmlEnvio, notaBean.getFilial().getCnpj(), String.valueOf(notaBean.getFilial().getCodigo()));
		} catch (Exception e) {
			
		}
		
		if (Funcoes.textoVazio(retorno)) {
			return false;
		} else {
			if (debug) {
				System.out.println(retorno);
			}
			
			// The parsed reply drives authorization or rejection through
			// processaRetornoTecnospeed.
			return processaRetornoTecnospeed(notaBean, getObjetoRetornoTecnospeed(retorno));
		}
	}

	
	/**
	 * Records a rejection on the notafiscal row: situation "R", motivo from the status text,
	 * current timestamp, protocol, lot, the reply's RPS number when present and its NFS-e number.
	 * Returns null on success or the exception message on failure, and mirrors the stored values
	 * into the bean.
	 */
	private String rejeitaNFSeEvtevex(NotaFiscalBean notaBean, RetornoTecnospeed objetoRetorno) {
		Statement st = Conexao.getStatement();
		
		// aspas simples do motivo são duplicadas para não quebrar o literal SQL
		String motivo = StringUtil.trocaCaracterUTF(objetoRetorno.getStatusRetorno());
		if (motivo != null) {
			motivo = motivo.replace("'", "''");
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append(" update notafiscal ");
		// Status and NFS-e key are cleared on a rejection.
		buf.append("    set nfi_statusnfse = null ");
		buf.append("       ,nfi_motivonfse = '" + motivo + "' ");
		buf.append("       ,nfi_datastatusnfse = '" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "' ");
		// Handle and lot are quoted as text, so a null value is written as the text 'null'.
		buf.append("       ,nfi_protocolonfse = '" + objetoRetorno.getHandle() + "' ");
		buf.append("       ,nfi_chaverpsnfse = '" + objetoRetorno.getLote() + "' ");
		if (objetoRetorno.getNumeroRps() != null) {
			buf.append("       ,nfi_numerorps = " + objetoRetorno.getNumeroRps());
		}
		buf.append("       ,nfi_chavenfse = null ");
		buf.append("       ,nfi_situacao = '" + "R" + "' ");
		// nfi_numero takes the reply's NFS-e number unquoted, so a null number becomes SQL NULL.
		buf.append("       ,nfi_numero = " + objetoRetorno.getNumeroNFSe());
		buf.append("  where fil_codigo = " + notaBean.getFilial().getCodigo());
		buf.append("    and nfi_codigo = " + notaBean.getCodigo());
		
		try {
			int qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false);
			
			if (qtde == 0) {
				throw new Exception("A nota fiscal não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
			}
			
			notaBean.setMotivoNfse(objetoRetorno.getStatusRetorno());
			notaBean.setDataStatusNfse(new Date());
			notaBean.setProtocoloNfse(objetoRetorno.getHandle() != null ? objetoRetorno.getHandle().toString() : null);
			if (objetoRetorno.getLote() != null) {
				notaBean.setChaveRpsNfse(objetoRetorno.getLote().toString());
			}
			// The bean's RPS number is replaced only by a positive number, while the SQL above
			// stores any non-null number.
			if (objetoRetorno.getNumeroRps() != null && objetoRetorno.getNumeroRps() > 0L) {
				notaBean.setNumeroRps(objetoRetorno.getNumeroRps());
			}
			notaBean.setSituacao("R");
			// arquivaSQL commits the update once the row was found.
			Conexao.arquivaSQL();
		} catch (Exception sqle) {
			// The failure text is handed back for the caller to show.
			return sqle.getMessage();
		}
		
		return null;
	}



    /**
     * Marks the note authorized and settles its titles: notafiscal gets situation "A", the NFS-e
     * number, protocol and lot; then open titles ("P") become "Q" along with their pending baixa
     * for note type "F", or "A" for other types. Each failure before the commit calls
     * Conexao.anulaSQL and returns a message; null means all updates were committed.
     */
    private String autorizaNFSeEvtevex(NotaFiscalBean notaBean, RetornoTecnospeed objetoRetorno) {
        // variáveis
        Statement         st = Conexao.getStatement() ;
        StringBuilder     buf = new StringBuilder() ;
        ResultSet         rs ;
        int               qtde ;
        // -1 means no pending baixa was found.
        int               codigoBaixa = -1;

        buf.append(" update notafiscal ") ;
        buf.append("    set nfi_statusnfse = null ") ;
        // literalSQL doubles quotes in the status text so it fits inside the SQL literal.
        buf.append("       ,nfi_motivonfse = '").append(literalSQL(StringUtil.trocaCaracterUTF(objetoRetorno.getStatusRetorno()))).append("' ") ;
        buf.append("       ,nfi_datastatusnfse = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ") ;
        buf.append("       ,nfi_protocolonfse = '").append(objetoRetorno.getHandle()).append("' ") ;
        buf.append("       ,nfi_chaverpsnfse = '").append(objetoRetorno.getLote()).append("' ") ;
        buf.append("       ,nfi_chavenfse = null ") ;
        if (objetoRetorno.getNumeroRps() != null) {
            buf.append("       ,nfi_numerorps = ").append(objetoRetorno.getNumeroRps()) ;
        }
        buf.append("       ,nfi_situacao = '").append("A").append("' ") ;
        // The NFS-e number is written unquoted; a null number becomes SQL NULL.
        buf.append("       ,nfi_numero = ").append(objetoRetorno.getNumeroNFSe()) ;
        buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
        buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;

        try {
            qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
            if (qtde == 0) {
                throw new Exception("A nota fiscal não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
            }

            // The bean is updated only after the notafiscal row matched.
            notaBean.setNumero(objetoRetorno.getNumeroNFSe());
            notaBean.setMotivoNfse(objetoRetorno.getStatusRetorno());
            notaBean.setDataStatusNfse(new Date());
            notaBean.setProtocoloNfse(objetoRetorno.getHandle().toString());
            // Unlike the rejection update, the bean's RPS number is set even when the reply had
            // none, leaving it null.
            notaBean.setNumeroRps(objetoRetorno.getNumeroRps());
            if (objetoRetorno.getLote() != null) {
                notaBean.setChaveRpsNfse(objetoRetorno.getLote().toString());
            }
            notaBean.setSituacao("A");
        } catch (Exception sqle) {
            try {
                Conexao.anulaSQL() ;
            } catch (SQLException e) {}
            return sqle.getMessage() ;
        }

        // Note type "F" settles the titles and the baixa; every other type only moves its open
        // titles to "A".
        if (notaBean.getTipo().equalsIgnoreCase("F")) {
            buf.setLength(0) ;
            buf.append(" update receberpagar ") ;
            buf.append("    set rpg_situacao = '").append("Q").append("' ") ;
            buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
            buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;
            buf.append("    and rpg_situacao = '").append("P").append("' ") ;

            try {
                qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
                // At least one open title of the note must match; otherwise anulaSQL is called,
                // the message returned and the commit below never reached.
                if (qtde == 0) {
                    throw new Exception("Os títulos associados à nota não foram localizados. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
                }
            } catch (Exception sqle) {
                try {
                    Conexao.anulaSQL() ;
                } catch (SQLException e) {}
                return sqle.getMessage() ;
            }

            // Looks up a pending baixa linked to the titles just moved to "Q"; only the first row
            // is used.
            buf.setLength(0) ;
            buf.append(" select bxa.bxa_codigo as codigo ") ;
            buf.append("   from baixa bxa ") ;
            buf.append("   join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ") ;
            buf.append("   join receberpagar rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo ") ;
            buf.append("   join notafiscal nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo ") ;
            buf.append("  where nfi.fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
            buf.append("    and nfi.nfi_codigo = ").append(notaBean.getCodigo()) ;
            buf.append("    and rpg.rpg_situacao = '").append("Q").append("' ") ;
            buf.append("    and bxa.bxa_situacao = '").append("P").append("' ") ;

            rs = null ;
            codigoBaixa = -1 ;
            try {
                rs = Conexao.executeQuery(st, buf.toString()) ;
                if ((rs != null) && (rs.next())) {
                    codigoBaixa = rs.getInt("codigo") ;
                }
            } catch (SQLException e) {
                try {
                    Conexao.anulaSQL() ;
                } catch (SQLException e1) {}
                return "Não foi possível buscar os dados da baixa associada aos títulos da nota fiscal. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo() + "\n" + e.getMessage() ;
            }

            // Without a pending baixa the titles stay settled and the method goes on to commit.
            if (codigoBaixa > -1) {
                buf.setLength(0) ;
                buf.append(" update baixa ") ;
                buf.append("    set bxa_situacao = '").append("Q").append("' ") ;
                buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
                buf.append("    and bxa_codigo = ").append(codigoBaixa) ;

                try {
                    qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
                    if (qtde == 0) {
                        throw new Exception("A baixa associada aos títulos da nota não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código baixa = " + codigoBaixa);
                    }
                } catch (Exception sqle) {
                    try {
                        Conexao.anulaSQL() ;
                    } catch (SQLException e) {}
                    return sqle.getMessage() ;

                }
            }
        } else {
            // Other note types: open titles become "A", and again at least one must match.
            buf.setLength(0) ;
            buf.append(" update receberpagar ") ;
            buf.append("    set rpg_situacao = '").append("A").append("' ") ;
            buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
            buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;
            buf.append("    and rpg_situacao = '").append("P").append("' ") ;

            try {
                qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
                if (qtde == 0) {
                    throw new Exception("Os títulos associados à nota não foram localizados. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
                }
            } catch (Exception sqle) {
                try {
                    Conexao.anulaSQL() ;
                } catch (SQLException e) {}
                return sqle.getMessage() ;

            }
        }

        try {
            // One commit covers the note, title and baixa updates; a commit failure comes back as
            // a message.
            Conexao.arquivaSQL() ;
        } catch (SQLException sqle) {
            return "Não foi possível commitar as alterações.\n" + sqle.getMessage() ;
        } finally {
            // The statement shared by all updates and the query is closed once the commit has been
            // tried.
            Conexao.fecharStatement(st) ;
        }

        return null ;
    }



    /**
     * Records a rejection without touching the NFS-e number, RPS number or lot column: situation
     * "R", motivo, timestamp and protocol. Returns null when either argument is null or on
     * success, otherwise the exception message after anulaSQL.
     */
    public String rejeitaNotaFiscal(NotaFiscalBean bean, RetornoTecnospeed objetoRetorno) {
        // se a nota fiscal não foi informada então não faz nada
        if (bean == null || objetoRetorno == null) {
            return null ;
        }

        // variáveis
        Statement        st = Conexao.getStatement() ;
        StringBuilder    buf = new StringBuilder() ;
        int              qtde ;

        buf.append(" update notafiscal ") ;
        buf.append("    set nfi_statusnfse = null ") ;
        // literalSQL escapes quotes in the status text.
        buf.append("       ,nfi_motivonfse = '").append(literalSQL(StringUtil.trocaCaracterUTF(objetoRetorno.getStatusRetorno()))).append("' ") ;
        buf.append("       ,nfi_datastatusnfse = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ") ;
        buf.append("       ,nfi_protocolonfse = '").append(objetoRetorno.getHandle()).append("' ") ;
        buf.append("       ,nfi_situacao = '").append("R").append("' ") ;
        buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
        buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;

        try {
            qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
            if (qtde == 0) {
                throw new Exception("A nota fiscal não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
            }

            notaBean.setMotivoNfse(objetoRetorno.getStatusRetorno());
            notaBean.setDataStatusNfse(new Date());
            notaBean.setProtocoloNfse(objetoRetorno.getHandle().toString());
            if (objetoRetorno.getLote() != null) {
                notaBean.setChaveRpsNfse(objetoRetorno.getLote().toString());
            }
            notaBean.setSituacao("R");
        } catch (Exception sqle) {
            try {
                Conexao.anulaSQL() ;
            } catch (SQLException e) {}
            return sqle.getMessage() ;
        }

        return null ;
    }



    /**
     * Doubles single quotes so a value fits in a quoted SQL literal: "O'Brien" becomes "O''Brien";
     * null stays null and is appended as the text null.
     */
    private static String literalSQL(String valor) {
        return valor == null ? null : valor.replace("'", "''") ;
    }

    /**
     * Parses a trimmed decimal field: "" and "  " give null, " 42 " gives 42, and a non-numeric
     * text throws NumberFormatException.
     */
    private static Long longOuNulo(String valor) {
        return (valor == null || valor.trim().isEmpty()) ? null : Long.valueOf(valor.trim()) ;
    }



    /**
     * Parses a send, resolve or cancel reply whose fields follow the CamposRetorno order: handle,
     * nlote, nnfse, nrps, motivo, idintegracao, read by position i. "123,45,678,9,Codigo: Nota
     * autorizada,55" gives handle 123, lot 45, NFS-e 678, RPS 9, status "Nota autorizada\n" and
     * integration id 55, with no rejection. An exception marker ends parsing early, and an NFS-e
     * number below 1 marks a rejection.
     */
    private RetornoTecnospeed getObjetoRetornoTecnospeed(String mensagemRetorno) {
        if (Funcoes.textoVazio(mensagemRetorno)) {
            return null ;
        }

        // StringTokenizer skips empty fields, so a space is put between two commas to keep
        // positions: "123,,678" becomes "123, ,678" and 678 stays at index 2.
        mensagemRetorno = mensagemRetorno.replaceAll(",,", ", ,") ;

        RetornoTecnospeed retorno = new RetornoTecnospeed() ;
        StringTokenizer tokenizer = new StringTokenizer(mensagemRetorno, ",", false) ;
        String token ;
        boolean isErro = false ;
        int i = 0 ;
        while (tokenizer.hasMoreTokens()) {
            // recupera o token
            token = tokenizer.nextToken() ;
            if (token.equalsIgnoreCase(",")) {
                token = tokenizer.nextToken() ;
            }

            // verifica se é um exception
            if (token.toLowerCase().indexOf("exception") > -1) {
                // After a token containing "exception", the next token without it either ends the
                // parse or, at index 2, becomes the rejection text:
                // "Exception,EspdManException,Motivo X" gives a rejection with status "Motivo X",
                // while "Exception,Motivo" returns an empty result that is not a rejection.
                isErro = true ;
            } else {
                if (isErro && i == 2) {
                    retorno.setStatusRetorno(token.length() > 500 ? token.substring(0, 500) : token) ;
                    retorno.setRejeicao(true) ;
                    retorno.setNumeroNFSe(null) ;
                }

                // verifica se é um erro
                if (isErro) {
                    // The error path returns here, before any positional field is set.
                    return retorno ;
                }

                // At index 5 a value containing "|" after its first character is cleaned of "|",
                // line breaks and tabs before parsing.
                if (i == 5 && token.indexOf("|") > 0) {
                    token = StringUtil.limpaString(token.trim(), new String[] { "|", "\n", "\t" });
                }

                if (i == 2) {
                    // The NFS-e field decides success: a value below 1 is a rejection and a blank
                    // field is not.
                    retorno.setRejeicao(Funcoes.textoVazio(token) ? false : Long.parseLong(token) < 1) ;
                    // A numeric value below 1 is cleared, so "0" leaves the NFS-e number null
                    // instead of storing 0.
                    if (!Funcoes.textoVazio(token) && token.matches("[0-9]+") && Funcoes.isNumeric(token) && Long.parseLong(token) < 1) {
                        token = null ;
                    }
                }

                // The description is a list of "code: text" pieces split on ":"; odd positions are
                // kept one per line unless they are exactly "E", so "L1: Falha X: L2: E" gives
                // "Falha X\n". When no odd piece is kept the token stays as received.
                if (i == 4) {
                    String[] aux = token.split(":") ;
                    StringBuilder buf = new StringBuilder() ;
                    for (int j=0 ; j<aux.length ; j++) {
                        if (j % 2 == 1 && !aux[j].trim().equalsIgnoreCase("E")) {
                            buf.append(aux[j].trim()).append("\n") ;
                            token = buf.toString() ;
                        }
                    }
                }

                // verifica parâmetro a ser setado
                switch (i) {
                    case 0: // "handle"
                        retorno.setHandle(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 1: // "nlote"
                        retorno.setLote(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 2: // "nnfse"
                        retorno.setNumeroNFSe(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 3: // "nrps"
                        retorno.setNumeroRps(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 4: // descricao
                        retorno.setStatusRetorno(token.length() > 500 ? token.substring(0, 500) : token) ;
                        break ;
                    case 5: // idIntegracao
                        // A non-numeric integration id becomes 0 instead of failing.
                        retorno.setIdIntegracao(Funcoes.textoVazio(token) ? null : Long.valueOf (Funcoes.isNumeric(token.trim()) ? Long.parseLong(token.trim()) : 0)) ;
                        break ;
                    default:
                        break ;
                }
            }
            // i counts tokens, blank placeholders included, so every position matches the
            // requested field list.
            i++ ;
        }
        return retorno ;
    }



    /**
     * Loads everything the builders need: the note and its service line, the branch, the patient
     * or convênio chosen by tipoCadastro, the full service record and the layout standard. Throws
     * a readable message when any lookup fails or the branch has no standard, and must run before
     * getDadosEnvioRps.
     */
    private void preencheBean(NotaFiscalBean notaBean) throws Exception {
        // preenche a nota associada
        this.notaBean = notaBean ;

        // recupera a nota de serviço
        this.notaServico = this.notaBean.getServico() ;

        // preenche o filial associado
        try {
            // The branch is reloaded from the database rather than taken from the note's
            // reference.
            filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo())) ;
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage()) ;
        }

        // recupera o tipo de cadastro associado à nota
        tipoCadastro = notaBean.getTipoCadastro() ;

        // verifica se é paciente
        paciente = null ;
        convenio = null ;
        // Types "P" and "E" load the patient; every other type loads the convênio of the note's
        // branch.
        if (tipoCadastro.equals("P") ||
                tipoCadastro.equals("E")) {
            // busca o paciente associado
            try {
                // The patient is looked up with the patient's own branch code rather than the
                // note's.
                paciente = (PacienteBean) new PacienteService().get(notaBean.getPaciente().getFilial().getCodigo().toString(), notaBean.getPaciente().getCodigo().toString()) ;
            } catch (Exception e) {
                throw new Exception("Não foi possível buscar dados do paciente.\n" + e.getMessage()) ;
            }
        } else {
            // busca dado do convênio associado à nota
            HashMap<String, Object> map = new HashMap<String, Object>() ;
            // Convênio and service lookups take maps from key column names to values.
            map.put("fil_codigo", notaBean.getFilial().getCodigo()) ;
            map.put("con_codigo", notaBean.getConvenio().getCodigo()) ;
            try {
                convenio = (ConvenioBean) new ConvenioService().getBean(map) ;
            } catch (ThreadDaoException sqle) {
                throw new Exception("Não foi possível buscar dados do convênio.\n" + sqle.getMessage()) ;
            }
        }

        // recupera o serviço associado
        if (notaBean.getServico() != null && notaBean.getServico().getServico() != null) {
            // The service is looked up under the service's own branch code.
            ServicoVO aux = notaBean.getServico().getServico() ;
            HashMap<String, Object> map = new HashMap<String, Object>() ;
            map.put("fil_codigo", aux.getFilial().getCodigo()) ;
            map.put("svc_codigo", aux.getCodigo()) ;
            try {
                this.servico = (ServicoBean) new ServicoService().getBean(map) ;
            } catch (ThreadDaoException sqle) {
                throw new Exception("Não foi possível buscar dados do serviço.\n" + sqle.getMessage()) ;
            }
        }

        // recupera o padrão de layout associado à filial
        if (filialBean.getPadraoLayoutNFSe() != null) {
            // The layout standard is resolved last, after all records loaded.
            padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe()) ;
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.") ;
        }
    }


    /**
     * Discards the note's RPS at the gateway by series and number. Only a positive RPS number is
     * discarded; zero and negative numbers return false without a request. Returns true whenever
     * the request does not throw, whatever the reply says.
     */
    public boolean descartaRPS(NotaFiscalBean notaBean) throws Exception{
        if (notaBean == null) {
            return false ;
        }

        // recupera a notaBean
        this.notaBean = notaBean ;

        // preenche o filial associado
        try {
            filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo())) ;
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage()) ;
        }

        // recupera o padrão de layout associado à filial
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe()) ;
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.") ;
        }

        Map<String, String> parametros = getParametrosDescartaRPS();
        if (notaBean.getNumeroRps() > 0){
            try {
                String retorno = ComunicacaoTecnospeed.comunicaPost("descarta", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false) ;
                if (debug){
                    System.out.println(retorno);
                }
                // The reply is not parsed; only its absence of exceptions counts.
                return true;
            } catch ( Exception e) {
                System.out.println("Não foi possível cancelar NFSE: " + e.getMessage());
                e.printStackTrace(); 
                return false ;
            }
        }
        return false;
    }


    /**
     * Asks the gateway to cancel the note's NFS-e by city and number. Returns true when the
     * request does not throw, without parsing the reply or changing the note. Throws when the
     * branch cannot be loaded or has no layout standard.
     */
    public boolean cancelaNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
        // se a nota informada é nula então não faz nada;
        if (notaBean == null) {
            return false ;
        }

        // recupera a notaBean
        this.notaBean = notaBean ;

        // preenche o filial associado
        try {
            filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo())) ;
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage()) ;
        }

        // recupera o padrão de layout associado à filial
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe()) ;
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.") ;
        }

        // recupera os parâmetros para cancelamento da nota
        Map<String, String> parametros = getParametrosCancelamentoNota() ;

        // realiza a comunicação
        String retorno = null ;
        try {
            retorno = ComunicacaoTecnospeed.comunicaPost("cancela", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false) ;
            if (debug) System.out.println(retorno) ;
            return true ;
        } catch ( Exception e) {
            System.out.println("Não foi possível cancelar NFSE: " + e.getMessage()) ;
            e.printStackTrace() ;

            // A post error returns false; any other exception reaches processaRetornoTecnospeed
            // with retorno still null, so getObjetoRetornoTecnospeed gives null and the connection
            // warning is shown before false is returned.
            if (e.getMessage() != null && e.getMessage().contains("Erro ao realizar post")) {
                return false ;
            } else {
                // realiza o processamento do retorno e retorna o próprio retorno
                return processaRetornoTecnospeed(notaBean, getObjetoRetornoTecnospeed(retorno)) ;
            }
        }
    }


    /**
     * Cancellation parameters: city without spaces and the note's NFS-e number, which must already
     * be set.
     */
    private Map<String, String> getParametrosCancelamentoNota() {
        // variáveis
        Map<String, String> parametros = new HashMap<String, String>() ;
        String              nomeCidade ;

        // recupera os dados para montar os parâmetros para comunicação
        nomeCidade = filialBean.getCidade().getNome().replace(" ", "") ;

        // adiciona os parâmetros necessários à lista
        parametros.put("NomeCidade", nomeCidade) ;
        parametros.put("NumNFSe", notaBean.getNumero().toString()) ;

        // retorna maps de parâmetros
        return parametros ;
    }


    /**
     * Discard parameters identify the RPS by series, number and the fixed type "1".
     */
    private Map<String, String> getParametrosDescartaRPS() {
        // variáveis
        Map<String, String> parametros = new HashMap<String, String>();
        String              nomeCidade;

        // recupera os dados para montar os parâmetros para comunicação
        nomeCidade = filialBean.getCidade().getNome().replace(" ", "") ;

        // adiciona os parâmetros necessários à lista
        parametros.put("NomeCidade", nomeCidade) ;
        // The series code is converted with toString() here, while getParametrosResolveNota puts
        // it in directly.
        parametros.put("SerieRPS", notaBean.getSerie().getCodigo().toString()) ;
        parametros.put("NumRPS", notaBean.getNumeroRps().toString()) ;
        parametros.put("TipoRPS", "1") ;

        // retorna maps de parâmetros
        return parametros ;        
    }


    /**
     * Same keys as the discard request: the resolve call finds the RPS by city, series, number and
     * type.
     */
    private Map<String, String> getParametrosResolveNota() {
        // variáveis
        Map<String, String> parametros = new HashMap<String, String>() ;
        String              nomeCidade ;

        // recupera os dados para montar os parâmetros para comunicação
        nomeCidade = filialBean.getCidade().getNome().replace(" ", "") ;

        // adiciona os parâmetros necessários à lista
        parametros.put("NomeCidade", nomeCidade) ;
        parametros.put("SerieRPS", notaBean.getSerie().getCodigo()) ;
        parametros.put("NumRPS", notaBean.getNumeroRps().toString()) ;
        parametros.put("TipoRPS", "1") ;

        // retorna maps de parâmetros
        return parametros ;
    }


    /**
     * Builds the consultation query string: the six fields processaRetornoConsulta reads by
     * position, a filter on series plus either idintegracao or nrps, a one-row limit and ordering
     * by handle.
     */
    private String getParametrosConsultaNota() {
        // variáveis
        StringBuilder consulta = new StringBuilder() ;

        // define os campos que serão utilizados
        consulta.append("Campos=nnfse,situacao,handle,nlote,nrps,idintegracao") ;

        // se for menor que -1 pesquisa idintegracao
        if (this.notaBean.getNumeroRps() < -1) {
            // realiza a inversão
            Long rps = this.notaBean.getNumeroRps() * -1L ;
            // An RPS below -1 filters by integration id, its absolute value: series "1" with RPS
            // -57 gives Filtro=serie='1'+and+idintegracao=57, "+" standing for a space in the
            // query string.
            consulta.append("&Filtro=").append("serie='" + this.notaBean.getSerie().getCodigo() + "'+and+idintegracao=" + rps) ;
        } else {
            // RPS -1 and above filter by the RPS number itself, for example nrps=10.
            consulta.append("&Filtro=").append("serie='" + this.notaBean.getSerie().getCodigo() + "'+and+nrps=" + this.notaBean.getNumeroRps().toString()) ;
        }
        // Limite=1 returns at most one row, so processaRetornoConsulta reads a single record.
        consulta.append("&Limite=1") ;
        // Inicio and Visao are sent empty and rows are ordered by handle.
        consulta.append("&Inicio=&Ordem=handle&Visao=") ;

        // retorna a consulta
        return consulta.toString() ;
    }
}
