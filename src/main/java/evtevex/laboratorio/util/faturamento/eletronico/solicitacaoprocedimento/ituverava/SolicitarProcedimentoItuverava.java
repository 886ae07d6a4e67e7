/*
 * Builds a TISS procedure request for the Ituverava web service from this instance's fields, sends
 * it, and turns the reply into a list of string maps. enviarSolicitacaoItuverava calls
 * montaMensagemCompleta, which builds the transaction header and then the SP/SADT guide. Each
 * value placed in the message first goes through the inherited addHash, and calculaHash is read
 * only after both parts exist. The requester's operator code comes from the entidade table or from
 * the professional's council number. tratarRetornoAutorizacao maps authorized services, denials
 * and errors to keys such as senha, codigoProcedimento, codigoGlosa and descricaoGlosa.
 */
package evtevex.laboratorio.util.faturamento.eletronico.solicitacaoprocedimento.ituverava;

import br.gov.ans.www.padroes.tiss.schemas.ituverava.AutorizacaoProcedimentoWS;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.CabecalhoTransacao;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.CabecalhoTransacaoDestino;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.CabecalhoTransacaoIdentificacaoTransacao;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.CabecalhoTransacaoOrigem;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.CabecalhoTransacaoOrigemIdentificacaoPrestador;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_autorizacaoDados;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_beneficiarioDados;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_contratadoDados;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_contratadoProfissionalDados;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_guiaCabecalho;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_motivoGlosa;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_prestadorIdentificacao;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_procedimentoAutorizado;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_procedimentoDados;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ct_solicitacaoProcedimento;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ctm_spSadtSolicitacaoGuia;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ctm_spSadtSolicitacaoGuiaDadosExecutante;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ctm_spSadtSolicitacaoGuiaDadosSolicitante;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Dm_simNao;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.Dm_tipoTransacao;
import br.gov.ans.www.padroes.tiss.schemas.ituverava.SolicitacaoProcedimentoWS;
import br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.ituverava.v40100.TissSolicitacaoProcedimentoLocator;
import br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.ituverava.v40100.TissSolicitacaoProcedimento_PortType;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.SolicitacaoProcedimento;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.BigInteger;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One instance carries the data of a single request, filled through the setters before sending;
 * the builders read every value only through the getters, so those accessors are the single source
 * of what goes into the message.
 */
public class SolicitarProcedimentoItuverava extends SolicitacaoProcedimento {

	/**
	 * Fixed value sent as caraterAtendimento on every request; it goes through addHash in
	 * montaSolicitacaoSPSADT like the variable fields.
	 */
	private static final String CARATER_ATENDIMENTO = "1";
	/**
	 * Fixed value sent as tipoEtapaAutorizacao; its addHash call runs right after the guide
	 * header's and before the beneficiary data.
	 */
	private static final String TIPOETAPAAUTORIZACAO = "2";

	private String padrao = null;
	private String sequencialTransacao = null;
	private String dataRegistroTransacao = null;
	private String horaRegistroTransacao = null;
	private String codigoPrestadorNaOperadora = null;
	private String registroANS = null;
	/**
	 * Starts as an empty string rather than null, unlike its neighbours, so an unset request date
	 * still reaches addHash and setDataSolicitacao as "".
	 */
	private String dataSolicitacao = "";
	private String codigoNaOperadora = null;
	private String CNES = null;
	private String nomeContratado = null;
	private String codigoTabela = null;
	private String nomeProfissional = null;
	private String conselhoProfissional = null;
	private String numeroConselhoProfissional = null;
	private String UF = null;
	private String CBOS = null;
	private String numeroGuiaPrestador = null;
	private String numeroCarteira = null;
	private String nomeBeneficiario = null;
	private String address = null;
	private String nomeContratadoExecutante = null;

	/**
	 * Starts empty so montaProcedimentosSolicitados adds no procedures until exams are supplied;
	 * setListaExames may replace it with null, which that method treats the same way.
	 */
	private ArrayList<DadosExames> listaExames = new ArrayList<DadosExames>();

	private String login = "";
	private String senha = "";

	/**
	 * Builds the header in a fixed order: identification (type, sequence, date, time), origin
	 * provider code, destination ANS registration and finally padrao, so the addHash calls run in
	 * that order too.
	 */
	public CabecalhoTransacao montaCabecalhoTransacaoItuverava() throws DatatypeConfigurationException {
		CabecalhoTransacao cabecalhoTransacao = new CabecalhoTransacao();
		cabecalhoTransacao.setIdentificacaoTransacao(montaCabecalhoIdentificacaoTransacao());
		cabecalhoTransacao.setOrigem(montaOrigem());
		cabecalhoTransacao.setDestino(montaDestino());
		cabecalhoTransacao.setPadrao(addHash(getPadrao()));
		return cabecalhoTransacao;
	}

	private CabecalhoTransacaoIdentificacaoTransacao montaCabecalhoIdentificacaoTransacao()
			throws DatatypeConfigurationException {
		CabecalhoTransacaoIdentificacaoTransacao identificacaoTransacao = new CabecalhoTransacaoIdentificacaoTransacao();
		// The transaction type's enum string is passed to addHash only for the call's effect; the
		// returned value is discarded and the enum itself is set on the next line.
		addHash(Dm_tipoTransacao.SOLICITACAO_PROCEDIMENTOS.toString());
		identificacaoTransacao.setTipoTransacao(Dm_tipoTransacao.SOLICITACAO_PROCEDIMENTOS);
		// No formatting is applied here: sequence, date and time are set exactly as addHash
		// returns the strings given to the setters.
		identificacaoTransacao.setSequencialTransacao(addHash(getSequencialTransacao()));
		identificacaoTransacao.setDataRegistroTransacao(addHash(getDataRegistroTransacao()));
		identificacaoTransacao.setHoraRegistroTransacao(addHash(getHoraRegistroTransacao()));
		return identificacaoTransacao;
	}

	private CabecalhoTransacaoOrigem montaOrigem() {
		// The origin identifies the provider by getCodigoPrestadorNaOperadora, the same value
		// montaDadosExecutante later sends as the executor code.
		CabecalhoTransacaoOrigemIdentificacaoPrestador identificacaoPrestador = new CabecalhoTransacaoOrigemIdentificacaoPrestador();
		identificacaoPrestador.setCodigoPrestadorNaOperadora(addHash(getCodigoPrestadorNaOperadora()));

		CabecalhoTransacaoOrigem origem = new CabecalhoTransacaoOrigem();
		origem.setIdentificacaoPrestador(identificacaoPrestador);
		return origem;
	}

	private CabecalhoTransacaoDestino montaDestino() {
		// The same ANS registration also feeds montaCabecalhoSolicitacao, so this value goes
		// through addHash twice per message.
		String regANS = addHash(getRegistroANS());
		CabecalhoTransacaoDestino destino = new CabecalhoTransacaoDestino();
		destino.setRegistroANS(regANS);
		return destino;
	}

	/**
	 * Wraps the provider's operator code, after addHash, in a Ct_prestadorIdentificacao.
	 */
	private Ct_prestadorIdentificacao montaPrestadorIdentificacao() {
		String codPrestadorNaOperadora = addHash(getCodigoPrestadorNaOperadora());
		Ct_prestadorIdentificacao prestadorIdentificacao = new Ct_prestadorIdentificacao();
		prestadorIdentificacao.setCodigoPrestadorNaOperadora(codPrestadorNaOperadora);
		return prestadorIdentificacao;
	}

	/**
	 * Wraps the SP/SADT guide in the request body; filial and empresa matter only to
	 * montaContratadoSolicitante.
	 */
	private Ct_solicitacaoProcedimento montaSolicitacaoProcedimento(String filial, String empresa)
			throws DatatypeConfigurationException {

		Ctm_spSadtSolicitacaoGuia solicitacaoSPSADT = montaSolicitacaoSPSADT(filial, empresa);
		Ct_solicitacaoProcedimento solicitacaoProcedimento = new Ct_solicitacaoProcedimento();
		solicitacaoProcedimento.setSolicitacaoSPSADT(solicitacaoSPSADT);
		return solicitacaoProcedimento;
	}

	private Ctm_spSadtSolicitacaoGuia montaSolicitacaoSPSADT(String filial, String empresa)
			throws DatatypeConfigurationException {
		// These builders run in this order, which is also the order of their addHash calls: guide
		// header, authorization stage, beneficiary, requester, attendance character, request date,
		// clinical indication, procedures, executor. The setters below follow a different order,
		// so reordering the setters leaves the addHash sequence alone but reordering these calls
		// changes it.
		Ct_guiaCabecalho cabecalhoSolicitacao = montaCabecalhoSolicitacao();
		String tipoEtapaAutorizacao = addHash(TIPOETAPAAUTORIZACAO);
		Ct_beneficiarioDados dadosBeneficiario = montaBeneficiarioDados();
		Ctm_spSadtSolicitacaoGuiaDadosSolicitante dadosSolicitante = montaDadosSolicitante(filial, empresa);
		String caraterAtendimento = addHash(CARATER_ATENDIMENTO);
		Ctm_spSadtSolicitacaoGuia ctmSpSadtGuia = new Ctm_spSadtSolicitacaoGuia();
		// This local shadows the field of the same name and holds the value returned by addHash.
		String dataSolicitacao = addHash(getDataSolicitacao());

		// The clinical indication goes through addHash only when non-empty; when empty, no addHash
		// call is made for it and the element is left unset below.
		String indicacaoClincia = !Funcoes.textoVazio(getIndicacaoClinica()) ? addHash(getIndicacaoClinica()) : "";
		// Runs before montaDadosExecutante so procedure codes, descriptions and quantities reach
		// addHash ahead of the executor data; it fills the guide directly instead of returning a
		// value.
		montaProcedimentosSolicitados(ctmSpSadtGuia);
		Ctm_spSadtSolicitacaoGuiaDadosExecutante dadosExecutante = montaDadosExecutante();
		ctmSpSadtGuia.setCabecalhoSolicitacao(cabecalhoSolicitacao);
		ctmSpSadtGuia.setDadosBeneficiario(dadosBeneficiario);
		ctmSpSadtGuia.setDadosSolicitante(dadosSolicitante);
		ctmSpSadtGuia.setCaraterAtendimento(caraterAtendimento);
		ctmSpSadtGuia.setDataSolicitacao(dataSolicitacao);
		if (!Funcoes.textoVazio(indicacaoClincia)) {
			ctmSpSadtGuia.setIndicacaoClinica(indicacaoClincia);
		}
		ctmSpSadtGuia.setDadosExecutante(dadosExecutante);
		ctmSpSadtGuia.setTipoEtapaAutorizacao(tipoEtapaAutorizacao);
		return ctmSpSadtGuia;
	}

	private Ctm_spSadtSolicitacaoGuiaDadosExecutante montaDadosExecutante() {
		// The executor code is getCodigoPrestadorNaOperadora rather than getCodigoNaOperadora;
		// code and CNES go through addHash in that order.
		String codigoPrestadorOperadora = addHash(getCodigoPrestadorNaOperadora());
		String cnes = addHash(getCNES());
		Ctm_spSadtSolicitacaoGuiaDadosExecutante dadosExecutante = new Ctm_spSadtSolicitacaoGuiaDadosExecutante();
		dadosExecutante.setCodigonaOperadora(codigoPrestadorOperadora);
		dadosExecutante.setCNES(cnes);
		return dadosExecutante;
	}

	private void montaProcedimentosSolicitados(Ctm_spSadtSolicitacaoGuia ctmSpSadtGuia) {
		// Read through the getter, so a null list stored by setListaExames is caught by the check
		// below, and no procedures element is set.
		ArrayList<DadosExames> listaExames = getListaExames();

		if (listaExames == null || listaExames.size() == 0) {
			return;
		}
		// The array is sized to the list and attached first, then each slot is filled through the
		// indexed setter so slot i holds exam i; with three exams a length-3 array is set and
		// indexes 0, 1 and 2 are written.
		Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados[] procedimentosSolicitados = new Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados[listaExames
				.size()];
		ctmSpSadtGuia.setProcedimentosSolicitados(procedimentosSolicitados);
		for (int i = 0; i < listaExames.size(); i++) {
			String codigoProcedimento = listaExames.get(i).getCodigoAMBTabelaPreco();
			String descricaoProcedimento = listaExames.get(i).getDescricao();
			// The quantity becomes text and then a BigInteger, and the same text is passed to
			// addHash below, so the sent number and the hashed string come from one conversion: a
			// quantity of 2 gives "2" and BigInteger 2.
			String qtde = String.valueOf(listaExames.get(i).getQuantidadeExame());
			BigInteger quantidadeSolicitada = new BigInteger(qtde);
			// montaProcedimento makes addHash calls for table code, procedure code and
			// description, so each exam feeds those three and then its quantity.
			Ct_procedimentoDados procedimento = montaProcedimento(getCodigoTabela(), codigoProcedimento,
					descricaoProcedimento);
			// The return value is discarded; keeping this call after montaProcedimento keeps the
			// quantity last in each exam's addHash sequence.
			addHash(qtde);

			Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados procedimentoSolicitado = new Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados();
			procedimentoSolicitado.setProcedimento(procedimento);
			procedimentoSolicitado.setQuantidadeSolicitada(quantidadeSolicitada);
			ctmSpSadtGuia.setProcedimentosSolicitados(i, procedimentoSolicitado);
		}
	}

	private Ct_procedimentoDados montaProcedimento(String codigoTabela, String codigoProcedimento,
			String descricaoProcedimento) {
		Ct_procedimentoDados dadosProcedimentos = new Ct_procedimentoDados();
		// The table code is the same for every exam and comes from getCodigoTabela, not from the
		// exam itself.
		dadosProcedimentos.setCodigoTabela(addHash(codigoTabela));
		dadosProcedimentos
				.setCodigoProcedimento(addHash(StringUtil.limpaString(codigoProcedimento, new String[] { ".", "-" })));
		String descricao = StringUtil.removerAcentos(descricaoProcedimento);
		dadosProcedimentos.setDescricaoProcedimento(addHash(descricao));
		return dadosProcedimentos;
	}

	private Ctm_spSadtSolicitacaoGuiaDadosSolicitante montaDadosSolicitante(String filial, String empresa) {
		// The requester contract is built first, so its operator-code addHash runs before the
		// professional's name; that name goes through addHash again inside
		// montaProfissionalSolicitante.
		Ct_contratadoDados contratadoSolicitante = montaContratadoSolicitante(filial, empresa);
		Ctm_spSadtSolicitacaoGuiaDadosSolicitante dadosSolicitante = new Ctm_spSadtSolicitacaoGuiaDadosSolicitante();
		dadosSolicitante.setContratadoSolicitante(contratadoSolicitante);
		dadosSolicitante.setNomeContratadoSolicitante(addHash(getNomeProfissional()));
		dadosSolicitante.setProfissionalSolicitante(montaProfissionalSolicitante());
		return dadosSolicitante;
	}

	private Ct_contratadoProfissionalDados montaProfissionalSolicitante() {
		// Five professional values go through addHash in fixed order: name, council, council
		// number, UF, CBOS.
		String nomeProf = addHash(getNomeProfissional());
		String conselhoProf = addHash(getConselhoProfissional());
		String numeroConselhoProf = addHash(getNumeroConselhoProfissional());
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

	private Ct_contratadoDados montaContratadoSolicitante(String filial, String empresa) {
		Ct_contratadoDados contatadoDados = new Ct_contratadoDados();

		// With both filial and empresa non-empty, the code is the ent_rgie column of the matching
		// entidade row; otherwise it is "0244" followed by the council number passed through
		// preencheZero with width 8.
		if (!Funcoes.textoVazio(filial) && !Funcoes.textoVazio(empresa)) {
			// buscaDadosEmpresa returns an unloaded Registro when a code is non-numeric or no row
			// matches, and that Registro is read here the same way as a loaded one.
			Registro reg = buscaDadosEmpresa(filial, empresa);
			String codPrestadorNaOperadora = addHash(reg.getString("ent_rgie"));
			contatadoDados.setCodigoPrestadorNaOperadora(codPrestadorNaOperadora);
		} else {
			String codPrestadorNaOperadora = addHash(
					"0244" + Funcoes.preencheZero(getNumeroConselhoProfissional(), 8));
			contatadoDados.setCodigoPrestadorNaOperadora(codPrestadorNaOperadora);
		}
		return contatadoDados;
	}

	private Registro buscaDadosEmpresa(String filial, String empresa) {
		Registro reg = new Registro();
		// os codigos entram direto no SQL, entao so valores numericos sao aceitos
		if (!filial.trim().matches("-?\\d+") || !empresa.trim().matches("-?\\d+")) {
			return reg;
		}
		// The trimmed check accepts values such as " 12 " or "-3", while the untrimmed original is
		// appended; the surrounding spaces do not change the SQL.
		StringBuilder bui = new StringBuilder();
		bui.append(" select ent_rgie, ent_razaosocial from entidade ");
		bui.append(" where fil_codigo = ").append(filial);
		bui.append(" and ent_codigo = ").append(empresa);

		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bui.toString());
			// Only the first matching row is loaded and any further rows are ignored; carregar's
			// result replaces reg.
			if (rs.next()) {
				reg = reg.carregar(rs);
			}
			rs.close();
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return reg;
	}

	private Ct_guiaCabecalho montaCabecalhoSolicitacao() {

		// The guide header reuses the ANS registration already sent in the destination and adds
		// the provider's guide number.
		String regANS = addHash(getRegistroANS());
		String numeroGuiaPrest = addHash(getNumeroGuiaPrestador());
		Ct_guiaCabecalho cabecalhoGuia = new Ct_guiaCabecalho();
		cabecalhoGuia.setRegistroANS(regANS);
		cabecalhoGuia.setNumeroGuiaPrestador(numeroGuiaPrest);
		return cabecalhoGuia;
	}

	private Ct_beneficiarioDados montaBeneficiarioDados() {
		String numCarteira = addHash(getNumeroCarteira());
		Dm_simNao atendimentoRN;
		// The inherited isRecemNascido chooses S or N; the enum's string goes to addHash with its
		// return discarded, while the enum itself is set on the beneficiary.
		if (isRecemNascido()) {
			atendimentoRN = Dm_simNao.S;
		} else {
			atendimentoRN = Dm_simNao.N;
		}
		addHash(atendimentoRN.toString());
		Ct_beneficiarioDados beneficiario = new Ct_beneficiarioDados();
		beneficiario.setNumeroCarteira(numCarteira);
		beneficiario.setAtendimentoRN(atendimentoRN);
		return beneficiario;
	}

	private SolicitacaoProcedimentoWS montaMensagemCompleta(String filial, String empresa)
			throws NoSuchAlgorithmException, DatatypeConfigurationException {
		// The header is built before the body so its addHash calls come first; calculaHash is read
		// only after both builders have finished.
		CabecalhoTransacao cabecalho = montaCabecalhoTransacaoItuverava();
		Ct_solicitacaoProcedimento solicitacaoProcedimento = montaSolicitacaoProcedimento(filial, empresa);

		SolicitacaoProcedimentoWS solicitaProcedimentoWS = new SolicitacaoProcedimentoWS();
		solicitaProcedimentoWS.setCabecalho(cabecalho);
		solicitaProcedimentoWS.setSolicitacaoProcedimento(solicitacaoProcedimento);
		solicitaProcedimentoWS.setHash(calculaHash());

		// A new XStream with DomDriver writes the whole request as XML to standard output before
		// it is returned.
		XStream xstream = new XStream(new DomDriver());
		System.out.println(xstream.toXML(solicitaProcedimentoWS));
		return solicitaProcedimentoWS;
	}

	private XMLGregorianCalendar converterDataEmXMLGregorianCalendar(String data)
			throws DatatypeConfigurationException {
		Date date = null;
		// Input must match "yyyy-MM-dd HH:mm:ss"; a mismatch raises ParseException, which is shown
		// through ErrorLogger and makes the method return null.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			date = df.parse(data);
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(date);
			// Calendar months count from 0, so a March date reads as 2 and the +1 turns it into 3
			// as XML expects; milliseconds and time zone are left undefined.
			XMLGregorianCalendar xmlDate3 = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), DatatypeConstants.FIELD_UNDEFINED,
					DatatypeConstants.FIELD_UNDEFINED);
			return xmlDate3;
		} catch (ParseException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	public List<HashMap<String, String>> enviarSolicitacaoItuverava(String filial, String empresa) throws Exception {
		// The locator, URL and port are created before the try, so an exception from new URL or
		// the port lookup reaches the caller instead of becoming a glosa map.
		TissSolicitacaoProcedimentoLocator proxy = new TissSolicitacaoProcedimentoLocator();

		TissSolicitacaoProcedimento_PortType port = proxy.gettissSolicitacaoProcedimento_Port(new URL(getAddress()));

		// This empty instance is replaced by the service reply inside the try.
		AutorizacaoProcedimentoWS autorizacao = new AutorizacaoProcedimentoWS();
		List<HashMap<String, String>> listaRetorno = new ArrayList<HashMap<String, String>>();
		try {
			autorizacao = port.tissSolicitacaoProcedimento_Operation(montaMensagemCompleta(filial, empresa));
			listaRetorno = tratarRetornoAutorizacao(autorizacao);
		} catch (Exception e) {
			HashMap<String, String> retorno = new HashMap<String, String>();
			retorno.put("codigoGlosa", e.toString());
			retorno.put("descricaoGlosa", e.toString());
			listaRetorno.add(retorno);
		}

		return listaRetorno;
	}

	/**
	 * A null reply gives an empty list. With at least one authorized service there is one map per
	 * service; otherwise a non-empty error description gives a single map, and anything else
	 * leaves the list empty.
	 */
	private List<HashMap<String, String>> tratarRetornoAutorizacao(AutorizacaoProcedimentoWS autorizacao) {
		List<HashMap<String, String>> listaRetorno = new ArrayList<HashMap<String, String>>();
		if (autorizacao != null) {
			XStream xstream = new XStream(new DomDriver());
			// imprime o xml de retorno no console
			System.out.println("\n\n" + xstream.toXML(autorizacao));
			if (autorizacao.getAutorizacaoProcedimento() != null) {
				if (autorizacao.getAutorizacaoProcedimento().getAutorizacaoServico() != null
						&& autorizacao.getAutorizacaoProcedimento().getAutorizacaoServico().getServicosAutorizados().length > 0) {
					for (int i = 0; i < autorizacao.getAutorizacaoProcedimento().getAutorizacaoServico().getServicosAutorizados().length; i++) {
						HashMap<String, String> retorno = new HashMap<String, String>();

						// The authorization data (senha, dates, guide number) is copied into every
						// service's map, not only the first.
						if (autorizacao.getAutorizacaoProcedimento().getAutorizacaoServico().getDadosAutorizacao() != null) {
							retorno.putAll(retornaAutorizados(
									autorizacao.getAutorizacaoProcedimento().getAutorizacaoServico().getDadosAutorizacao()));
						}

						Ct_procedimentoAutorizado autorizacaoServico = autorizacao.getAutorizacaoProcedimento()
								.getAutorizacaoServico().getServicosAutorizados()[i];
						// codigoProcedimento is added only when the service has a procedure and
						// its authorized quantity is above zero; a quantity of 0 leaves the key
						// out of that map.
						if (autorizacaoServico.getProcedimento() != null
								&& autorizacaoServico.getQuantidadeAutorizada().compareTo(BigInteger.ZERO) > 0) {
							retorno.put("codigoProcedimento", autorizacaoServico.getProcedimento().getCodigoProcedimento());
						}
						// Denials are merged next, so their combined text fills codigoGlosa and
						// descricaoGlosa.
						if (autorizacaoServico.getMotivosNegativa() != null
								&& autorizacaoServico.getMotivosNegativa().length > 0) {
							retorno.putAll(retornaNegativa(autorizacaoServico.getMotivosNegativa()));
						}
						// The message-level error is applied after the denials, so a non-empty
						// error description overwrites any per-service denial text in both keys.
						if (autorizacao.getAutorizacaoProcedimento().getMensagemErro() != null
								&& !Funcoes.textoVazio(autorizacao.getAutorizacaoProcedimento().getMensagemErro().getDescricaoGlosa())) {
							retorno.put("codigoGlosa",
									autorizacao.getAutorizacaoProcedimento().getMensagemErro().getCodigoGlosa());
							retorno.put("descricaoGlosa",
									autorizacao.getAutorizacaoProcedimento().getMensagemErro().getDescricaoGlosa());
						}

						listaRetorno.add(retorno);
					}
				} else if (autorizacao.getAutorizacaoProcedimento().getMensagemErro() != null
						&& !Funcoes.textoVazio(autorizacao.getAutorizacaoProcedimento().getMensagemErro().getDescricaoGlosa())) {
					HashMap<String, String> retorno =  new HashMap<String, String>();
					retorno.put("codigoGlosa", autorizacao.getAutorizacaoProcedimento().getMensagemErro().getCodigoGlosa());
					retorno.put("descricaoGlosa", autorizacao.getAutorizacaoProcedimento().getMensagemErro().getDescricaoGlosa());
					listaRetorno.add(retorno);
				}
			}
		}
		
		return listaRetorno;
	}

	/**
	 * Null data yields an empty map; otherwise all four keys are put, and null values from the
	 * reply are stored as nulls, which HashMap allows.
	 */
	private Map<String, String> retornaAutorizados(Ct_autorizacaoDados autorizacaoDados) {
		Map<String, String> retorno = new HashMap<String, String>();

		if (autorizacaoDados != null) {
			retorno.put("senha", autorizacaoDados.getSenha());
			retorno.put("dataAutorizacao", autorizacaoDados.getDataAutorizacao());
			retorno.put("numeroGuiaPrestadora", autorizacaoDados.getNumeroGuiaOperadora());
			retorno.put("dataValidadeSenha", autorizacaoDados.getDataValidadeSenha());
		}

		return retorno;
	}

	/**
	 * Each motive adds its code, a space, its description and a newline, and the same text goes
	 * into both keys: codes 10 and 20 with descriptions A and B give "10 A\n20 B\n".
	 */
	private Map<String, String> retornaNegativa(Ct_motivoGlosa[] motivosNegativa) {
		Map<String, String> retorno = new HashMap<String, String>();
		StringBuilder mensagemNegativa = new StringBuilder();
		for (int i = 0; i < motivosNegativa.length; i++) {
			Ct_motivoGlosa motivo = motivosNegativa[i];
			mensagemNegativa.append(motivo.getCodigoGlosa());
			mensagemNegativa.append(" " + motivo.getDescricaoGlosa() + "\n");
		}
		retorno.put("codigoGlosa", mensagemNegativa.toString());
		retorno.put("descricaoGlosa", mensagemNegativa.toString());
		return retorno;
	}

	/**
	 * The accessors from here to the end override those declared by SolicitacaoProcedimento and
	 * only read or write this class's own fields.
	 */
	@Override
	public String getPadrao() {
		return padrao;
	}

	@Override
	public void setPadrao(String padrao) {
		this.padrao = padrao;
	}

	@Override
	public String getSequencialTransacao() {
		return sequencialTransacao;
	}

	@Override
	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}

	@Override
	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}

	@Override
	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	@Override
	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}

	@Override
	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	@Override
	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	@Override
	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	@Override
	public String getRegistroANS() {
		return registroANS;
	}

	@Override
	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

	/**
	 * Returns "" rather than null when never set, because the field starts as an empty string.
	 */
	@Override
	public String getDataSolicitacao() {
		return dataSolicitacao;
	}

	@Override
	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	@Override
	public String getCodigoNaOperadora() {
		return codigoNaOperadora;
	}

	@Override
	public void setCodigoNaOperadora(String codigoNaOperadora) {
		this.codigoNaOperadora = codigoNaOperadora;
	}

	@Override
	public String getCNES() {
		return CNES;
	}

	@Override
	public void setCNES(String cNES) {
		CNES = cNES;
	}

	@Override
	public String getNomeContratado() {
		return nomeContratado;
	}

	@Override
	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

	@Override
	public ArrayList<DadosExames> getListaExames() {
		return listaExames;
	}

	/**
	 * Stores the caller's list itself, so changes the caller makes to it afterwards are seen by
	 * the next build.
	 */
	@Override
	public void setListaExames(ArrayList<DadosExames> listaExames) {
		this.listaExames = listaExames;
	}

	@Override
	public String getCodigoTabela() {
		return codigoTabela;
	}

	@Override
	public void setCodigoTabela(String codigoTabela) {
		this.codigoTabela = codigoTabela;
	}

	@Override
	public String getNomeProfissional() {
		return nomeProfissional;
	}

	@Override
	public void setNomeProfissional(String nomeProfissional) {
		this.nomeProfissional = nomeProfissional;
	}

	@Override
	public String getConselhoProfissional() {
		return conselhoProfissional;
	}

	@Override
	public void setConselhoProfissional(String conselhoProfissional) {
		this.conselhoProfissional = conselhoProfissional;
	}

	@Override
	public String getNumeroConselhoProfissional() {
		return numeroConselhoProfissional;
	}

	@Override
	public void setNumeroConselhoProfissional(String numeroConselhoProfissional) {
		this.numeroConselhoProfissional = numeroConselhoProfissional;
	}

	@Override
	public String getUF() {
		return UF;
	}

	@Override
	public void setUF(String uF) {
		UF = uF;
	}

	@Override
	public String getCBOS() {
		return CBOS;
	}

	@Override
	public void setCBOS(String cBOS) {
		CBOS = cBOS;
	}

	@Override
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}

	@Override
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}

	@Override
	public String getNumeroCarteira() {
		return numeroCarteira;
	}

	@Override
	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	@Override
	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}

	@Override
	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}

	/**
	 * enviarSolicitacaoItuverava turns this value into a URL, so it must be a valid URL before
	 * sending or the call fails before the try.
	 */
	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getNomeContratadoExecutante() {
		return nomeContratadoExecutante;
	}

	@Override
	public void setNomeContratadoExecutante(String nomeContratadoExecutante) {
		this.nomeContratadoExecutante = nomeContratadoExecutante;
	}

	@Override
	public String getLogin() {
		return login;
	}

	@Override
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * This field belongs to the request and is separate from the "senha" key that
	 * retornaAutorizados fills from the reply; the reply value is not stored back here.
	 */
	@Override
	public String getSenha() {
		return senha;
	}

	@Override
	public void setSenha(String senha) {
		this.senha = senha;
	}

}
