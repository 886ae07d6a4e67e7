/*
 * Imports Salux hospital exam requests into Evtevex requisitions and reports laudos and collection
 * events back to the Salux web services. Inbound, consultaIntegracaoHospital (by period) and
 * consultaIntegracaoHospitalPorId fetch requests through the SADT proxy and hand each one to
 * inserirRequisicao. That method either builds a new requisition from the convenio, the patient
 * and professional fetched through the cadastro proxy, and the exams mapped by getExames, or it
 * appends the exams an existing requisition lacks. Outbound, enviarIntegracaoHospital turns log
 * rows from the DAO into PDF laudos and sends them, while the registrarColeta methods report
 * collection start, end and recollection. Most failures become integration log rows and entries in
 * integracaoHospitalSalux.erros.errosProcesso instead of exceptions, and the fields
 * codigoRequisicao and xmlErro carry state between these calls in the order inserirRequisicao
 * drives them.
 */
package evtevex.integracaohospitais.util.salux.service;

import br.com.salux.www.services.ICadastroProxy;
import br.com.salux.www.services.ISADTProxy;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.DadosMaterialUtilizado;
import evtevex.integracaohospitais.sistemas.salux.IntegracaoHospitalSalux;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.salux.ConfiguradorExamesSalux;
import evtevex.integracaohospitais.util.salux.dao.SaluxDao;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import sxservices.web.salux.Documento;
import sxservices.web.salux.Endereco;
import sxservices.web.salux.Laudo;
import sxservices.web.salux.Paciente;
import sxservices.web.salux.Profissional;
import sxservices.web.salux.SolicitacaoExame;
import sxservices.web.salux.SolicitacaoExameItem;
import sxservices.web.salux.Telefone;
import sxservices.web.salux.TpDocumento;
import sxservices.web.salux.TpFormatoLaudo;
import sxservices.web.salux.TpSituacaoLaudo;
import sxservices.web.salux.WsUsuario;

public class SaluxService {
	/**
	 * True when a file named debug.evtevex exists in the user's home directory. It is read once per
	 * instance, at construction.
	 */
	private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	private final SaluxDao dao = new SaluxDao();
	
	/**
	 * Code of the requisition being built or extended, set by construirRequisicao and
	 * adicionarExamesNaRequisicao before any item is mapped. adicionarExameLog calls toString() on
	 * it and the error keys include it, so those paths rely on it having been set earlier in the
	 * same import.
	 */
	private Integer codigoRequisicao;
	/**
	 * Holds the most recent error XML built by buscaConvenios or adicionarExameLog. The
	 * integration constructor starts it as a new builder and the no-arg constructor leaves it
	 * null. inserirExameRequisicao writes its current text into every log row it creates, so that
	 * text is whatever error this instance built last.
	 */
	private XMLStringBuilder xmlErro;
	
	/**
	 * Source of the web-service endpoints, the convenio code used for exam pricing and the shared
	 * error list. The no-arg constructor leaves it null, so the import, the laudo sending and the
	 * patient and professional lookups need the other constructor.
	 */
	private IntegracaoHospitalSalux integracaoHospitalSalux;
	
	private final static String HINT_EXECUTANDO					= "INTEGRANDO DADOS";
	/**
	 * Step labels passed to montaExcecao, so that each recorded error names the stage that failed.
	 */
	private final static String PROCESSO_CARREGAR_PARAMETROS	= "carregando parâmetros";
	private final static String PROCESSO_LOGIN					= "autenticação no sistema salux";
	private final static String PROCESSO_INSERIRPACIENTE		= "inserindo paciente";
	private final static String PROCESSO_INSERIRPROFISSIONAL	= "inserindo profissional";
	private final static String PROCESSO_INSERIRREQUISICAO		= "inserindo requisição";
	private final static String PROCESSO_INSERIREXAMEREQUISICAO	= "inserindo EXAME";
	private final static String PROCESSO_ENVIAR_LAUDO			= "enviando laudo";
	private final static String PROCESSO_ATUALIZAR_SITUACAO_LAUDO = "atualizando situacao laudo";
	
	/**
	 * Element names for the integration XML. The operation XML built in getOperacaoResultadoExame
	 * is parsed with these same names in logToLaudo and processarRetornoRegistrarLaudo, so
	 * renaming a tag on only one side breaks that round trip.
	 */
	private static final String TAG_INTEGRACAOHOSPITAL = "IntegracaoHospital";
	private static final String TAG_IDSOLICITACAO = "idSolicitacao";
	private static final String TAG_IDPROCEDIMENTO = "idProcedimento";
	private static final String TAG_SEQUENCIAL = "sequencial";
	private static final String TAG_FILIAL = "filial";
	private static final String TAG_CODREQ = "codReq";
	private static final String TAG_RETORNO = "retorno";
	private static final String TAG_CODEXA = "codExa";
	private static final String TAG_CODMAT = "codMat";
	private static final String TAG_XML_SALUX = "xmlSalux";
	private static final String TAG_PROTOCOLO = "protocolo";
	
	/**
	 * Situation codes for error log rows: C when a Salux plan has no convenio (buscaConvenios), E
	 * when an item has no configured exam (adicionarExameLog).
	 */
	private static final String SITUACAO_ERROCONVENIO = "C";
	private static final String SITUACAO_ERROEXAME = "E";
	
	public static final String TAG_NOMEINTEGRACAOHOSPITAL = "NomeIntegracaoHospital";
	
	/**
	 * Operation type written on the log rows for exams inserted by the import.
	 */
	public static final String TIPO_OPERACAO_SALUX_COLETA_EXAME = "M";
	/**
	 * PENDENTE is the status that insereIntegracaoHospitalResultado gives to the result logs it
	 * queues for sending.
	 */
	public static final String STATUS_INTEGRACAO_PENDENTE = "P";
	public static final String STATUS_INTEGRACAO_ENVIADO = "I";
	public static final String STATUS_INTEGRACAO_ERRO = "E";
	
	/**
	 * Situation sent through atualizarExameSituacao after a first-release laudo is accepted.
	 */
	public static final String SITUACAO_EXAME_SALUX = "LA";
	/**
	 * Operation types that logToLaudo and processarRetornoRegistrarLaudo branch on: L is a first
	 * release, and A is a rectified result sent as a second version.
	 */
	public static final String RESULTADO_PRIMEIRA_CONFERENCIA = "L";
	public static final String RESULTADO_RETIFICADO = "A";
	
	
	/**
	 * Leaves integracaoHospitalSalux and xmlErro null. This is enough for the collection calls,
	 * the convenio checks, the result-log methods and the DAO pass-throughs, because none of them
	 * read those fields.
	 */
	public SaluxService() {}
	
	/**
	 * Needed for the import and for laudo sending, which read endpoints and the convenio code from
	 * the integration object and add errors to its list.
	 */
	public SaluxService(IntegracaoHospitalSalux integracaoHospitalSalux) {
		this.integracaoHospitalSalux = integracaoHospitalSalux;
		this.xmlErro = new XMLStringBuilder();
	}

	/**
	 * Maps one Salux item to a Evtevex exam by looking up the configured exam and material for its
	 * procedure and collection-material ids. Callers test getSequencialSalux() for null to spot an
	 * item with no configured exam: when the lookup returns no rows the loop never runs, and the
	 * returned VO has no Salux fields set. When it returns several rows, each pass overwrites the
	 * same VO, so the last row wins.
	 */
	public ExameRequisicaoVO getExames(String convenio, SolicitacaoExameItem solicitacaoExameItem) throws Exception {
		
		ExameRequisicaoVO exameRequisicaoVO = new ExameRequisicaoVO();
		// Every item is mapped for the default filial from Variaveis, whatever convenio is passed.
		String filial = Variaveis.filialPadrao;
		
		// The DAO looks up the configuration by this XML of the Salux procedure id and
		// collection-material id. A null material id throws at toString() before any query runs.
		XMLStringBuilder xml = new XMLStringBuilder();
		
		xml.abrir(ConfiguradorExamesSalux.TAG_EXPORTACAOSALUX);
			xml.abrir(ConfiguradorExamesSalux.TAG_IDEXAME);
				xml.escrever(String.valueOf(solicitacaoExameItem.getIdProcedimento()));
			xml.fechar(ConfiguradorExamesSalux.TAG_IDEXAME);
			
			xml.abrir(ConfiguradorExamesSalux.TAG_IDMATERIAL);
				xml.escrever(solicitacaoExameItem.getIdMaterialColeta().toString());
			xml.fechar(ConfiguradorExamesSalux.TAG_IDMATERIAL);
		xml.fechar(ConfiguradorExamesSalux.TAG_EXPORTACAOSALUX);
		
		List<Registro> listaExames = dao.pesquisarExames(filial, xml.toString());
		Statement st = Conexao.getStatement();
		
		// Convenio data is loaded once, before the loop, and shared by every row. The code must
		// parse as an integer, or Integer.valueOf throws.
		DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.valueOf(convenio), st);
		
		for (Registro registro : listaExames) {
			
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(Integer.valueOf(filial));
			exameRequisicaoVO.setFilial(filialVO);
			
			ExameVO exame = new ExameVO();
			exame.setCodigo(registro.getString("codigoexame"));
			
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(registro.getInt("codigomaterial"));
			
			exameRequisicaoVO.setExame(exame);
			exameRequisicaoVO.setMaterial(material);
			
			// Material data is read first because getDadosExame takes it as input.
			// calculaPrecoExame then runs with the exam's method code, which must be numeric,
			// before the prices are read from dadosExame below.
			DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, material.getCodigo(), st);
			DadosExames dadosExame = ExameUtil.getDadosExame(filial, exame.getCodigo(), dadosMaterial, Conexao.getStatement());
			
			ExameUtil.calculaPrecoExame(filial, dadosExame, dadosMaterial, dadosConvenio, false, true, false, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())), st);
			
			// The BigDecimal prices are converted to double for the VO. The material value is the
			// sum over the materials the exam uses.
			exameRequisicaoVO.setValorCh(dadosConvenio.getCH().doubleValue());
			exameRequisicaoVO.setValorExame(dadosExame.getValor().doubleValue());
			exameRequisicaoVO.setValorChExame(dadosExame.getValorCH().doubleValue());
			exameRequisicaoVO.setValorMaterial(getValorMaterial(dadosExame.getMatUtilizado()));
			
			// The request, collection and material dates are the moment of import; only the
			// expected delivery date comes from Salux.
			exameRequisicaoVO.setData(new Date());
			exameRequisicaoVO.setDataColetar(new Date());
			exameRequisicaoVO.setDataEntregaPrevista(solicitacaoExameItem.getDataPrevisao().getTime());
			exameRequisicaoVO.setDataMaterial(new Date());
			exameRequisicaoVO.setPercentualBalcao(dadosConvenio.getPercentualBalcao());
			
			exameRequisicaoVO.setAutorizar(false);
			exameRequisicaoVO.setNaoFaturar(false);
			exameRequisicaoVO.setDeveGuia(false);
			exameRequisicaoVO.setAvisarEntrega(false);
			exameRequisicaoVO.setUrgente(false);
			exameRequisicaoVO.setCodigoApoiado("");
			exameRequisicaoVO.setVolumeDiurese(BigDecimal.ZERO.doubleValue());
			
			// These four fields link the row back to the Salux item. The sequence, padded by
			// padronizarSequencialExame and appended to the request id, is how laudos and
			// collection events address a single exam.
			exameRequisicaoVO.setSequencialSalux(solicitacaoExameItem.getSequencia().toString());
			exameRequisicaoVO.setIdExameSalux(solicitacaoExameItem.getID());
			exameRequisicaoVO.setIdMaterialSalux(solicitacaoExameItem.getIdMaterialColeta().toString());
			exameRequisicaoVO.setIdProcedimentoSalux(solicitacaoExameItem.getIdProcedimento().toString());
			
			MetodologiaVO metodo = new MetodologiaVO();
			metodo.setCodigo(Integer.valueOf(dadosExame.getCodMetodo()));
			metodo.setDescricao(dadosExame.getDescricao());
			exameRequisicaoVO.setMetodologia(metodo);
		}
		
		return exameRequisicaoVO;
	}
	
	/**
	 * Adds up the value of every used material with BigDecimal and converts to double once at the
	 * end, so an empty list gives 0.0. Example: values 2.50 and 1.25 give 3.75. Each element must
	 * be a DadosMaterialUtilizado, or the cast throws.
	 */
	private Double getValorMaterial(ArrayList matUtilizado) {
		BigDecimal valorMaterial = BigDecimal.ZERO;
		
		for (int i = 0; i < matUtilizado.size(); i++) {
			DadosMaterialUtilizado mat = (DadosMaterialUtilizado) matUtilizado.get(i);
			valorMaterial = valorMaterial.add(mat.getValor());
		}
		
		return valorMaterial.doubleValue();
	}
	
	public PacienteVO pacienteCadastrado(String filialPadrao, Long id) throws SQLException {
		return dao.pacienteCadastrado(filialPadrao, id);
	}
	
	public Integer inserirPacienteEvtevex(String filialPadrao, PacienteVO pacienteEvtevex) throws IntegracaoHospitalException, SQLException {
		return dao.inserirPacienteEvtevex(filialPadrao, pacienteEvtevex);
	}
	
	public boolean medicoCadastrado(String filialPadrao, MedicoVO medico) throws SQLException {
		return dao.medicoCadastrado(filialPadrao, medico);
	}
	
	public void inserirMedicoEvtevex(String filialPadrao, MedicoVO medico) throws IntegracaoHospitalException, SQLException {
		dao.inserirMedicoEvtevex(filialPadrao, medico);
	}
	
	/**
	 * Source of the requisition code that construirRequisicao assigns and keeps in
	 * codigoRequisicao.
	 */
	public Integer getCodigoRequisicao(String filialPadrao) throws IntegracaoHospitalException, SQLException {
		return dao.getCodigoRequisicao(filialPadrao);
	}
	
	/**
	 * Asks the DAO for the convenio linked to a Salux plan id, passing the id in a small XML
	 * fragment together with an empty convenio code. For example, plan 15 becomes
	 * <planoSaude><idPlano>15</idPlano></planoSaude>. The statement is opened here and closed
	 * after the lookup, and a null plan id throws at toString().
	 */
	public ConvenioVO buscaConvenios(String filialPadrao, Long idPlanoSaude) throws SQLException, XMLStringBuilderException {
		StringBuilder buf = new StringBuilder();
		
		buf.append("<planoSaude>")
		 .append("<idPlano>");
			 buf.append(idPlanoSaude.toString());
		buf.append("</idPlano>")
		.append("</planoSaude>");
		
		Statement st = Conexao.getStatement();
		ConvenioVO retorno = dao.buscaConvenios(st, filialPadrao, buf.toString(),"");
		Conexao.fecharStatement(st);
		return retorno;
	}
	
	/**
	 * A null requisition is skipped without an error.
	 */
	public void inserirRequisicaoEvtevex(Statement st, RequisicaoVO requisicaoVO) throws IntegracaoHospitalException, SQLException {
		
		if (requisicaoVO != null) {
			dao.insereRequisicao(st, requisicaoVO);
		}
			
	}

	/** Duplica as aspas simples para uso do valor dentro de um literal SQL. */
	private static String escaparAspas(String valor) {
		// Example: d'Oeste becomes d''Oeste, so the quote stays inside the SQL literal.
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Finds an existing city by default filial, name and UF through CidadeService, with quotes
	 * doubled. When several match, one element of the returned set is taken. Any failure is
	 * rethrown with a fixed message about the patient's city in place of the original exception.
	 */
	private CidadeVO buscaCidade(String cidade, String uf) throws Exception {
		CidadeVO cidadeVO = null;

		try {
			Set cidades = new CidadeService().loadVO(" where fil_codigo = " + Variaveis.filialPadrao + " and cid_nome = '" + escaparAspas(cidade) + "' and cid_uf = '" + escaparAspas(uf) + "'");

			// A null city name always yields null, whatever the query returned.
			if(cidade != null)
				cidadeVO = (CidadeVO)(cidades != null && cidades.size() > 0 ? cidades.toArray()[0] : null);

			return cidadeVO;
		} catch (Exception e) { throw new Exception("Não foi possível inserir a cidade do paciente!"); }
	}

	/**
	 * Same lookup for the neighbourhood, by default filial and description only, so equal names in
	 * different cities are not told apart.
	 */
	private BairroVO buscaBairro(String bairro) throws Exception {
		BairroVO bairroVO = null;

		try {
			Set bairros = new BairroService().loadVO(" where fil_codigo = " + Variaveis.filialPadrao + " and bai_descricao = '" + escaparAspas(bairro) + "' ");

			// An empty or null set yields null.
			if (bairros != null)
				bairroVO = (BairroVO)(bairros != null && bairros.size() > 0 ? bairros.toArray()[0] : null);


			return bairroVO;
		} catch (Exception e) { throw new Exception("Não foi possível inserir o bairro do paciente!"); }
	}

	
	/**
	 * Copies each Salux patient field only when it is present, leaving the rest at the VO's
	 * defaults; the Salux id goes into codigoApoiado. Phones, addresses and documents are handed
	 * to the helpers below, and the address helper throws when its city or neighbourhood lookup
	 * fails.
	 */
	public PacienteVO pacienteSaluxToPacienteVO(Paciente paciente) throws Exception {
		PacienteVO pacienteEvtevex = new PacienteVO();
		
			if (paciente.getAltura() != null) { pacienteEvtevex.setAltura(paciente.getAltura().doubleValue()); }
			if (paciente.getID() != null) { pacienteEvtevex.setCodigoApoiado(paciente.getID().toString()); }
			if (!Funcoes.textoVazio(paciente.getNomeCivil())) { pacienteEvtevex.setNome(paciente.getNomeCivil()); }
			if (!Funcoes.textoVazio(paciente.getNomeMae())) { pacienteEvtevex.setNomeMae(paciente.getNomeMae()); }
			if (!Funcoes.textoVazio(paciente.getNomeSocial())) { pacienteEvtevex.setNomeSocial(paciente.getNomeSocial()); }
			if (paciente.getPeso() != null) { pacienteEvtevex.setPeso(paciente.getPeso().doubleValue()); }
			
			if (paciente.getSexo() != null) {
				pacienteEvtevex.setSexo("I");

				if (paciente.getSexo().getValue().equals("Feminino")) {
					pacienteEvtevex.setSexo("F");
			
				} else if (paciente.getSexo().getValue().equals("Masculino")) {
					pacienteEvtevex.setSexo("M");
				}
			}
			
			// Dates arrive as Calendar and are stored as Date.
			if (paciente.getDtNascimento() != null) { pacienteEvtevex.setDataNascimento(paciente.getDtNascimento().getTime()); }
			if (paciente.getFatorRH() != null) { pacienteEvtevex.setFatorRH(paciente.getFatorRH().getValue()); }
			if (paciente.getTipoSanguineo() != null) { pacienteEvtevex.setGrupoSanguineo(paciente.getTipoSanguineo().getValue()); }
			if (paciente.getTelefones() != null) { inserirTelefones(pacienteEvtevex, paciente.getTelefones()); }
			if (paciente.getEnderecos() != null) { inserirEndereco(pacienteEvtevex, paciente.getEnderecos()); }
			if (paciente.getDocumentos() != null) { inserirDocumentos(pacienteEvtevex, paciente.getDocumentos()); }
		return pacienteEvtevex;
	}

	/**
	 * Joins DDD and number with no separator, so DDD 11 and number 55550000 give 1155550000. The
	 * flags are tested in the order celular, principal, FAX. A phone that is both celular and
	 * principal is stored only as celular, later phones overwrite earlier ones of the same kind,
	 * and phones with none of the flags are dropped.
	 */
	private void inserirTelefones(PacienteVO pacienteEvtevex, Telefone[] telefones) {
		String tel;
		for (Telefone telefone : telefones) {
			tel = String.valueOf(telefone.getDDD()) + telefone.getNumero();
			if (telefone.getCelular()) {
				pacienteEvtevex.setCelular(tel);
			} else if (telefone.getPrincipal()) {
				pacienteEvtevex.setFone(tel);
			} else if (telefone.getFAX()) {
				pacienteEvtevex.setFax(tel);
			}
		}
	}

	/**
	 * Each recognised type fills one field, and later documents of the same type overwrite earlier
	 * ones. CPF and CNPJ also set tipoPessoa to F or J, so when both are present the one later in
	 * the array decides it. Other types are ignored.
	 */
	private void inserirDocumentos(PacienteVO pacienteEvtevex, Documento[] documentos) {
		for (Documento documento : documentos) {
			if (documento.getTipo().equals(TpDocumento.RG)) {
				pacienteEvtevex.setRg(documento.getNumero());
			
			} else if (documento.getTipo().equals(TpDocumento.CPF)) {
				pacienteEvtevex.setTipoPessoa("F");
				pacienteEvtevex.setCpf(documento.getNumero());
			
			} else if (documento.getTipo().equals(TpDocumento.CNPJ)) {
				pacienteEvtevex.setTipoPessoa("J");
				pacienteEvtevex.setCNPJ(documento.getNumero());
			
			} else if (documento.getTipo().equals(TpDocumento.IE)) {
				pacienteEvtevex.setIe(documento.getNumero());
			
			} else if (documento.getTipo().equals(TpDocumento.ANS)) {
				pacienteEvtevex.setCartaoSus(documento.getNumero());
			}
		}
	}

	/**
	 * Only addresses flagged principal are copied. If several are flagged, the last one wins.
	 * Neighbourhood and city are looked up in Evtevex by name, not inserted.
	 */
	private void inserirEndereco(PacienteVO pacienteEvtevex, Endereco[] enderecos) throws Exception {
		for (Endereco endereco : enderecos) {
			if (endereco.getPrincipal()) {
				pacienteEvtevex.setEndereco(endereco.getLogradouro());
				pacienteEvtevex.setBairro(buscaBairro(endereco.getBairro()));
				// Numero and CEP go through toString(), so a principal address lacking either one
				// throws.
				pacienteEvtevex.setNumeroEndereco(endereco.getNumero().toString());
				pacienteEvtevex.setCidade(buscaCidade(endereco.getCidade(), endereco.getUF()));
				pacienteEvtevex.setCep(endereco.getCEP().toString());
			}
		}
	}
	
	/**
	 * The filial passed to the DAO is taken from requisicaoVO.
	 */
	public void inserirExameRequisicaoEvtevex(Statement st, String string, RequisicaoVO requisicaoVO, ExameRequisicaoVO exameRequisicao, Integer ordem) throws Exception {
		dao.inserirExameRequisicaoEvtevex(st, requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO, exameRequisicao, ordem);
	}
	
	/**
	 * Queues a result for sending. It builds the operation XML, inserts a log row through the DAO,
	 * then updates that row with the XML and pending status on a temporary-connection statement.
	 * On success arquivaSQL is called; on failure anulaSQL is called and the error is rethrown as
	 * IntegracaoOperadoraException. The statement is closed either way.
	 */
	public void insereIntegracaoHospitalResultado(String filialPadrao, String tipoOperacao, String reqCodigo, String exaCodigo, String mcoCodigo, String idSolicitacao, String sequencial) throws SQLException, IntegracaoHospitalException, XMLStringBuilderException, IntegracaoOperadoraException {
		String operacao = getOperacaoResultadoExame(filialPadrao, reqCodigo, exaCodigo, mcoCodigo, idSolicitacao, sequencial);
		Integer codigoLog = insereIntegracaoHospital(filialPadrao, tipoOperacao, operacao, reqCodigo, exaCodigo, mcoCodigo, null);
		
		Statement st = ConexaoTemporaria.getStatement();
		
		try {
			dao.atualizarLogHospital(st, filialPadrao, codigoLog.toString(), operacao, STATUS_INTEGRACAO_PENDENTE);
			ConexaoTemporaria.arquivaSQL();
		} catch (Exception e) {
			ConexaoTemporaria.anulaSQL();
			throw new IntegracaoOperadoraException(e, "Falha ao atualizar integração com o hospital", "SaluxDao", null);
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}
	
	/**
	 * Same steps on the caller's statement. This method neither commits nor rolls back; that is
	 * left to the caller.
	 */
	public void insereIntegracaoHospitalResultadoSemCommit(Statement st, String filialPadrao, String tipoOperacao, String reqCodigo, String exaCodigo, String mcoCodigo, String idSolicitacao, String sequencial) throws SQLException, IntegracaoHospitalException, XMLStringBuilderException, IntegracaoOperadoraException  {
		String operacao = getOperacaoResultadoExame(filialPadrao, reqCodigo, exaCodigo, mcoCodigo, idSolicitacao, sequencial);
		Integer codigoLog = insereIntegracaoHospitalSemCommit(st, filialPadrao, tipoOperacao, operacao, reqCodigo, exaCodigo, mcoCodigo, null);
		dao.atualizarLogHospital(st, filialPadrao, codigoLog.toString(), operacao, STATUS_INTEGRACAO_PENDENTE);
	}
	
	public Integer insereIntegracaoHospital(String filialPadrao, String tipoOperacao, String operacao, String reqCodigo, String exaCodigo, String mcoCodigo, String erro) throws SQLException, IntegracaoHospitalException, XMLStringBuilderException, IntegracaoOperadoraException {
		return dao.insereIntegracaoHospital(filialPadrao, tipoOperacao, operacao, reqCodigo, exaCodigo, mcoCodigo, erro);
	}
	
	public Integer insereIntegracaoHospitalSemCommit(Statement st, String filialPadrao, String tipoOperacao, String operacao, String reqCodigo, String exaCodigo, String mcoCodigo, String erro) throws SQLException, IntegracaoHospitalException, XMLStringBuilderException, IntegracaoOperadoraException {
		return dao.insereIntegracaoHospitalSemCommit(st, filialPadrao, tipoOperacao, operacao, reqCodigo, exaCodigo, mcoCodigo, erro);
	}
	
	/**
	 * Stores the given text as the log row's return and sets its situation.
	 */
	public void atualizarLogExportacao(Statement st, String filialPadrao, String retorno, String codigoLog, String situacao) throws SQLException, IntegracaoHospitalException, IntegracaoOperadoraException {
		dao.atualizarLogHospital(st, filialPadrao, codigoLog, retorno, situacao);
	}
	
	/**
	 * Reads an XML string from the log row and runs the id-based import with it.
	 * consultaIntegracaoHospitalPorId looks in that string for planoSaude and idSolicitacao, the
	 * tags that the convenio error log in buscaConvenios writes. The returned requests are
	 * discarded.
	 */
	public void consultarLogIntegracao(Statement st, Long log, Integer filial) throws Exception{
		consultaIntegracaoHospitalPorId(st, dao.consultarLogInteggracao(st, log, filial));
	}
	
	/**
	 * Imports a single request whose plan and id come from an XML string. The endpoint, login and
	 * password come from the convenio's own integration XML, not from integracaoHospitalSalux.
	 * Returns null when the XML holds no plan id. An unknown plan makes buscaConvenios log and
	 * throw, so the convenio null check below is reached only with a convenio.
	 */
	public SolicitacaoExame[] consultaIntegracaoHospitalPorId(Statement st, String xmlRetorno) throws Exception {
		
		ISADTProxy isadt = new ISADTProxy();
		// This object only carries the plan id into buscaConvenios.
		SolicitacaoExame solicitacaoExame = new SolicitacaoExame();
		
		String idPlanoSaude = StringUtil.getValor(xmlRetorno, "planoSaude");
		
		SolicitacaoExame[] solicitacoes = null;
		if(!Funcoes.textoVazio(idPlanoSaude)) {
			// Surrounding whitespace is trimmed before parsing; a non-numeric plan id throws
			// NumberFormatException.
			solicitacaoExame.setIdPlanoSaude(Long.valueOf(idPlanoSaude.trim()));
			
			ConvenioVO convenioVO = buscaConvenios(st, solicitacaoExame);

			if (convenioVO != null) {
				String id = StringUtil.getValor(xmlRetorno, TAG_IDSOLICITACAO);
				String xmlIntegracao = convenioVO.getIntegracaoHospital();
				isadt.setEndpoint(StringUtil.getValor(xmlIntegracao, "webServiceSADT"));

				WsUsuario wsUsuario = new WsUsuario(
					StringUtil.getValor(xmlIntegracao, "login"),
					StringUtil.getValor(xmlIntegracao, "senha")
				);

				// Each returned request goes through the same inserirRequisicao path as the period
				// import.
				solicitacoes = isadt.buscarSolicitacaoExame(wsUsuario, id);

				if (solicitacoes != null) {
					for (SolicitacaoExame sol : solicitacoes) {
						inserirRequisicao(st, wsUsuario, sol);
					}
				}
			}
		}
		return solicitacoes;
		
	}
	
	/**
	 * Imports every request the SADT service returns for the window from getDataInicialConsulta to
	 * now, one at a time on the caller's statement. inserirRequisicao catches most errors itself,
	 * but an exception it does throw ends the loop and propagates, leaving the remaining requests
	 * unprocessed.
	 */
	public SolicitacaoExame[] consultaIntegracaoHospital(Statement st, WsUsuario wsUsuario) throws Exception {
		ISADTProxy isadt = new ISADTProxy(integracaoHospitalSalux.getWebServiceSadt());
		
		Calendar cal = Calendar.getInstance();
		
		Calendar calInicial = getDataInicialConsulta();
		
		SolicitacaoExame[] solicitacoes = isadt.buscarSolicitacaoExamePeriodo(wsUsuario, calInicial, cal);
		
		debug((solicitacoes != null ? solicitacoes.length : 0) + " solicitacoes para processar");
		if (solicitacoes != null) {
			for (SolicitacaoExame solicitacaoExame : solicitacoes) {
				inserirRequisicao(st, wsUsuario, solicitacaoExame);				
			}
			
			debug("concluiu processamento das solicitacoes");
		}
		return solicitacoes;
	}
	
	/**
	 * Returns local midnight ten days before today. clear() zeroes the time fields, and the month
	 * is reduced by one because LocalDate months run from 1 to 12 while Calendar months run from 0
	 * to 11, so LocalDate month 3 is set as 2.
	 */
	public Calendar getDataInicialConsulta() {
		LocalDate dataInicial = LocalDate.now().minus(Period.ofDays(10));
		
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(dataInicial.getYear(), dataInicial.getMonthValue() - 1, dataInicial.getDayOfMonth());
		
		return calendar;
	}
	
	/**
	 * Sends one laudo per log row from the DAO. The laudo is built before the try, so an exception
	 * while reading dates or rendering the PDF ends the loop and propagates. Failures in
	 * registrarLaudo or in handling its return are recorded, and the next row is processed.
	 */
	public void enviarIntegracaoHospital(Statement st, WsUsuario wsUsuario) throws Exception {
		
		ISADTProxy isadt = new ISADTProxy(integracaoHospitalSalux.getWebServiceSadt());
		List<Registro> logs = dao.recuperarLogExportaIntegracaoHospital();
		
		debug("encontrados " + logs.size() + " logs para integracao");
		for (Registro log : logs) {
			
			Laudo laudo = logToLaudo(log);
			Integer retorno = 0;
			
			try {
				retorno = isadt.registrarLaudo(wsUsuario, laudo);
				processarRetornoRegistrarLaudo(st, wsUsuario, retorno, log);
			} catch (Exception e) {
				integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_ENVIAR_LAUDO, e.getMessage(), null, null));
			}
			
			
		}
		
		debug("processo de envio de logs concluido");
	}

	
	/**
	 * Picks the follow-up step from the registrarLaudo return code and the log's operation type. A
	 * positive code on type L asks Salux to move the exam to situation LA, and a positive code on
	 * type A marks the log sent at once. In any other case, including zero or a negative code, the
	 * code is stored on the log with situation R. Exceptions from these steps are recorded, not
	 * thrown.
	 */
	private void processarRetornoRegistrarLaudo(Statement st, WsUsuario wsUsuario, Integer retorno, Registro log) throws Exception {
		
		String operacao = log.getString("eih_operacao");
		String tipoOperacao = log.getString("eih_tipooperacao");
		String idSolicitacao = StringUtil.getValor(operacao, TAG_IDSOLICITACAO, true).trim();
		String sequencial = StringUtil.getValor(operacao, TAG_SEQUENCIAL, true).trim();
		String idProcedimento = StringUtil.getValor(operacao, TAG_IDPROCEDIMENTO, true).trim();
		String codLog = log.getString("eih_codigo");
		String codFilial = StringUtil.getValor(operacao, TAG_FILIAL, true).trim();
		
		try {
			
			if(retorno > 0 && tipoOperacao.equals(RESULTADO_PRIMEIRA_CONFERENCIA)) {
				
				ISADTProxy isadt = new ISADTProxy(integracaoHospitalSalux.getWebServiceSadt());
				// The exam is addressed as request id plus a two-digit sequence, so request 123
				// with sequence 4 is sent as 12304.
				String resposta = isadt.atualizarExameSituacao(wsUsuario, idSolicitacao.concat(padronizarSequencialExame(sequencial)), idProcedimento, SITUACAO_EXAME_SALUX);
				processarRespostaAtualizarExameSituacao(st, resposta, log);
			} else if (retorno > 0 && tipoOperacao.equals(RESULTADO_RETIFICADO)){
				dao.atualizarLogEnviadoComSucesso(st, codFilial, codLog);
			} else {
				dao.atualizarLogHospital(st, codFilial, codLog, String.valueOf(retorno), "R");
			}
			
		} catch (Exception e) {
			integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_ATUALIZAR_SITUACAO_LAUDO, e.getMessage(), null, null));
		}
		
	}
	
	/**
	 * Only a response of exactly -1 counts as refused; it is stored on the log with situation R.
	 * Every other response marks the log sent.
	 */
	private void processarRespostaAtualizarExameSituacao(Statement st, String resposta, Registro log) throws SQLException, IntegracaoOperadoraException {
		
		String operacao = log.getString("eih_operacao");
		String codLog = log.getString("eih_codigo");
		String codFilial = StringUtil.getValor(operacao, TAG_FILIAL, true).trim();
		
		if (resposta.equals("-1")) {
			dao.atualizarLogHospital(st, codFilial, codLog, resposta, "R");
		} else {
			dao.atualizarLogEnviadoComSucesso(st, codFilial, codLog);
		}
		
	}
	
	/**
	 * Rebuilds the exam's keys from the log's operation XML, reads its datadigitacao and
	 * dataliberacao dates, renders the PDF for that single exam and fills a Laudo. Type A,
	 * compared ignoring case here, yields version 02 with situation Retificado and datadigitacao
	 * as the retification date. Any other type yields version 01, LiberadoDefinitivo.
	 */
	private Laudo logToLaudo(Registro log) throws Exception  {
		
		Laudo laudo = new Laudo();
		String operacao = log.getString("eih_operacao");
		
		String codFilial = StringUtil.getValor(operacao, TAG_FILIAL, true).trim();
		String codRequisicao = StringUtil.getValor(operacao, TAG_CODREQ, true).trim();
		String codExame = StringUtil.getValor(operacao, TAG_CODEXA, true).trim();
		String codMaterial = StringUtil.getValor(operacao, TAG_CODMAT, true).trim();
		String idSolicitacao = StringUtil.getValor(operacao, TAG_IDSOLICITACAO, true).trim();
		String sequencial = StringUtil.getValor(operacao, TAG_SEQUENCIAL, true).trim();
		
		Registro datas = dao.recuperarDatasExameRequisicao(codFilial, codRequisicao, codExame, codMaterial);		
		byte[] resultadoPDF = gerarResultadoPDF(codFilial, codRequisicao, codExame, codMaterial);
		
		laudo.setConteudo(resultadoPDF);
		laudo.setFormato(TpFormatoLaudo.PDF);
		
		laudo.setDataDigitacao(dateToCalendar(datas.getDate("datadigitacao")));
		laudo.setDataLiberacao(dateToCalendar(datas.getDate("dataliberacao")));
		laudo.setDataEmissao(dateToCalendar(new Date()));
	
		// The version text becomes the laudo sequence through Integer.valueOf, so 01 is sent as 1
		// and 02 as 2.
		String versao = "01";
		TpSituacaoLaudo situacao = TpSituacaoLaudo.LiberadoDefinitivo;
		if(log.getString("eih_tipooperacao").equalsIgnoreCase(RESULTADO_RETIFICADO)) {
			laudo.setDataRetificacao(dateToCalendar(datas.getDate("datadigitacao")));
			versao = "02";
			situacao = TpSituacaoLaudo.Retificado;
			
		}
		
		// Same id format as the situation update: request id plus padded sequence.
		laudo.setID(idSolicitacao.concat(padronizarSequencialExame(sequencial)));
		laudo.setSequencia(Integer.valueOf(versao));
		laudo.setSituacao(situacao);
		
		return laudo;
	}
	
	/**
	 * Renders only the given exam and material of the requisition and returns the bytes from
	 * getResultadoPdfWeb.
	 */
	private byte[] gerarResultadoPDF(String codFilial, String codRequisicao, String codExame, String codMaterial) throws SQLException {
		
		RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(null, null ,codFilial, codRequisicao, true, true, null, new String[] { codExame }, new String[] { codMaterial }, true, null, true, true, null, false, "", true, false);
		
		return retorno.getResultadoPdfWeb();
	}
	
	/**
	 * Wraps a Date in a Calendar in the default time zone, since the Salux types take Calendar.
	 */
	private Calendar dateToCalendar(Date date) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
	

	
	/**
	 * Only the first patient returned by the cadastro service is used, and inserirPaciente matches
	 * or inserts it in Evtevex. An empty array, or a RemoteException (which is recorded), leaves
	 * the result null, and the requisition is then built with no patient.
	 */
	private PacienteVO buscarPaciente(WsUsuario wsUsuario, SolicitacaoExame solicitacaoExame) {
		ICadastroProxy iCadastro = new ICadastroProxy(integracaoHospitalSalux.getWebService());
		PacienteVO pacienteEvtevex = null;
		
		try {
			Paciente[] pacientes = iCadastro.buscarDadosPaciente(wsUsuario, solicitacaoExame.getIdPaciente());
			
			for(Paciente paciente : pacientes) {
				pacienteEvtevex = inserirPaciente(paciente);
				break;
			}
		} catch (RemoteException e) {
			integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIRPACIENTE, e.getMessage(), null, null));
		}
		return pacienteEvtevex;
	}
	
	/**
	 * Reuses the Evtevex patient already found for this Salux id; otherwise converts the patient
	 * and inserts one. Any exception is recorded and the result is then null, because the variable
	 * is assigned only by a lookup that found nothing or by a completed insert.
	 */
	private PacienteVO inserirPaciente(Paciente paciente)  {
		PacienteVO pacienteEvtevex = null;
		
		try {
			if(paciente == null) {
				return pacienteEvtevex;
			}
			
			pacienteEvtevex = pacienteCadastrado(Variaveis.filialPadrao, paciente.getID());
			
			if(pacienteEvtevex != null) {
				return pacienteEvtevex;
			}
			
			pacienteEvtevex = inserirPacienteEvtevex(paciente);
		} catch (Exception e) {
			integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIRPACIENTE, e.getMessage(), null, null));
		}
		return pacienteEvtevex;
	}
	
	/**
	 * The code returned by the insert becomes the patient's Evtevex code.
	 */
	private PacienteVO inserirPacienteEvtevex(Paciente paciente) throws Exception {
		PacienteVO pacienteEvtevex = pacienteSaluxToPacienteVO(paciente);
		pacienteEvtevex.setCodigo(inserirPacienteEvtevex(Variaveis.filialPadrao, pacienteEvtevex));
		return pacienteEvtevex;
	}
		
	/**
	 * A VO with a null code is treated as no requisition yet for this Salux request, so a new one
	 * is built and inserted; otherwise only the missing exams are added. novaRequisicaoCadastrada
	 * answers true whenever the code was null, even if building failed, so a failed new
	 * requisition never falls into the add-exams path.
	 */
	private void inserirRequisicao(Statement st, WsUsuario wsUsuario, SolicitacaoExame solicitacaoExame) throws Exception {
			RequisicaoVO requisicaoVO = dao.pesquisarRequisicao(st, Variaveis.filialPadrao, solicitacaoExame.getID());
			
			if(!novaRequisicaoCadastrada(st, requisicaoVO, wsUsuario, solicitacaoExame)){
				adicionarExamesNaRequisicao(st, requisicaoVO, solicitacaoExame);				
			}
	}

	/**
	 * Maps each item, logging unmatched ones with adicionarExameLog and recording mapping
	 * exceptions per item. It then appends only the exams the requisition lacks, both to its
	 * in-memory list and to the database. solicitacaoExameErro follows the loop, so a failure
	 * outside the per-item catch writes one exam error log for the last item reached.
	 */
	private void adicionarExamesNaRequisicao(Statement st, RequisicaoVO requisicaoVO, SolicitacaoExame solicitacaoExame) throws Exception {
		debug("atualizando exames nas requisicoes");
		codigoRequisicao = requisicaoVO.getCodigo();
		SolicitacaoExameItem solicitacaoExameErro = new SolicitacaoExameItem();
		try {
			ArrayList<ExameRequisicaoVO> examesSolicitacaoSalux = new ArrayList<ExameRequisicaoVO>();
			for(SolicitacaoExameItem solicitacaoExameItem : solicitacaoExame.getExames()) {
				solicitacaoExameErro = solicitacaoExameItem;
				try {
					ExameRequisicaoVO exameEvtevex = getExames(integracaoHospitalSalux.getCodigoConvenio(), solicitacaoExameItem);
					if(exameEvtevex.getSequencialSalux() != null) {
						examesSolicitacaoSalux.add(exameEvtevex);
					} else {
						adicionarExameLog(st, solicitacaoExameItem, solicitacaoExame.getID());
					}
				} catch (Exception e) {
					HashMap<String, Object> chaves = new HashMap<>();
					chaves.put("Filial", Variaveis.filialPadrao);
					chaves.put("Requisição", codigoRequisicao);
					integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIREXAMEREQUISICAO, e.getMessage(), chaves, null, Variaveis.filialPadrao, null));
				}
			}
			ArrayList<ExameRequisicaoVO> examesParaAdicionarNaRequisicao = getExamesParaAdicionarNaRequisicao(requisicaoVO.getExames(), examesSolicitacaoSalux);
			// The new exams join the in-memory list before the insert below, which numbers them
			// from that list's size.
			examesParaAdicionarNaRequisicao.forEach(exame -> requisicaoVO.getExames().add(exame));
			if (!examesParaAdicionarNaRequisicao.isEmpty()) inserirExameRequisicao(st, requisicaoVO, examesParaAdicionarNaRequisicao);
		} catch (Exception e) {
			adicionarExameLog(st, solicitacaoExameErro, solicitacaoExame.getID());
		}
	}

	/**
	 * Handles the case where no requisition exists yet by building and inserting it with its
	 * exams. Errors anywhere in that chain, including an unknown convenio or an exception while
	 * mapping an exam, are recorded and the requisition is abandoned.
	 */
	private boolean novaRequisicaoCadastrada(Statement st, RequisicaoVO requisicaoVO, WsUsuario wsUsuario, SolicitacaoExame solicitacaoExame) throws Exception {
		boolean cadastrada = false;
		if(requisicaoVO.getCodigo() == null) {
			cadastrada = true;
			try {
				debug("inserindo novas requisicoes");
				// Rebinding the parameter affects only this method; the caller does not reuse its
				// VO after a true result.
				requisicaoVO = construirRequisicao(st, wsUsuario, solicitacaoExame);
				inserirRequisicaoEvtevex(st, requisicaoVO);
				inserirExameRequisicao(st, requisicaoVO);
			} catch (Exception e) {
				HashMap<String, Object> chaves = new HashMap<>();
				chaves.put("Filial", Variaveis.filialPadrao);
				
				integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIRREQUISICAO, e.getMessage(), chaves, null, Variaveis.filialPadrao, null));
			}
		}
		
		return cadastrada;
	}
	
	/**
	 * Starts from a copy of every mapped exam and removes those already on the requisition,
	 * matching on filial, exam and material codes. The removeIf matches on exam and material only,
	 * so all mapped items that share those codes are removed at once. Example: existing [A/1] and
	 * mapped [A/1, B/2] leave [B/2]. An empty existing list returns the full copy.
	 */
	private ArrayList<ExameRequisicaoVO> getExamesParaAdicionarNaRequisicao(ArrayList<ExameRequisicaoVO> examesAdicionados, ArrayList<ExameRequisicaoVO> examesSolicitacaoSalux) {
		ArrayList<ExameRequisicaoVO> examesParaAdicionarNaRequisicao = new ArrayList<ExameRequisicaoVO>();
		examesSolicitacaoSalux.forEach(exameSolSalux -> examesParaAdicionarNaRequisicao.add(exameSolSalux));
		
		if (examesAdicionados.isEmpty()) return examesParaAdicionarNaRequisicao;
		
		for (ExameRequisicaoVO exameSolicitacaoSalux : examesSolicitacaoSalux) {		
			for (ExameRequisicaoVO exameAdicionado : examesAdicionados) {
				
				FilialVO filialAdicionada = exameAdicionado.getFilial();
				FilialVO filialSolicitacaoSalux = exameSolicitacaoSalux.getFilial();
				
				ExameVO exmAdicionado = exameAdicionado.getExame();  
				ExameVO exmSolicitacaoSalux = exameSolicitacaoSalux.getExame(); 
				
				MaterialColetaVO matAdicionado = exameAdicionado.getMaterial();
				MaterialColetaVO matSolicitacaoSalux = exameSolicitacaoSalux.getMaterial();
				
				if(filialAdicionada.getCodigo().equals(filialSolicitacaoSalux.getCodigo()) 
						&& exmAdicionado.getCodigo().equals(exmSolicitacaoSalux.getCodigo())
						&& matAdicionado.getCodigo().equals(matSolicitacaoSalux.getCodigo())) {
					
					examesParaAdicionarNaRequisicao.removeIf(exame -> exame.getExame().getCodigo().equals(exameSolicitacaoSalux.getExame().getCodigo()) && exame.getMaterial().getCodigo().equals(exameSolicitacaoSalux.getMaterial().getCodigo()));
					
				} 
			}		
		}
		return examesParaAdicionarNaRequisicao;
	}

	/**
	 * Order matters here. codigoRequisicao is set first so that error logs written while mapping
	 * exams carry it, and buscaConvenios throws for an unknown plan before the patient,
	 * professional or exams are fetched. Collection and destination come from the convenio;
	 * station, user and filial come from the session values in Variaveis.
	 */
	private RequisicaoVO construirRequisicao(Statement st, WsUsuario wsUsuario, SolicitacaoExame solicitacaoExame) throws Exception {
		RequisicaoVO requisicaoVO = new RequisicaoVO();
		codigoRequisicao = getCodigoRequisicao(Variaveis.filialPadrao);
	
		requisicaoVO.setConvenio(buscaConvenios(st, solicitacaoExame));
		requisicaoVO.setPaciente(buscarPaciente(wsUsuario, solicitacaoExame));
		requisicaoVO.setMedico(buscaMedico(wsUsuario, solicitacaoExame.getIdProfissional()));
		requisicaoVO.setExames(converterSolicitacaoExameSaluxParaExameRequisicaoVO(st, solicitacaoExame));
		// A null urgency counts as not urgent.
		requisicaoVO.setUrgente(solicitacaoExame.getUrgencia() != null && solicitacaoExame.getUrgencia());
		requisicaoVO.setColeta(requisicaoVO.getConvenio().getColeta());
		requisicaoVO.setDestino(requisicaoVO.getConvenio().getDestino());
		requisicaoVO.setIdSolicitacaoSalux(solicitacaoExame.getID());
		
		// The stored integration XML names the Salux protocol and the request id.
		requisicaoVO.setIntegracaoHospital(getXmlIntegracaoHospital(solicitacaoExame.getID()));
		
		EstacaoVO estacao = new EstacaoVO();
		estacao.setCodigo(Integer.valueOf(Variaveis.codigoEstacao));
		estacao.setDescricao(Variaveis.nomeEstacao);
		requisicaoVO.setEstacao(estacao);
		
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		
		requisicaoVO.setUsuario(usuario);
		requisicaoVO.setUsuarioAbertura(usuario);
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
		
		requisicaoVO.setFilial(filial);
		requisicaoVO.setCodigo(codigoRequisicao);

		return requisicaoVO;
	}

	/**
	 * Builds <xmlSalux> with the protocol and request id, then strips every newline and space from
	 * the text, including any inside the values.
	 */
	private String getXmlIntegracaoHospital(String idSolicitacao) throws XMLStringBuilderException {
		XMLStringBuilder xml = new XMLStringBuilder();
		
		xml.abrir(TAG_XML_SALUX);
			xml.abrir(TAG_PROTOCOLO);
				xml.escrever(ProtocoloIntegracaoHospital.SALUX.getNome());
			xml.fechar(TAG_PROTOCOLO);
			
			xml.abrir(TAG_IDSOLICITACAO);
				xml.escrever(idSolicitacao);
			xml.fechar(TAG_IDSOLICITACAO);
		xml.fechar(TAG_XML_SALUX);
		
		return xml.getXML().replaceAll("\n", "").replaceAll(" ", "");
	}

	/**
	 * A null or empty exam list is replaced by a new empty one, so the overload below then runs
	 * with no exams and inserts nothing.
	 */
	private void inserirExameRequisicao(Statement st, RequisicaoVO requisicaoVO) throws Exception {
		
		if (requisicaoVO.getExames() == null || requisicaoVO.getExames().isEmpty())
			requisicaoVO.setExames(new ArrayList<ExameRequisicaoVO>());
		inserirExameRequisicao(st, requisicaoVO, requisicaoVO.getExames());
	}

	/**
	 * Inserts each exam on the caller's statement, then creates its log row of type M and updates
	 * that row with situation M; both steps use the current xmlErro text. SQL, integration and XML
	 * builder failures are recorded per exam and the loop moves on; other exceptions propagate.
	 */
	private void inserirExameRequisicao(Statement st, RequisicaoVO requisicaoVO, List<ExameRequisicaoVO> exames) throws Exception {
		
		// Numbering starts at the current size of the requisition's exam list and rises by one
		// after each successful exam insert, so an exam whose own insert fails takes no number.
		Integer ordem = requisicaoVO.getExames().isEmpty() ? 0 : requisicaoVO.getExames().size();
		for (ExameRequisicaoVO exameRequisicao : exames) {
			try {
				inserirExameRequisicaoEvtevex(st, requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO, exameRequisicao, ordem);
				ordem++;
				Integer codigoLog = insereIntegracaoHospitalSemCommit(st, Variaveis.filialPadrao, TIPO_OPERACAO_SALUX_COLETA_EXAME, STATUS_INTEGRACAO_ERRO, requisicaoVO.getCodigo().toString(), exameRequisicao.getExame().getCodigo(), exameRequisicao.getMaterial().getCodigo().toString(), xmlErro.toString());
				atualizarLogExportacao(st, Variaveis.filialPadrao, xmlErro.toString(), codigoLog.toString(), "M");
			} catch (SQLException | IntegracaoHospitalException | XMLStringBuilderException e) {
				HashMap<String, Object> chaves = new HashMap<>();
				chaves.put("Filial", Variaveis.filialPadrao);
				
				integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIRREQUISICAO, e.getMessage(), chaves, null, Variaveis.filialPadrao, null));
			}
		}
	}

	/**
	 * Never returns null. When the plan has no convenio, it writes an error log row (type M,
	 * situation C) whose XML holds the Salux name, request id, plan id and message. It keeps that
	 * XML in xmlErro, records an error when integracaoHospitalSalux is set, and throws. The log
	 * row is written on the caller's statement with no commit here.
	 */
	private ConvenioVO buscaConvenios(Statement st, SolicitacaoExame solicitacaoExame) throws Exception {
		ConvenioVO convenioVO = buscaConvenios(Variaveis.filialPadrao, solicitacaoExame.getIdPlanoSaude());
		if (convenioVO == null) {
			xmlErro = new XMLStringBuilder();
			xmlErro.abrir(TAG_INTEGRACAOHOSPITAL);
				xmlErro.abrir(TAG_NOMEINTEGRACAOHOSPITAL);
					xmlErro.escrever("Salux");
				xmlErro.fechar(TAG_NOMEINTEGRACAOHOSPITAL);
				
				xmlErro.abrir(TAG_IDSOLICITACAO);
					xmlErro.escrever(solicitacaoExame.getID());
				xmlErro.fechar(TAG_IDSOLICITACAO);
				
				xmlErro.abrir("planoSaude");
					xmlErro.escrever(solicitacaoExame.getIdPlanoSaude().toString());
				xmlErro.fechar("planoSaude");
				
				xmlErro.abrir(TAG_RETORNO);
					xmlErro.escrever("O idPlanoSaude solicitado pelo Hospital, não possui um Convênio correspondente configurado no Evtevex.");
				xmlErro.fechar(TAG_RETORNO);
			xmlErro.fechar(TAG_INTEGRACAOHOSPITAL);

			Integer codigoLog = insereIntegracaoHospitalSemCommit(st, Variaveis.filialPadrao, "M", "E", "", "", "", xmlErro.toString());
			atualizarLogExportacao(st, Variaveis.filialPadrao, xmlErro.toString(), codigoLog.toString(), SITUACAO_ERROCONVENIO);
			
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("Filial", Variaveis.filialPadrao);
			chaves.put("Codigo Log", codigoLog);
			
			if(integracaoHospitalSalux != null) {
				integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIRREQUISICAO, "O idPlanoSaude solicitado pelo Hospital, não possui um Convênio correspondente configurado no Evtevex.", chaves, null, Variaveis.filialPadrao, Long.valueOf(codigoLog)));	
			}
			// The thrown message appends the plan id directly after the fixed text.
			throw new Exception("O idPlanoSaude solicitado pelo Hospital, não possui um Convênio correspondente configurado no Evtevex." + solicitacaoExame.getIdPlanoSaude().toString());
			
		}
		return convenioVO;
	}
	
	
	/**
	 * Unlike adicionarExamesNaRequisicao, an exception from getExames is not caught per item here.
	 * It rises to novaRequisicaoCadastrada, which records it and drops the whole new requisition.
	 * Unmatched items are logged and left out, so the list can be shorter than the request.
	 */
	private ArrayList<ExameRequisicaoVO> converterSolicitacaoExameSaluxParaExameRequisicaoVO(Statement st, SolicitacaoExame solicitacaoExame) throws Exception {
		ArrayList<ExameRequisicaoVO> listaExames = new ArrayList<ExameRequisicaoVO>();
		for(SolicitacaoExameItem solicitacaoExameItem : solicitacaoExame.getExames()) {
			ExameRequisicaoVO exameEvtevex = getExames(integracaoHospitalSalux.getCodigoConvenio(), solicitacaoExameItem);
			if(exameEvtevex.getSequencialSalux() != null) {
				listaExames.add(exameEvtevex);
			} else {
				adicionarExameLog(st, solicitacaoExameItem, solicitacaoExame.getID());
			}
		}
		return listaExames;
	}
	
	/**
	 * Método para adicionar um exame à lista de logs da integração
	 * @param st Conexão com o banco de dados
	 * @param solicitacaoExameItem Item da solicitação recebida do hospital que gerou o erro
	 * @param idSolicitacao Id da solicitação recebida
	 */
	private void adicionarExameLog(Statement st, SolicitacaoExameItem solicitacaoExameItem, String idSolicitacao) throws Exception  {
		xmlErro = new XMLStringBuilder();
		xmlErro.abrir(TAG_INTEGRACAOHOSPITAL);
			xmlErro.abrir(TAG_NOMEINTEGRACAOHOSPITAL);
				xmlErro.escrever("Salux");
			xmlErro.fechar(TAG_NOMEINTEGRACAOHOSPITAL);
			
			xmlErro.abrir(TAG_IDSOLICITACAO);
				xmlErro.escrever(idSolicitacao);
			xmlErro.fechar(TAG_IDSOLICITACAO);
			
			xmlErro.abrir(TAG_FILIAL);
				xmlErro.escrever(Variaveis.filialPadrao);
			xmlErro.fechar(TAG_FILIAL);
			
			xmlErro.abrir(TAG_CODREQ);
				// toString() needs codigoRequisicao to be set; both import paths assign it before
				// mapping items.
				xmlErro.escrever(codigoRequisicao.toString());
			xmlErro.fechar(TAG_CODREQ);
			
			// Both idExame and idProcedimento carry the Salux procedure id.
			xmlErro.abrir("Exame");
				xmlErro.abrir("idExame");
					xmlErro.escrever(solicitacaoExameItem.getIdProcedimento().toString());
				xmlErro.fechar("idExame");
				
				xmlErro.abrir("idMaterial");
					xmlErro.escrever(solicitacaoExameItem.getIdMaterialColeta().toString());
				xmlErro.fechar("idMaterial");
				
				xmlErro.abrir(TAG_SEQUENCIAL);
					xmlErro.escrever(solicitacaoExameItem.getSequencia().toString());
				xmlErro.fechar(TAG_SEQUENCIAL);
				
				xmlErro.abrir(TAG_IDPROCEDIMENTO);
					xmlErro.escrever(solicitacaoExameItem.getIdProcedimento().toString());
				xmlErro.fechar(TAG_IDPROCEDIMENTO);
			xmlErro.fechar("Exame");
			
			xmlErro.abrir(TAG_RETORNO);
				xmlErro.escrever("O idExame/idMaterial solicitado pelo Hospital, não possui exame correspondente configurado no Evtevex.");
			xmlErro.fechar(TAG_RETORNO);
		xmlErro.fechar(TAG_INTEGRACAOHOSPITAL);
		
		// The row gets type M, operation E and empty requisition, exam and material codes. The XML
		// is its error text and, through atualizarLogExportacao, also its return value, with
		// situation E.
		Integer codigoLog = insereIntegracaoHospitalSemCommit(st, Variaveis.filialPadrao, "M", "E", "", "", "", xmlErro.toString());
		atualizarLogExportacao(st, Variaveis.filialPadrao, xmlErro.toString(), codigoLog.toString(), SITUACAO_ERROEXAME);
		
		HashMap<String, Object> chaves = new HashMap<>();
		chaves.put("Filial", Variaveis.filialPadrao);
		chaves.put("Requisição", codigoRequisicao);
		chaves.put("Codigo Log", codigoLog);
		
		// The recorded message is the whole error XML, with the log code among the keys.
		integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIREXAMEREQUISICAO, xmlErro.toString(), chaves, null, Variaveis.filialPadrao, Long.valueOf(codigoLog)));
	}
	
	/**
	 * Only the first professional is used, and it is inserted in Evtevex when not yet registered.
	 * With no professionals, or on RemoteException or SQLException, the result is null.
	 */
	private MedicoVO buscaMedico(WsUsuario wsUsario, Long idProfissional) throws IntegracaoHospitalException {
		ICadastroProxy iCadastro = new ICadastroProxy(integracaoHospitalSalux.getWebService());
		MedicoVO medico = null;
		try {
			Profissional[] profissionais = iCadastro.buscarDadosProfissional(wsUsario, idProfissional);
			
			for(Profissional profissional : profissionais) {
				medico = inserirProfissional(profissional);

				if (!medicoCadastrado(Variaveis.filialPadrao, medico))
					inserirMedicoEvtevex(Variaveis.filialPadrao, medico);
				
				break;
			}
		} catch (RemoteException | SQLException e) {
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("Filial", Variaveis.filialPadrao);
			chaves.put("Requisição", codigoRequisicao);
			integracaoHospitalSalux.erros.errosProcesso.add(integracaoHospitalSalux.montaExcecao(null, PROCESSO_INSERIRPROFISSIONAL, e.getMessage(), null, null));
		}
		return medico;
	}

	/**
	 * Builds a MedicoVO from the name and from the class-council document's issuer, number and UF,
	 * writing nothing to the database. With several such documents the last one wins; with none,
	 * those fields stay unset.
	 */
	private MedicoVO inserirProfissional(Profissional profissional) {
		MedicoVO medico = new MedicoVO();
		medico.setNome(profissional.getNome());
		
		for (Documento documento : profissional.getDocumentos()) {
			if (documento.getTipo().equals(TpDocumento.ConselhoClasse)){
				medico.setConselho(documento.getEmissor());
				medico.setCrm(documento.getNumero());
				medico.setUf(documento.getUF());
			}
		}
		return medico;
	}

	/**
	 * Reports the start of collection for one exam to the SADT endpoint configured on the given
	 * convenio, using that convenio's login and password. Returns false when the code is empty, no
	 * convenio is found or the call fails. Unlike registrarColetaFim and registrarRecoleta, a
	 * failed call is swallowed here.
	 */
	public boolean registrarColeta(String codigoConvenio, final String codRequisicao, String idSolicitacao, String sequencialExame) throws Exception {
		boolean coleta = false;
		ISADTProxy isadt = new ISADTProxy();
		
		if (!Funcoes.textoVazio(codigoConvenio)) {
		
			Statement st = Conexao.getStatement();
			
			ConvenioVO convenioVO = dao.buscaConvenios(st, Variaveis.filialPadrao, "", codigoConvenio);
			
			if (convenioVO != null) {
				String xmlIntegracao = convenioVO.getIntegracaoHospital();
				isadt.setEndpoint(StringUtil.getValor(xmlIntegracao, "webServiceSADT"));
				
				WsUsuario wsUsuario = new WsUsuario(
					StringUtil.getValor(xmlIntegracao, "login"),
					StringUtil.getValor(xmlIntegracao, "senha")
				);
				
				try {
					// Same exam id format as laudos: request id plus a two-digit sequence.
					isadt.registrarColetaInicio(wsUsuario, idSolicitacao.concat(padronizarSequencialExame(sequencialExame)));
					coleta = true;
				} catch (Exception e) {
					coleta = false;
				}
			}
			DBUtil.fecharStatement(st);
		}
		return coleta;
	}

	/**
	 * Reports the end of collection in the same way as registrarColeta, but a failed call is
	 * rethrown with a prefixed message. False comes back only for an empty code or an unknown
	 * convenio.
	 */
	public boolean registrarColetaFim(String codigoConvenio, String codRequisicao, String idSolicitacao, String sequencialExame) throws Exception {
		boolean coleta = false;
		ISADTProxy isadt = new ISADTProxy();
				
		if (!Funcoes.textoVazio(codigoConvenio)) {
			Statement st = Conexao.getStatement();
			
			ConvenioVO convenioVO = dao.buscaConvenios(st, Variaveis.filialPadrao, "", codigoConvenio);
			if (convenioVO != null) {
				String xmlIntegracao = convenioVO.getIntegracaoHospital();
				isadt.setEndpoint(StringUtil.getValor(xmlIntegracao, "webServiceSADT"));
				WsUsuario wsUsuario = new WsUsuario(
					StringUtil.getValor(xmlIntegracao, "login"),
					StringUtil.getValor(xmlIntegracao, "senha")
				);
				
				try {
					isadt.registrarColetaFim(wsUsuario, idSolicitacao.concat(padronizarSequencialExame(sequencialExame)));
					coleta = true;
				} catch (Exception e) {
					throw new Exception("Falha ao enviar o término da coleta - ".concat(e.getMessage()));
				}
			}
			Conexao.fecharStatement(st);
		}
		return coleta;
	}

	/**
	 * Reports a recollection the same way. A failed call is rethrown with a prefixed message, and
	 * false means an empty code or an unknown convenio.
	 */
	public boolean registrarRecoleta(String codigoConvenio, String codRequisicao, String idSolicitacao, String sequencialExame) throws Exception {
		boolean reColeta = false;
		ISADTProxy isadt = new ISADTProxy();
			
		if (!Funcoes.textoVazio(codigoConvenio)) {
			
			Statement st = Conexao.getStatement();
			
			ConvenioVO convenioVO = dao.buscaConvenios(st, Variaveis.filialPadrao, "", codigoConvenio);
			if (convenioVO != null) {
				String xmlIntegracao = convenioVO.getIntegracaoHospital();
				isadt.setEndpoint(StringUtil.getValor(xmlIntegracao, "webServiceSADT"));
				
				WsUsuario wsUsuario = new WsUsuario(
					StringUtil.getValor(xmlIntegracao, "login"),
					StringUtil.getValor(xmlIntegracao, "senha")
				);
				
				try  {
					isadt.registrarReColeta(wsUsuario, idSolicitacao.concat(padronizarSequencialExame(sequencialExame)));
					reColeta = true;
				} catch (Exception e) {
					throw new Exception("Falha ao enviar recoleta - ".concat(e.getMessage()));
				}
			}
			Conexao.fecharStatement(st);
		}
		return reColeta;
	}
	
	/**
	 * Treats a convenio as Salux-integrated when its integration XML contains the exact uppercase
	 * text SALUX. An empty code skips the lookup and tests a fresh ConvenioVO instead, and a null
	 * result from the lookup gives false.
	 */
	public boolean convenioIntegradoSalux(Statement st, String codigoFilial, String codigoConvenio) throws SQLException {
		ConvenioVO convenioVO = new ConvenioVO();
		if(!Funcoes.textoVazio(codigoConvenio)) {
			convenioVO = dao.buscaConvenios(st, codigoFilial, "", codigoConvenio);
		}
		
		return (convenioVO != null && convenioVO.getIntegracaoHospital() != null && convenioVO.getIntegracaoHospital().contains("SALUX"));
	}
	
	/**
	 * An exam counts as rectified when the DAO finds a non-empty hash stored for it.
	 */
	public boolean resultadoRetificado(Statement st, final String codigoFilial, final String codigoRequisicao, final String codigoExame, final String codigomaterialColetado) {
		return !Funcoes.textoVazio(dao.getHashFromExameRequisicaoHash(st, codigoFilial, codigoRequisicao, codigoExame, codigomaterialColetado));
	}
	
	/**
	 * Builds the operation XML that logToLaudo and processarRetornoRegistrarLaudo later parse. It
	 * holds the protocol name, filial, requisition, exam and material codes, Salux request id,
	 * sequence, and the procedure id looked up from the exam configuration. As in
	 * getXmlIntegracaoHospital, every newline and space is stripped from the result.
	 */
	private String getOperacaoResultadoExame(String codFilial, String codRequisicao, String codExame, String codMaterial, String idSolicitacao, String sequencial) throws XMLStringBuilderException {
		
		XMLStringBuilder operacao = new XMLStringBuilder();
		
		operacao.abrir(TAG_INTEGRACAOHOSPITAL);
			operacao.abrir(TAG_NOMEINTEGRACAOHOSPITAL);
				operacao.escrever(ProtocoloIntegracaoHospital.SALUX.getNome());
			operacao.fechar(TAG_NOMEINTEGRACAOHOSPITAL);
			
			operacao.abrir(TAG_FILIAL);
				operacao.escrever(codFilial);
			operacao.fechar(TAG_FILIAL);
			
			operacao.abrir(TAG_CODREQ);
				operacao.escrever(codRequisicao);
			operacao.fechar(TAG_CODREQ);
			
			operacao.abrir(TAG_CODEXA);
				operacao.escrever(codExame);
			operacao.fechar(TAG_CODEXA);

			operacao.abrir(TAG_CODMAT);
				operacao.escrever(codMaterial);
			operacao.fechar(TAG_CODMAT);
			
			operacao.abrir(TAG_IDSOLICITACAO);
				operacao.escrever(idSolicitacao);
			operacao.fechar(TAG_IDSOLICITACAO);
			
			operacao.abrir(TAG_SEQUENCIAL);
				operacao.escrever(sequencial);
			operacao.fechar(TAG_SEQUENCIAL);
			
			operacao.abrir(TAG_IDPROCEDIMENTO);
				operacao.escrever(getIdProcedimentoSalux(codFilial, codExame, codMaterial));
			operacao.fechar(TAG_IDPROCEDIMENTO);

		operacao.fechar(TAG_INTEGRACAOHOSPITAL);

		return operacao.getXML().replaceAll("\n", "").replaceAll(" ", "");
	}
	
	public String getIdProcedimentoSalux(String codFilial, String codExame, String codMaterial) {
		return dao.getIdProcedimento(codFilial, codExame, codMaterial);
	}
	
	public String getIdSolicitacaoSalux(String codFilial, String codRequisicao) {
		return dao.getIdSolicitacao(codFilial, codRequisicao); 
	}
	
	public Integer getSequencialExame(String codFilial, String codRequisicao, String codExame, String codMaterial) {
		return dao.getSequencialExame(codFilial, codRequisicao, codExame, codMaterial);
	}
	
	
	/**
	 * Does nothing unless the caller reports that collections were started.
	 */
	public void atualizarDataInicioColeta(boolean coletasIniciadas, String codRequisicao, String idSolicitacao) throws SQLException {
		if(coletasIniciadas) {
			dao.atualizarDataInicioColeta(Variaveis.filialPadrao, codRequisicao, idSolicitacao);
		}
	}

	public boolean exameTemRecoleta(String codFilial, String codRequisicao, String codExame, String codMaterial) throws SQLException {
		return dao.exameTemRecoleta(codFilial, codRequisicao, codExame, codMaterial);
	}
	
	/**
	 * Left-pads a one-character sequence with a zero: 4 becomes 04 and 12 stays 12. Longer values
	 * are kept as they are, so 123 stays 123.
	 */
	private String padronizarSequencialExame(String sequencialExame) {
		return sequencialExame.length() < 2 ? "0".concat(sequencialExame) : sequencialExame;
	}
	
	/**
	 * Prints only when the debug file existed at the time this instance was created.
	 */
	private void debug(String mensagem) {
		if(DEBUG) System.out.println("Debug: " + mensagem);
	}
	
}
