/*
 * Builds a TISS procedure request (an SP/SADT solicitation guide) from the values set on this
 * object and sends it to the web service at address. enviarSolicitacao first obtains the service
 * port, then calls montaMensagemCompleta. That method builds the transaction header and then the
 * request body, and finally stores calculaHash() as the message hash. Each builder reads fields
 * through getters and passes nearly every value through the inherited addHash, then sets whatever
 * addHash returns. Because the builders run in a fixed order, addHash sees the values in this
 * order: header, guide header, beneficiary, requester, fixed codes, request date, procedures,
 * executor. All fields must be set before sending.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import br.gov.ans.www.padroes.tiss.schemas.AutorizacaoProcedimentoWS;
import br.gov.ans.www.padroes.tiss.schemas.CabecalhoTransacao;
import br.gov.ans.www.padroes.tiss.schemas.CabecalhoTransacaoDestino;
import br.gov.ans.www.padroes.tiss.schemas.CabecalhoTransacaoIdentificacaoTransacao;
import br.gov.ans.www.padroes.tiss.schemas.CabecalhoTransacaoOrigem;
import br.gov.ans.www.padroes.tiss.schemas.CabecalhoTransacaoOrigemIdentificacaoPrestador;
import br.gov.ans.www.padroes.tiss.schemas.Ct_beneficiarioDados;
import br.gov.ans.www.padroes.tiss.schemas.Ct_contratadoDados;
import br.gov.ans.www.padroes.tiss.schemas.Ct_contratadoProfissionalDados;
import br.gov.ans.www.padroes.tiss.schemas.Ct_guiaCabecalho;
import br.gov.ans.www.padroes.tiss.schemas.Ct_loginSenha;
import br.gov.ans.www.padroes.tiss.schemas.Ct_procedimentoDados;
import br.gov.ans.www.padroes.tiss.schemas.Ct_solicitacaoProcedimento;
import br.gov.ans.www.padroes.tiss.schemas.Ctm_spSadtSolicitacaoGuia;
import br.gov.ans.www.padroes.tiss.schemas.Ctm_spSadtSolicitacaoGuiaDadosExecutante;
import br.gov.ans.www.padroes.tiss.schemas.Ctm_spSadtSolicitacaoGuiaDadosSolicitante;
import br.gov.ans.www.padroes.tiss.schemas.Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados;
import br.gov.ans.www.padroes.tiss.schemas.Dm_simNao;
import br.gov.ans.www.padroes.tiss.schemas.Dm_tipoTransacao;
import br.gov.ans.www.padroes.tiss.schemas.SolicitacaoProcedimentoWS;
import br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.v40100.TissSolicitacaoProcedimentoLocator;
import br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.v40100.TissSolicitacaoProcedimento_PortType;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.BigInteger;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Request data lives in plain fields filled by setters; addHash and calculaHash are inherited and
 * not defined in this class.
 */
public class SolicitacaoProcedimento extends TissWS {

	/**
	 * Fixed caraterAtendimento text placed in every guide built here; like the other guide values
	 * it goes through addHash.
	 */
	private final static String CARATER_ATENDIMENTO = "1";

	/**
	 * padrao is the last header value passed to addHash, after the identification, origin and
	 * destination values.
	 */
	private String padrao = null;
	/**
	 * The sequence, date and hour strings are copied into the transaction identification through
	 * addHash with no format check here.
	 */
	private String sequencialTransacao = null;

	private String dataRegistroTransacao = null;
	private String horaRegistroTransacao = null;

	/**
	 * Read in three places: header origin, contratado solicitante and executor code. Each message
	 * therefore carries it three times, and addHash sees it three times.
	 */
	private String codigoPrestadorNaOperadora = null;

	/**
	 * Sent both in the header destination and in the guide header.
	 */
	private String registroANS = null;

	/**
	 * Starts empty rather than null, so an unset request date reaches addHash and the guide as an
	 * empty string.
	 */
	private String dataSolicitacao = "";
	private String codigoNaOperadora = null;
	private String CNES = null;
	private String nomeContratado = null;
	/**
	 * One table code applied to every procedure in the list; the exams supply no table code of
	 * their own here.
	 */
	private String codigoTabela = null;

	private String nomeProfissional = null;
	private String conselhoProfissional = null;
	private String numeroConselhoProfissional = null;
	private String UF = null;
	private String CBOS = null;

	private String numeroGuiaPrestador = null;
	private String numeroCarteira = null;
	private String nomeBeneficiario = null;

	/**
	 * Endpoint URL text for enviarSolicitacao; it is parsed with new URL before any message is
	 * built.
	 */
	private String address = null;

	/**
	 * Sent as the requester's contracted name (nomeContratadoSolicitante), not in the executor
	 * block.
	 */
	private String nomeContratadoExecutante = null;

	/**
	 * Defaults to an empty list. A null or empty list leaves the guide without
	 * procedimentosSolicitados.
	 */
	private ArrayList<DadosExames> listaExames = new ArrayList<DadosExames>();

	/**
	 * Both start empty; the login/password block is added only when neither is empty, and neither
	 * value passes through addHash.
	 */
	private String login = "";
	private String senha = "";
	/**
	 * May stay null; null is sent as N, the same as false.
	 */
	private Boolean recemNascido;
	private String indicacaoClinica = "";

	/**
	 * Builds the identification, origin and destination before computing padrao. addHash therefore
	 * receives the transaction type text, sequence, date, hour, provider code, ANS registration
	 * and finally padrao. Being public, every extra call repeats those addHash calls.
	 */
	public CabecalhoTransacao montaCabecalhoTransacao()
			throws DatatypeConfigurationException {
		CabecalhoTransacaoIdentificacaoTransacao identificacaoTransacao = montaCabecalhoIdentificacaoTransacao();
		CabecalhoTransacaoOrigem origem = montaOrigem();
		CabecalhoTransacaoDestino destino = montaDestino();
		String padrao = addHash(getPadrao());
		CabecalhoTransacao cabecalhoTransacao = new CabecalhoTransacao();
		cabecalhoTransacao.setIdentificacaoTransacao(identificacaoTransacao);
		cabecalhoTransacao.setOrigem(origem);
		cabecalhoTransacao.setDestino(destino);
		cabecalhoTransacao.setPadrao(padrao);
		// The credentials block is optional: when Funcoes.textoVazio reports either field as
		// empty, the header goes out without it.
		if (!Funcoes.textoVazio(this.login)
				&& !Funcoes.textoVazio(this.senha))
			cabecalhoTransacao
					.setLoginSenhaPrestador(montaLoginSenhaPrestador());
		return cabecalhoTransacao;
	}

	private CabecalhoTransacaoIdentificacaoTransacao montaCabecalhoIdentificacaoTransacao() {
		CabecalhoTransacaoIdentificacaoTransacao identificacaoTransacao = new CabecalhoTransacaoIdentificacaoTransacao();

		// The enum's text is handed to addHash and the return is dropped, because the setter below
		// takes the enum itself rather than a string.
		addHash(Dm_tipoTransacao.SOLICITACAO_PROCEDIMENTOS.toString());
		identificacaoTransacao
				.setTipoTransacao(Dm_tipoTransacao.SOLICITACAO_PROCEDIMENTOS);
		// The value returned by addHash is what gets stored, so the header and the hash input come
		// from the same call.
		identificacaoTransacao.setSequencialTransacao(addHash(this
				.getSequencialTransacao()));

		identificacaoTransacao.setDataRegistroTransacao(addHash(this
				.getDataRegistroTransacao()));
		identificacaoTransacao.setHoraRegistroTransacao(addHash(this
				.getHoraRegistroTransacao()));
		return identificacaoTransacao;
	}

	/**
	 * The origin is identified only by the provider code; no other identification field is set.
	 */
	private CabecalhoTransacaoOrigem montaOrigem() {
		CabecalhoTransacaoOrigemIdentificacaoPrestador identificacaoPrestador = new CabecalhoTransacaoOrigemIdentificacaoPrestador();

		identificacaoPrestador.setCodigoPrestadorNaOperadora(addHash(this
				.getCodigoPrestadorNaOperadora()));
		CabecalhoTransacaoOrigem origem = new CabecalhoTransacaoOrigem();
		origem.setIdentificacaoPrestador(identificacaoPrestador);
		return origem;
	}

	private CabecalhoTransacaoDestino montaDestino() {
		String regANS = addHash(this.getRegistroANS());

		CabecalhoTransacaoDestino destino = new CabecalhoTransacaoDestino();
		destino.setRegistroANS(regANS);

		return destino;
	}

	/**
	 * Copies login and senha verbatim; montaCabecalhoTransacao calls it only when both are
	 * non-empty.
	 */
	private Ct_loginSenha montaLoginSenhaPrestador() {
		Ct_loginSenha loginUnimed = new Ct_loginSenha();
		loginUnimed.setLoginPrestador(this.login);
		loginUnimed.setSenhaPrestador(this.senha);
		return loginUnimed;
	}

	/**
	 * Wraps the SP/SADT guide as the request body, the second half of montaMensagemCompleta after
	 * the header.
	 */
	private Ct_solicitacaoProcedimento montaSolicitacaoProcedimento() {
		Ctm_spSadtSolicitacaoGuia solicitacaoSPSADT = montaSolicitacaoSPSADT();
		Ct_solicitacaoProcedimento solicitacaoProcedimento = new Ct_solicitacaoProcedimento();
		solicitacaoProcedimento.setSolicitacaoSPSADT(solicitacaoSPSADT);
		return solicitacaoProcedimento;
	}

	/**
	 * The builder calls below run as guide header, stage text, beneficiary, requester, carater,
	 * request date, procedures, executor, which fixes the order of addHash calls. The setters at
	 * the end only attach results and do not touch addHash.
	 */
	private Ctm_spSadtSolicitacaoGuia montaSolicitacaoSPSADT() {
		Ct_guiaCabecalho cabecalhoSolicitacao = montaCabecalhoSolicitacao();

		// Fixed authorization-stage text placed in every guide, passed through addHash like the
		// other values.
		String tipoEtapaAutorizacao = addHash("2");

		Ct_beneficiarioDados dadosBeneficiario = montaBeneficiarioDados();

		Ctm_spSadtSolicitacaoGuiaDadosSolicitante dadosSolicitante = this
				.montaDadosSolicitante();

		String caraterAtendimento = addHash(CARATER_ATENDIMENTO);

		Ctm_spSadtSolicitacaoGuia ctmSpSadtGuia = new Ctm_spSadtSolicitacaoGuia();
		String dataSolicitacao = addHash(this.getDataSolicitacao());

		// Procedures are attached to the guide inside this call rather than through one of the
		// setters below.
		montaProcedimentosSolicitados(ctmSpSadtGuia);

		Ctm_spSadtSolicitacaoGuiaDadosExecutante dadosExecutante = montaDadosExecutante();
		ctmSpSadtGuia.setCabecalhoSolicitacao(cabecalhoSolicitacao);
		ctmSpSadtGuia.setDadosBeneficiario(dadosBeneficiario);
		ctmSpSadtGuia.setDadosSolicitante(dadosSolicitante);
		ctmSpSadtGuia.setCaraterAtendimento(caraterAtendimento);
		ctmSpSadtGuia.setDataSolicitacao(dataSolicitacao);
		ctmSpSadtGuia.setDadosExecutante(dadosExecutante);
		ctmSpSadtGuia.setTipoEtapaAutorizacao(tipoEtapaAutorizacao);

		return ctmSpSadtGuia;
	}

	/**
	 * The executor's operator code comes from codigoPrestadorNaOperadora, not from the
	 * codigoNaOperadora field. The requesting and executing provider codes are therefore always
	 * equal in this message.
	 */
	private Ctm_spSadtSolicitacaoGuiaDadosExecutante montaDadosExecutante() {
		String codigoNaOperadora = addHash(this
				.getCodigoPrestadorNaOperadora());

		String cNES = addHash(this.getCNES());
		Ctm_spSadtSolicitacaoGuiaDadosExecutante dadosExecutante = new Ctm_spSadtSolicitacaoGuiaDadosExecutante();
		dadosExecutante.setCodigonaOperadora(codigoNaOperadora);
		dadosExecutante.setCNES(cNES);
		return dadosExecutante;
	}

	/**
	 * For each exam, addHash receives table code, procedure code, description and then quantity,
	 * because montaProcedimento runs before addHash(qtde). Example: exams with quantities 1 and 3
	 * give a two-slot array whose quantidadeSolicitada values are 1 and 3, in list order.
	 */
	private void montaProcedimentosSolicitados(
			Ctm_spSadtSolicitacaoGuia ctmSpSadtGuia) {
		ArrayList<DadosExames> listaExames = this.getListaExames();
		// Null and empty lists both skip the block, so no array is set and no procedure values
		// reach addHash.
		if (listaExames != null && !listaExames.isEmpty()) {
			// The array sized to the list is attached to the guide first, and the loop then fills
			// slot i through the indexed setter.
			Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados procedimentosSolicitados[] = new Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados[listaExames
					.size()];
			ctmSpSadtGuia.setProcedimentosSolicitados(procedimentosSolicitados);
			for (int i = 0; i < listaExames.size(); i++) {
				String codigoProcedimento = listaExames.get(i)
						.getCodigoAMBTabelaPreco();
				String descricaoProcedimento = listaExames.get(i)
						.getDescricao();

				// The quantity is turned into text once, so the BigInteger and the addHash input
				// share the same digits. If that text is not a plain integer, new BigInteger
				// throws NumberFormatException, which propagates out of enviarSolicitacao.
				String qtde = String.valueOf(listaExames.get(i)
						.getQuantidadeExame());
				BigInteger quantidadeSolicitada = new BigInteger(qtde);
				Ct_procedimentoDados procedimento = montaProcedimento(
						getCodigoTabela(), codigoProcedimento,
						descricaoProcedimento);
				addHash(qtde);
				Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados procedimentoSolicitado = new Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados();
				procedimentoSolicitado.setProcedimento(procedimento);
				procedimentoSolicitado
						.setQuantidadeSolicitada(quantidadeSolicitada);
				ctmSpSadtGuia.setProcedimentosSolicitados(i,
						procedimentoSolicitado);
			}
		}

	}

	/**
	 * Each of the three values goes through addHash, and the returned text is what lands in the
	 * procedure element.
	 */
	private Ct_procedimentoDados montaProcedimento(String codigoTabela,
			String codigoProcedimento, String descricaoProcedimento) {
		Ct_procedimentoDados dadosProcedimentos = new Ct_procedimentoDados();
		dadosProcedimentos.setCodigoTabela(addHash(codigoTabela));
		// The code from getCodigoAMBTabelaPreco is passed to StringUtil.limpaString with '.' and
		// '-' before addHash. What is sent is the limpaString result, not the exam's value as
		// stored.
		dadosProcedimentos.setCodigoProcedimento(addHash(StringUtil
				.limpaString(codigoProcedimento, new String[] { ".", "-" })));
		dadosProcedimentos
				.setDescricaoProcedimento(addHash(descricaoProcedimento));

		return dadosProcedimentos;
	}

	/**
	 * addHash order here: provider code (inside montaContratadoSolicitante), then the contracted
	 * name, then the professional's five fields.
	 */
	private Ctm_spSadtSolicitacaoGuiaDadosSolicitante montaDadosSolicitante() {
		Ct_contratadoDados contratadoSolicitante = montaContratadoSolicitante();
		Ctm_spSadtSolicitacaoGuiaDadosSolicitante dadosSolicitante = new Ctm_spSadtSolicitacaoGuiaDadosSolicitante();
		dadosSolicitante.setContratadoSolicitante(contratadoSolicitante);
		// The requester name is read from nomeContratadoExecutante.
		String nomeContratadoSolicitante = addHash(this
				.getNomeContratadoExecutante());

		dadosSolicitante
				.setNomeContratadoSolicitante(nomeContratadoSolicitante);

		dadosSolicitante.setProfissionalSolicitante(montaProfissionalSolicitante());

		return dadosSolicitante;
	}

	/**
	 * The five values reach addHash in the order name, council, council number, UF, CBOS, and the
	 * returned values are set as they are.
	 */
	private Ct_contratadoProfissionalDados montaProfissionalSolicitante() {
		String nomeProf = addHash(this.getNomeProfissional());
		String conselhoProf = addHash(this.getConselhoProfissional());
		String numeroConselhoProf = addHash(this.getNumeroConselhoProfissional());
		String uf = addHash(getUF());
		String cBOS = addHash(getCBOS());

		Ct_contratadoProfissionalDados contratadoProfissional = new Ct_contratadoProfissionalDados();
		contratadoProfissional.setNomeProfissional(nomeProf);
		contratadoProfissional.setConselhoProfissional(conselhoProf);
		contratadoProfissional.setNumeroConselhoProfissional(numeroConselhoProf);
		contratadoProfissional.setUF(uf);
		contratadoProfissional.setCBOS(cBOS);

		return contratadoProfissional;
	}

	private Ct_contratadoDados montaContratadoSolicitante() {
		// TODO Chamada para o Método para configurar e carregar os dados do
		// contratadoDados
		String codPrestadorNaOperadora = addHash(this
				.getCodigoPrestadorNaOperadora());
		Ct_contratadoDados contatadoDados = new Ct_contratadoDados();
		contatadoDados.setCodigoPrestadorNaOperadora(codPrestadorNaOperadora);
		return contatadoDados;
	}

	/**
	 * Guide header: ANS registration, then the provider's guide number. These are the first values
	 * of the body to pass through addHash.
	 */
	private Ct_guiaCabecalho montaCabecalhoSolicitacao() {
		String regANS = addHash(this.getRegistroANS());

		String numeroGuiaPrest = addHash(this.getNumeroGuiaPrestador());
		Ct_guiaCabecalho cabecalhoGuia = new Ct_guiaCabecalho();
		cabecalhoGuia.setRegistroANS(regANS);
		cabecalhoGuia.setNumeroGuiaPrestador(numeroGuiaPrest);
		return cabecalhoGuia;
	}

	/**
	 * The newborn flag is sent as S when recemNascido is true, otherwise as N. Its text is passed
	 * to addHash just before the enum is set.
	 */
	private Ct_beneficiarioDados montaBeneficiarioDados() {
		String numCarteira = addHash(this.getNumeroCarteira());
		// Boolean.TRUE.equals treats a null flag like false, so an unset recemNascido never throws
		// here.
		Dm_simNao atendimentoRN = Boolean.TRUE.equals(this.isRecemNascido()) ? Dm_simNao.S
				: Dm_simNao.N;
		addHash(atendimentoRN.toString());

		Ct_beneficiarioDados beneficiario = new Ct_beneficiarioDados();
		beneficiario.setNumeroCarteira(numCarteira);

		beneficiario.setAtendimentoRN(atendimentoRN);
		return beneficiario;
	}

	/**
	 * The header is built before the body, and calculaHash runs only after both, so every addHash
	 * call for this message has already happened. Each call builds new message objects but repeats
	 * all those addHash calls.
	 */
	private SolicitacaoProcedimentoWS montaMensagemCompleta()
			throws NoSuchAlgorithmException, DatatypeConfigurationException {
		CabecalhoTransacao cabecalho = montaCabecalhoTransacao();
		Ct_solicitacaoProcedimento solicitacaoProcedimento = montaSolicitacaoProcedimento();

		SolicitacaoProcedimentoWS solicitaProcedimentoWS = new SolicitacaoProcedimentoWS();
		solicitaProcedimentoWS.setCabecalho(cabecalho);
		solicitaProcedimentoWS
				.setSolicitacaoProcedimento(solicitacaoProcedimento);

		// Must stay after both builders; moved earlier, the hash would be taken before the body
		// values had been passed to addHash.
		solicitaProcedimentoWS.setHash(calculaHash());

		new XStream(new DomDriver());

		return solicitaProcedimentoWS;
	}

	/**
	 * The port is obtained first and the message is built inside the call argument. An unparsable
	 * address therefore throws before any addHash call. Exceptions from building the message or
	 * from the service call propagate to the caller.
	 */
	public AutorizacaoProcedimentoWS enviarSolicitacao() throws Exception {

		TissSolicitacaoProcedimentoLocator proxy = new TissSolicitacaoProcedimentoLocator();

		TissSolicitacaoProcedimento_PortType port = proxy
				.gettissSolicitacaoProcedimento_Port(new URL(getAddress()));

		return port.tissSolicitacaoProcedimento_Operation(this
				.montaMensagemCompleta());
	}

	@SuppressWarnings("unused")
	private XMLGregorianCalendar converterDataEmXMLGregorianCalendar(
			String data) throws DatatypeConfigurationException {
		Date date = null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = df.parse(data);
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(date);
			return DatatypeFactory.newInstance()
					.newXMLGregorianCalendar(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1,
							cal.get(Calendar.DAY_OF_MONTH),
							cal.get(Calendar.HOUR_OF_DAY),
							cal.get(Calendar.MINUTE),
							cal.get(Calendar.SECOND),
							DatatypeConstants.FIELD_UNDEFINED,
							DatatypeConstants.FIELD_UNDEFINED);
		} catch (ParseException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	public String getPadrao() {
		return padrao;
	}

	public void setPadrao(String padrao) {
		this.padrao = padrao;
	}

	public String getSequencialTransacao() {
		return sequencialTransacao;
	}

	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}

	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}

	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}

	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	public String getRegistroANS() {
		return registroANS;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

	public String getDataSolicitacao() {
		return dataSolicitacao;
	}

	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	public String getCodigoNaOperadora() {
		return codigoNaOperadora;
	}

	public void setCodigoNaOperadora(String codigoNaOperadora) {
		this.codigoNaOperadora = codigoNaOperadora;
	}

	public String getCNES() {
		return CNES;
	}

	public void setCNES(String cNES) {
		CNES = cNES;
	}

	public String getNomeContratado() {
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

	/**
	 * Returns the field itself, not a copy; changes made through it before sending show up in the
	 * procedures.
	 */
	public ArrayList<DadosExames> getListaExames() {
		return listaExames;
	}

	/**
	 * Stores the given reference; null is accepted, and the message then carries no procedures.
	 */
	public void setListaExames(ArrayList<DadosExames> listaExames) {
		this.listaExames = listaExames;
	}

	public String getCodigoTabela() {
		return codigoTabela;
	}

	public void setCodigoTabela(String codigoTabela) {
		this.codigoTabela = codigoTabela;
	}

	public String getNomeProfissional() {
		return nomeProfissional;
	}

	public void setNomeProfissional(String nomeProfissional) {
		this.nomeProfissional = nomeProfissional;
	}

	public String getConselhoProfissional() {
		return conselhoProfissional;
	}

	public void setConselhoProfissional(String conselhoProfissional) {
		this.conselhoProfissional = conselhoProfissional;
	}

	public String getNumeroConselhoProfissional() {
		return numeroConselhoProfissional;
	}

	public void setNumeroConselhoProfissional(String numeroConselhoProfissional) {
		this.numeroConselhoProfissional = numeroConselhoProfissional;
	}

	public String getUF() {
		return UF;
	}

	public void setUF(String uF) {
		UF = uF;
	}

	public String getCBOS() {
		return CBOS;
	}

	public void setCBOS(String cBOS) {
		CBOS = cBOS;
	}

	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}

	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}

	public String getNumeroCarteira() {
		return numeroCarteira;
	}

	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}

	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Read only by enviarSolicitacao, as the service URL.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getNomeContratadoExecutante() {
		return nomeContratadoExecutante;
	}

	public void setNomeContratadoExecutante(String nomeContratadoExecutante) {
		this.nomeContratadoExecutante = nomeContratadoExecutante;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	/**
	 * The password is sent as given inside the header and is never passed to addHash.
	 */
	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Returns the Boolean object, which may be null; montaBeneficiarioDados sends null as N.
	 */
	public Boolean isRecemNascido() {
		return recemNascido;
	}

	public void setRecemNascido(Boolean valor) {
		this.recemNascido = valor;
	}

	public String getIndicacaoClinica() {
		return indicacaoClinica;
	}

	public void setIndicacaoClinica(String indicacaoClinica) {
		this.indicacaoClinica = indicacaoClinica;
	}

}
