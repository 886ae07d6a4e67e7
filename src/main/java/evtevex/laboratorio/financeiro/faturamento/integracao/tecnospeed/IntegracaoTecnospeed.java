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

public class IntegracaoTecnospeed
{
    private static final String CARACTERE_ATRIBUICAO       = "=";
    private static final String CARACTERE_SEPARACAO_CAMPOS = "\n";
    private static final String TAG_INCLUIR_RPS            = "INCLUIRRPS";
    private static final String TAG_INCLUIR                = "INCLUIR";
    private static final String TAG_SALVAR_RPS             = "SALVARRPS";

    /**
     * Read from the general parameters once, when each instance is created.
     */
    final int                   CASAS                      = ParametrosGerais.getCasasPrecoImposto();
    final RoundingMode          ROUND                      = ParametrosGerais.getArredondamentoPrecoImposto();

    private TecnospeedUtil.Padrao padraoNFSe               = null;
    private ServicoBean         servico                    = null;
    private FilialBean          filialBean                 = null;
    private NotaFiscalBean      notaBean                   = null;
    private PacienteBean        paciente                   = null;
    private ConvenioBean        convenio                   = null;
    private NotaFiscalServicoBean notaServico               = null;
    private String              tipoCadastro               = "";

	/**
	 * True when a file named debug.evtevex exists in the user's home directory. This is checked
	 * once, when the class loads.
	 */
	public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");

    /**
     * Error list that skips nulls and duplicates, and add() returns false for a skipped entry. An
     * entry is a duplicate only when its description matches case-insensitively and both entries
     * name a bean of the exact same class with equal primary keys, compared as strings. A matching
     * description with no bean or no key is still added. If a comparison throws, the failure is
     * shown and that entry is not counted as a match.
     */
    private ArrayList<ErrosCampos> listaErros = new ArrayList<ErrosCampos>()
    {
        @Override
        public boolean add(ErrosCampos e)
        {
            if (e != null)
            {
                boolean jaExiste = false;

                for (ErrosCampos erro : this)
                {
                    try
                    {
                        if (e.getDescricao().equalsIgnoreCase(erro.getDescricao()))
                        {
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
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível comparar os objetos. \n" + e1.getMessage(), e1.getStackTrace());
                    }
                }

                if (jaExiste)
                    return false;

                return super.add(e);
            }
            else return false;
        }
    };

    private void getPDFNota(boolean apenasLinkDownload)
    {
    	try
    	{
	    	String xmlPDFNota = getDadosPDFNota(apenasLinkDownload);

			String retorno = ComunicacaoTecnospeed.enviaGet("imprime",xmlPDFNota,notaBean.getFilial().getCnpj(), String.valueOf(filialBean.getCodigo()), true);

			// An empty reply leaves the note without a stored PDF.
			if (Funcoes.textoVazio(retorno))
				return;

			processaRetornoPDFTecnospeed(notaBean, getObjetoRetornoPDFTecnospeed(retorno, apenasLinkDownload));
    	}
    	catch (Exception e)
    	{
    		// Failures whose message contains "Invalid uri" pass silently. Every other failure
    		// warns the user and is logged to the console.
    		if (e.getMessage() == null || !e.getMessage().contains("Não foi possível realizar get: Invalid uri"))
    		{
	    		Funcoes.mensagem(Laboratorio.getInstancia(),"A DANFE não pode ser gerada, servidor não respondeu em tempo hábil.",2);
	    		System.out.println("Não foi possível obter PDF: "+e.getMessage());
	    		e.printStackTrace();
    		}
    	}
    }

    /**
     * Always returns a stream, even when the request fails or has no body. In those cases it is
     * empty, so callers check size() > 0. Closing a ByteArrayOutputStream does not discard its
     * bytes.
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
     * Only non-rejected replies are stored. The large object is written first and its id is then
     * linked to the note row of this filial and nota. When no row matches, the exception is
     * caught, anulaSQL runs, and pdfRps on the bean is left unchanged.
     */
    private void processaRetornoPDFTecnospeed(NotaFiscalBean notaBean, RetornoPDFTecnospeed objetoRetornoPDFTecnospeed) throws Exception
    {
    	if (!objetoRetornoPDFTecnospeed.isRejeicao())
    	{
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

    			if (qtde == 0)
    			{
    				throw new Exception("A nota fiscal não foi localizada. Filial = "+notaBean.getFilial().getCodigo()+", código nota = "+notaBean.getCodigo());
    			}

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
     * Builds the reply object, or returns null for an empty reply. A reply starting with
     * "exception", in any case, is a rejection, and its status text is cut to 500 chars, so a
     * 700-char message keeps its first 500. With isURL the reply is a link to download. Otherwise
     * the reply text itself becomes the PDF bytes, encoded with the platform default charset.
     */
    private RetornoPDFTecnospeed getObjetoRetornoPDFTecnospeed(String mensagemRetorno, boolean isURL)
    {
		if (Funcoes.textoVazio(mensagemRetorno))
			return null;

		RetornoPDFTecnospeed retorno = new RetornoPDFTecnospeed();

		if (mensagemRetorno.toLowerCase().startsWith("exception"))
		{
			retorno.setRejeicao(true);
			retorno.setStatusRetorno(mensagemRetorno.length() > 500 ? mensagemRetorno.substring(0,500) : mensagemRetorno);
			return retorno;
		}

		if (isURL && !Funcoes.textoVazio(mensagemRetorno))
		{
			ByteArrayOutputStream pdfOut = downloadFile(mensagemRetorno);
			// A failed download yields an empty stream, so the PDF stays null while the URL is
			// still recorded.
			if (pdfOut != null && pdfOut.size() > 0)
			{
				retorno.setPDF(pdfOut.toByteArray());
			}

			retorno.setURL(mensagemRetorno);
		}
		else
		{
			retorno.setPDF(mensagemRetorno.getBytes());
		}

		return retorno;
    }

	/**
	 * Holds one parsed PDF reply: either a rejection with its status text, or the PDF bytes and,
	 * for link replies, the URL.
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
     * Failures here are only logged to the console. The user sees no message.
     */
    private void getZipXMLNota(boolean apenasLinkDownload)
    {
    	try
    	{
    		Map<String, String> parametros  = getParametrosXMLNota(apenasLinkDownload);
    		// The XML export goes as a POST with a parameter map, while the PDF request goes as a
    		// GET with a text body.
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
     * Same flow as the PDF version, but the id goes to nfi_xmlnfse and to xmlNfse on the bean.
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
     * An empty reply returns null, and the caller passes that straight to
     * processaRetornoXMLTecnospeed.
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
	 * Holds one parsed XML export reply, shaped like RetornoPDFTecnospeed.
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
     * Request body of lines separated by "\n". The order is: header, INCLUIR, lote data,
     * SALVARRPS, then INCLUIRRPS with the RPS fields, CamposRetorno, and a closing SALVARRPS with
     * no trailing newline. Each section adds its problems to listaErros instead of throwing.
     */
    private String getDadosEnvioRps(ArrayList<ErrosCampos> listaErros)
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

    	//Campos de saída que devem ser retornados.
    	buf.append("CamposRetorno=handle,nlote,nnfse,nrps,motivo, idintegracao").append(CARACTERE_SEPARACAO_CAMPOS);
    	buf.append(TAG_SALVAR_RPS);

    	return buf.toString();
    }

    /**
     * Same layout as getDadosEnvioRps, but without the CamposRetorno line, and it fills the
     * instance listaErros.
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

    private String getDadosPDFNota(boolean apenasLinkDownload) throws IntegracaoTecnospeedException
    {
    	StringBuilder buf = new StringBuilder();

    	//Encaminha todos os campos referentes ao cabeçalho
    	buf.append(getCabecalhoPDFNota(apenasLinkDownload));

		return buf.toString();
    }

    /**
     * Both the date range and the number range start and end on this note, so the export covers
     * this note alone.
     */
    private Map<String, String> getParametrosXMLNota(boolean apenasLinkDownload)
    {
    	Map<String, String> parametros = new HashMap<String, String>();

    	// Spaces are removed from the city name, so "Vila Nova" is sent as "VilaNova".
    	String nomeCidade = filialBean.getCidade().getNome().replace(" ", "");

    	parametros.put("NomeCidade",nomeCidade);
    	parametros.put("dtInicial",Funcoes.formataData("dd/MM/yyyy", notaBean.getDataEmissao()));
    	parametros.put("dtFinal",Funcoes.formataData("dd/MM/yyyy", notaBean.getDataEmissao()));
    	parametros.put("Tipo",TecnospeedUtil.TipoExportacaoXML.AUTORIZACAO.toString());
    	parametros.put("nInicial", notaBean.getNumero().toString());
    	parametros.put("nFinal", notaBean.getNumero().toString());

    	// "URL"="1" asks for a download link instead of the file content.
    	if (apenasLinkDownload)
    		parametros.put("URL","1");

    	return parametros;
    }

    /**
     * Every field in this header is created with the required flag set.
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
     * These fields are created without the required flag.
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

    private String getCabecalhoEnvioRps(ArrayList<ErrosCampos> listaErros)
    {
    	GrupoCabecalhoEnvioRps grupo = new GrupoCabecalhoEnvioRps();

    	String nomeCidade = filialBean.getCidade().getNome().replace(" ", "");
    	grupo.nomeCidade.setValor(nomeCidade, null, null, null);

    	// The body written by getDadosEnvioRps is in this "tx2" format.
    	grupo.formato.setValor("tx2", null, null, null);

    	//o padrão é TecnoNFSe
   		grupo.padrao.setValor("TecnoNFSe", null, null, null);

    	listaErros.addAll(grupo.getListaErros());

		return grupo.escreveGrupo(padraoNFSe);
    }

    private String getCabecalhoPDFNota(boolean apenasLinkDownload) throws IntegracaoTecnospeedException
    {
    	GrupoCabecalhoPDFNota grupo = new GrupoCabecalhoPDFNota();

    	String nomeCidade = filialBean.getCidade().getNome().replace(" ", "");
    	grupo.nomeCidade.setValor(nomeCidade, filialBean.getCidade(), filialBean, "nome");

    	grupo.numNFSe.setValor(notaBean.getNumero(), notaBean, null, "numero");

    	// URL is filled only when a link is wanted. Otherwise the field keeps no value.
    	if (apenasLinkDownload)
    	{
    		grupo.url.setValor(1, null, null, null);
    	}

		return grupo.escreveGrupo(padraoNFSe);
    }
}
