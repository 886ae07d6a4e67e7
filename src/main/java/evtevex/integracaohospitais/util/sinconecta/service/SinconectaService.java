/*
 * Imports hospital prescriptions from the Sinconecta service into Evtevex requisitions, and sends
 * finished exam reports back to it. Inbound, consultarIntegracaoHospital fetches JSON through
 * SinconectaComunicacao and converts it to DTOs. It validates each prescription and then either
 * builds a new requisition, with its patient, doctor and priced exams, or reconciles the exam list
 * of the requisition that already carries that prescription number. All persistence goes through
 * SinconectaDao. Outbound, enviarIntegracaoHospital turns each pending export log into a PDF
 * report and marks the log by the send result. Callers must run limparErros and
 * converterXmlParaIntegracaoSinconectaDto first, since the error list and integracaoDto are shared
 * by every step.
 */
package evtevex.integracaohospitais.util.sinconecta.service;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.DadosMaterialUtilizado;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.sinconecta.ConfiguradorExamesSinconecta;
import evtevex.integracaohospitais.util.sinconecta.dao.SinconectaDao;
import evtevex.integracaohospitais.util.sinconecta.dto.ExameSinconectaDto;
import evtevex.integracaohospitais.util.sinconecta.dto.IntegracaoSinconectaDto;
import evtevex.integracaohospitais.util.sinconecta.dto.PrescricaoSinconectaDto;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.mensagens.NovaMensagem;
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
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinconectaService {

    /**
     * Connection and notification settings built by converterXmlParaIntegracaoSinconectaDto and
     * also handed to comunicacao. The report sender and the add/remove notification paths read it,
     * so it must be built before they run.
     */
    private IntegracaoSinconectaDto integracaoDto;
    /**
     * Performs the remote calls: the prescription query and the report upload.
     */
    private final SinconectaComunicacao comunicacao;
    /**
     * Every database read and write in this class goes through this object; tests can pass their
     * own through the two-argument constructor.
     */
    private final SinconectaDao dao;
    /**
     * Collects failures instead of throwing them, so one bad prescription, exam or log does not
     * stop the batch. It is assigned only by limparErros, and callers read it afterwards through
     * getErros.
     */
    private DadosErrosIntegracaoHospital erros;
    /**
     * Process names passed to montaExcecao, which upper-cases them as the first part of each error
     * text.
     */
    public static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
    public static final String PROCESSO_CONSULTAR_INTEGRACAO_HOSPITAL = "consultando integração hospital";
    public static final String PROCESSO_INSERIRPACIENTE = "inserindo paciente";
    public static final String PROCESSO_INSERIRREQUISICAO = "inserindo requisição";
    public static final String PROCESSO_INSERIREXAMEREQUISICAO = "inserindo Exame";
    private static final String PROCESSO_ENVIAR_LAUDO = "enviando laudo";
    private static final String PROCESSO_ATUALIZAR_SITUACAO_LAUDO = "atualizando situacao laudo";
    public static final String PROCESSO_ENVIAR_INTEGRACAO_HOSPITAL = "enviar integração hospital";
    /**
     * Tag names for the XML stored on a requisition by getXmlIntegracaoHospital and for the log
     * XML built by the construirRetorno methods.
     */
    public static final String TAG_XML_SINCONECTA = "xmlSinconecta";
    public static final String TAG_PROTOCOLO = "protocolo";
    public static final String TAG_NUMERO_PRESCRICAO = "numeroPrescricao";
    public static final String TAG_NR_PRESCRICAO = "nr_prescricao";
    public static final String TAG_ID_EXAME = "id_exame";
    public static final String TAG_ID_MATERIAL = "material";
    public static final String TAG_NR_EXAME = "nr_exame";
    public static final String TAG_COD_ANS_SUS = "cod_ans_sus";
    public static final String TAG_DS_EXAME = "ds_exame";
    public static final String TAG_RETORNO = "retorno";
    public static final String TAG_SEQUENCIAL = "sequencial";
    public static final String TAG_NOMEINTEGRACAOHOSPITAL = "NomeIntegracaoHospital";
    private static final String TAG_IDSOLICITACAO = "idSolicitacao";
    private static final String TAG_IDPROCEDIMENTO = "idProcedimento";
    public static final String LOG_SITUACAO_SOLICITACAO = "Solicitação";
    public static final String LOG_SITUACAO_EXAME = "Exame";
    private static final String MENSAGEM_LOG_SITUACAO = "Ocorreu um erro ao gravar a Solicitação com Número de Prescrição %s. %s.";
    /**
     * Fixed text placed in the retorno element of every exam log built by construirRetornoExame.
     */
    private static final String MENSAGEM_LOG_EXAME = "O ID do Exame solicitado pelo Hospital, não possui exame correspondente configurado no Evtevex.";

    /**
     * Checked once per instance, when it is created: debug output is on only if debug.evtevex exists
     * in the user's home.
     */
    private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    // para log
    private static final Logger LOGGER = Logger.getLogger(SinconectaService.class.getName());
    /**
     * Keys read from the eih_operacao text of an export log in logToLaudo and
     * enviarIntegracaoHospital; TAG_FILIAL and TAG_CODREQ are also written into exam logs.
     */
    private static final String TAG_FILIAL = "filial";
    private static final String TAG_CODREQ = "codReq";
    private static final String TAG_CODEXA = "codExa";
    private static final String TAG_CODMAT = "codMat";
    public static final String RESULTADO_RETIFICADO = "A";
    public static final String SITUACAO_EXAME = "I";
    public static final String RESULTADO_PRIMEIRA_CONFERENCIA = "I";
    /**
     * dt_prescricao must match this pattern (day/month/year with 24-hour seconds). Otherwise
     * SimpleDateFormat.parse throws a ParseException in construirRequisicao or getExameEvtevex,
     * and the exception leaves consultarIntegracaoHospital.
     */
    private static final String F_DATA_PRESCRICAO = "dd/MM/yyyy HH:mm:ss";
    private static final String F_DATA_NASCIMENTO = "dd/MM/yyyy";
    /**
     * Labels returned by converterPrescricaoSinconectaDtoParaTipoAtendimento and stored as the
     * requisition's clinical data.
     */
    private static final String INTERNACAO = "INTERNACAO";
    private static final String PRONTO_ATENDIMENTO = "PRONTO ATENDIMENTO";
    private static final String EXAMES = "EXAMES";
    private static final String CONSULTA_AMBULATORIAL = "CONSULTA AMBULATORIAL";

    /**
     * Reset to 0 at the start of each query run; construirRequisicao overwrites it with the code
     * reserved for the requisition being built.
     */
    private Integer codigoRequisicao;
    /**
     * Integration configuration text; configuracaoValida and
     * converterXmlParaIntegracaoSinconectaDto read values from it by tag name. Only the
     * two-argument constructor sets it.
     */
    private String xml;
    /**
     * File handler attached to LOGGER by iniciarLog; it stays null if the log file cannot be
     * opened.
     */
    private Handler logHandler;

    /**
     * Sets up no configuration text and no file log, which suits helper calls such as
     * convenioIntegradoSinconecta or the guide and authorization lookups.
     */
    public SinconectaService() {
        this.dao = new SinconectaDao();
        this.comunicacao = new SinconectaComunicacao();
    }

    /**
     * Besides storing the configuration, this constructor attaches the file log, so failures
     * written by escreverLogRequisicao and escreverLogExame also reach sinconecta.log.
     */
    public SinconectaService(String xml, SinconectaDao dao) {
        this.comunicacao = new SinconectaComunicacao();
        this.dao = dao;
        this.xml = xml;
        iniciarLog();
    }

    /**
     * With an empty insurer code the lookup is skipped and the answer rests on a fresh ConvenioVO.
     * Otherwise the insurer is integrated when its integration text contains "Sinconecta"
     * anywhere, compared case-sensitively.
     */
    public boolean convenioIntegradoSinconecta(Statement st, String codigoFilial, String codigoConvenio) throws SQLException {
        ConvenioVO convenioVO = new ConvenioVO();
        if (!Funcoes.textoVazio(codigoConvenio)) {
            convenioVO = dao.buscaConvenios(st, codigoFilial, "", codigoConvenio);
        }
        return convenioVO.getIntegracaoHospital() != null && convenioVO.getIntegracaoHospital().contains("Sinconecta");
    }

    /**
     * FileHandler with only a path truncates sinconecta.log in the user's home each time it opens.
     * Any failure is swallowed, so records then reach only the logger's other handlers.
     */
    public void iniciarLog() {
        try {
            logHandler = new FileHandler(System.getProperty("user.home") + System.getProperty("file.separator") + "sinconecta.log");
            logHandler.setLevel(Level.ALL);
            logHandler.setFormatter(new SimpleFormatter() {
                // Only the timestamp (argument 1, as date and time) and the message (argument 3)
                // are printed; the level is passed as argument 2 but the pattern leaves it out.
                private static final String format = "[%1$tF %1$tT] %3$s %n";

                @Override
                public synchronized String format(LogRecord lr) {
                    return String.format(format,
                            new Date(lr.getMillis()),
                            lr.getLevel().getLocalizedName(),
                            lr.getMessage()
                    );
                }
            });
            LOGGER.addHandler(logHandler);
        } catch (Exception e) {
            // Não faz nada e não adiciona o handler
        }
    }

    /**
     * Runs one import pass. Invalid prescriptions are logged and skipped. An exception from
     * building or reconciling a requisition propagates and ends the pass for the prescriptions
     * that follow.
     */
    public void consultarIntegracaoHospital() throws Exception {
        debug("Consultando Prescrições");
        codigoRequisicao = 0;
        JSONArray respostaConsulta = comunicacao.consultarPrescricoes();
        List<PrescricaoSinconectaDto> prescricoes = this.converterRespostaConsultaParaPrescricaoSinconectaDto(respostaConsulta);
        if (!prescricoes.isEmpty()) {
            debug(prescricoes.size() + " prescrições respondidas");
            for (PrescricaoSinconectaDto prescricaoDto : prescricoes) {
                //Valida dados da prescricao
                if (!prescricaoValida(prescricaoDto)) {
                    continue;
                }

                //Cadastra/atualiza requisições
                //Antes de cadastrar/atualizar precisamos verificar se já existe o pedido!
                RequisicaoVO requisicao = this.dao.pesquisarRequisicaoPorNumeroDePrescricao(prescricaoDto.getNumPrescricao());
                // Every Sinconecta prescription is filed under the one insurer configured for the
                // integration, looked up again for each prescription.
                ConvenioVO convenio = this.dao.pesquisarConvenioConfiguradoSinconecta();
                // A requisition with a null code means no requisition holds this prescription
                // number yet, so one is created; otherwise its exams are reconciled with the
                // hospital's current list.
                if (requisicao.getCodigo() == null) {
                    this.cadastrarNovaRequisicao(prescricaoDto, convenio);
                } else {
                    this.compararExamesDeRequisicaoExistente(requisicao, prescricaoDto, convenio.getCodigo());
                }
            }
        }
    }

    /**
     * Collects every reason instead of stopping at the first one. For example, a valid CPF with no
     * sex and no name gives " - Sexo do paciente não informado - Nome do paciente não informado".
     * Any reason marks the prescription invalid and records it in the file log and in erros.
     */
    protected boolean prescricaoValida(PrescricaoSinconectaDto prescricaoDto) {
        StringBuilder invalido = new StringBuilder();
        invalido.append(!ValidaDoc.checkDoc(prescricaoDto.getNumCpf(), 8) ? String.format("CPF %s inválido", prescricaoDto.getNumCpf()) : "");
        invalido.append(Funcoes.textoVazio(prescricaoDto.getSexo()) ? " - Sexo do paciente não informado" : "");
        invalido.append(Funcoes.textoVazio(prescricaoDto.getNomePaciente()) ? " - Nome do paciente não informado" : "");
        if (invalido.length() > 0) {
            debug("prescricao invalida: " + invalido.toString());
            this.escreverLogRequisicao(prescricaoDto, invalido.toString());
        }
        return invalido.length() == 0;
    }

    /**
     * Missing or JSON-null fields become "" or 0, so later steps test for empty text rather than
     * null. An empty or null response gives an empty list.
     */
    protected List<PrescricaoSinconectaDto> converterRespostaConsultaParaPrescricaoSinconectaDto(JSONArray respostaConsulta) throws Exception {
        List<PrescricaoSinconectaDto> prescricoes = new ArrayList<>();
        if (respostaConsulta != null) {
            for (int i = 0; i < respostaConsulta.length(); i++) {
                JSONObject prescricaoObj = respostaConsulta.getJSONObject(i);
                Integer numPrescricao = prescricaoObj.isNull(TAG_NR_PRESCRICAO) ? 0 : prescricaoObj.getInt(TAG_NR_PRESCRICAO);
                String dataPrescricao = prescricaoObj.isNull("dt_prescricao") ? "" : prescricaoObj.getString("dt_prescricao");
                String nomePaciente = prescricaoObj.isNull("nm_paciente") ? "" : prescricaoObj.getString("nm_paciente");
                String nomeSocial = prescricaoObj.isNull("nm_social") ? "" : prescricaoObj.getString("nm_social");
                String dataNascimento = prescricaoObj.isNull("dt_nascimento") ? "" : prescricaoObj.getString("dt_nascimento");
                String sexo = prescricaoObj.isNull("ie_sexo") ? "" : prescricaoObj.getString("ie_sexo");
                String logradouroEndereco = prescricaoObj.isNull("ds_endereco") ? "" : prescricaoObj.getString("ds_endereco");
                String numeroEndereco = prescricaoObj.isNull("nr_endereco") ? "" : prescricaoObj.getString("nr_endereco");
                String complementoEndereco = prescricaoObj.isNull("ds_complemento") ? "" : prescricaoObj.getString("ds_complemento");
                String bairroEndereco = prescricaoObj.isNull("ds_bairro") ? "" : prescricaoObj.getString("ds_bairro");
                Integer codIbgeMunicipio = prescricaoObj.isNull("nr_municipio") ? 0 : prescricaoObj.getInt("nr_municipio");
                String siglaEstado = prescricaoObj.isNull("sg_estado") ? "" : prescricaoObj.getString("sg_estado");
                String numTelefone = prescricaoObj.isNull("nr_telefone") ? "" : prescricaoObj.getString("nr_telefone");
                String numCpf = prescricaoObj.isNull("nr_cpf") ? "" : prescricaoObj.getString("nr_cpf");
                String numCRM = prescricaoObj.isNull("nr_crm") ? "" : prescricaoObj.getString("nr_crm");
                String ufCRM = prescricaoObj.isNull("uf_crm") ? "" : prescricaoObj.getString("uf_crm");
                String nomeMedico = prescricaoObj.isNull("nm_medico") ? "" : prescricaoObj.getString("nm_medico");
                String nomeUsuario = prescricaoObj.isNull("nm_usuario") ? "" : prescricaoObj.getString("nm_usuario");
                String email = prescricaoObj.isNull("em_paciente") ? "" : prescricaoObj.getString("em_paciente");
                String nomePlano = prescricaoObj.isNull("nm_plano") ? "" : prescricaoObj.getString("nm_plano");
                String tipoAtendimento = prescricaoObj.isNull("type_hosp") ? "" : prescricaoObj.getString("type_hosp");
                // The patient id is read as a number and kept as text;
                // converterPrescricaoSinconectaDtoParaPacienteVO stores it as the patient's
                // codigoApoiado.
                String idPaciente = prescricaoObj.isNull("id_paciente") ? "" : Integer.toString(prescricaoObj.getInt("id_paciente"));
                // getJSONArray throws a JSONException when "exames" is absent, which aborts the
                // conversion of the whole response.
                JSONArray listExames = prescricaoObj.getJSONArray("exames");
                List<ExameSinconectaDto> exames = new ArrayList<>();
                if (listExames != null) {
                    for (int e = 0; e < listExames.length(); e++) {
                        JSONObject exameObj = listExames.getJSONObject(e);
                        ExameSinconectaDto exame = this.converterJSONObjectParaExameSinconectaDto(exameObj);
                        exames.add(exame);
                    }
                }

                // The untouched JSON object is kept in jsonSinconecta so that
                // construirRetornoSolicitacao can embed it in the failure log.
                PrescricaoSinconectaDto prescricao = new PrescricaoSinconectaDto.Builder()
                        .bairroEndereco(bairroEndereco)
                        .codIbgeMunicipio(codIbgeMunicipio)
                        .complementoEndereco(complementoEndereco)
                        .dataNascimento(dataNascimento)
                        .dataPrescricao(dataPrescricao)
                        .exames(exames)
                        .logradouroEndereco(logradouroEndereco)
                        .nomeMedico(nomeMedico)
                        .nomePaciente(nomePaciente)
                        .nomeSocial(nomeSocial)
                        .nomeUsuario(nomeUsuario)
                        .numCpf(numCpf)
                        .numCRM(numCRM)
                        .numeroEndereco(numeroEndereco)
                        .numPrescricao(numPrescricao)
                        .numTelefone(numTelefone)
                        .sexo(sexo)
                        .siglaEstado(siglaEstado)
                        .ufCRM(ufCRM)
                        .jsonSinconecta(prescricaoObj.toString())
                        .email(email)
                        .idPaciente(idPaciente)
                        .nomePlano(nomePlano)
                        .tipoAtendimento(tipoAtendimento)
                        .build();
                prescricoes.add(prescricao);
            }
        }
        return prescricoes;
    }

    /**
     * The order value advances only after a successful insert, so a failed exam leaves no gap.
     * With three exams where the second fails, the others get orders 0 and 1. A failure is
     * recorded in erros and the loop continues.
     */
    protected void cadastrarExamesRequisicao(RequisicaoVO requisicaoVO) {
        if (requisicaoVO.getExames() == null || requisicaoVO.getExames().isEmpty()){
            requisicaoVO.setExames(new ArrayList<ExameRequisicaoVO>());
        }
        Integer ordem = 0;
        for (ExameRequisicaoVO exameRequisicaoVO : requisicaoVO.getExames()) {
            try {
                this.dao.inserirExamesRequisicao(requisicaoVO, exameRequisicaoVO, ordem);
                ordem++;
            } catch (Exception e) {
                HashMap<String, Object> chaves = new HashMap<>();
                chaves.put("Filial", Variaveis.filialPadrao);
                erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_INSERIRREQUISICAO, e.getMessage(), chaves, null, Variaveis.filialPadrao, null));
            }
        }
    }

    /**
     * Absent fields become "" or 0, matching the prescription conversion; an id_exame of 0 then
     * simply finds no configured exam.
     */
    protected ExameSinconectaDto converterJSONObjectParaExameSinconectaDto(JSONObject exameObj) throws JSONException {
        Integer numExame = exameObj.isNull("nr_exame") ? 0 : exameObj.getInt("nr_exame");
        String codAnsSus = exameObj.isNull("cod_ans_sus") ? "" : exameObj.getString("cod_ans_sus");
        String descricaoExame = exameObj.isNull("ds_exame") ? "" : exameObj.getString("ds_exame");
        String material = exameObj.isNull("material") ? "" : exameObj.getString("material");
        String obs = exameObj.isNull("obs") ? "" : exameObj.getString("obs");
        Integer idExame = exameObj.isNull("id_exame") ? 0 : exameObj.getInt("id_exame");
        return new ExameSinconectaDto.Builder()
                .numExame(numExame)
                .codAnsSus(codAnsSus)
                .descricaoExame(descricaoExame)
                .material(material)
                .obs(obs)
                .idExame(idExame)
                .build();
    }

    /**
     * Exam conversion runs with requisition code 0 because no requisition exists yet, so exam logs
     * show codReq 0. The requisition row is written only when at least one exam is configured, and
     * its exams only when that insert reports a positive count. Otherwise a blank RequisicaoVO is
     * returned.
     */
    protected RequisicaoVO cadastrarNovaRequisicao(PrescricaoSinconectaDto prescricaoDto, ConvenioVO convenio) throws Exception {
        debug("Cadastrar nova requisicao");
        RequisicaoVO requisicaoVO = new RequisicaoVO();

        // Exams without a configuration are logged and dropped here, so a prescription whose exams
        // are all unconfigured never reaches construirRequisicao.
        ArrayList<ExameRequisicaoVO> exames = this.converterExamesSinconectaParaExamesEvtevex(prescricaoDto, convenio.getCodigo(), 0);
        if (!exames.isEmpty()) {
            requisicaoVO = this.construirRequisicao(prescricaoDto, exames, convenio);
            int requisicaoCadastrada = this.dao.inserirNovaRequisicao(requisicaoVO);
            if (requisicaoCadastrada > 0) {
                this.cadastrarExamesRequisicao(requisicaoVO);
            }
        } else {
            this.escreverLogRequisicao(prescricaoDto, "Prescrição sem exame configurado");
        }
        return requisicaoVO;
    }

    /**
     * Reserves the next requisition code for the default branch before filling the VO. The doctor
     * and patient conversions it calls may insert those records as a side effect.
     */
    private RequisicaoVO construirRequisicao(PrescricaoSinconectaDto prescricaoDto, ArrayList<ExameRequisicaoVO> exames,
            ConvenioVO convenio) throws Exception {
        debug("construir requisicao");
        RequisicaoVO requisicaoVO = new RequisicaoVO();
        this.codigoRequisicao = this.dao.getCodigoRequisicao(Variaveis.filialPadrao);
        requisicaoVO.setConvenio(convenio);
        requisicaoVO.setMedico(this.converterPrescricaoSinconectaDtoParaMedicoVO(prescricaoDto));
        requisicaoVO.setPaciente(this.converterPrescricaoSinconectaDtoParaPacienteVO(prescricaoDto));
        // Collection and destination defaults come from the insurer, so the ConvenioVO passed in
        // must already carry them.
        requisicaoVO.setColeta(requisicaoVO.getConvenio().getColeta());
        requisicaoVO.setDestino(requisicaoVO.getConvenio().getDestino());
        // The prescription number is stored both as the guide number and as the prescription, and
        // pesquisarRequisicaoPorNumeroDePrescricao later finds the requisition by it.
        requisicaoVO.setGuia(prescricaoDto.getNumPrescricao().toString());
        SimpleDateFormat sdf = new SimpleDateFormat(F_DATA_PRESCRICAO);
        Date dataGuia = sdf.parse(prescricaoDto.getDataPrescricao());
        requisicaoVO.setDataGuia(dataGuia);
        // Marks the requisition with the Sinconecta protocol name and the prescription number as
        // one compact XML string.
        requisicaoVO.setIntegracaoHospital(this.getXmlIntegracaoHospital(prescricaoDto.getNumPrescricao().toString()));
        requisicaoVO.setPrescricao(prescricaoDto.getNumPrescricao().toString());
        requisicaoVO.setNomePlano(prescricaoDto.getNomePlano());
        requisicaoVO.setDadosClinicos(this.converterPrescricaoSinconectaDtoParaTipoAtendimento(prescricaoDto));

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
        requisicaoVO.setExames(exames);

        // Runs last because the exams must already be set before the latest delivery date can be
        // raised from them.
        atualizarDataEntregaPrevistaExameRequisicao(requisicaoVO, exames);

        return requisicaoVO;
    }

    /**
     * Keeps the latest non-null delivery date, starting from whatever the requisition already
     * holds. With exam dates D1, null and D3 where D3 is latest, the result is D3. A null exam
     * date never lowers or clears the current value.
     */
    public void atualizarDataEntregaPrevistaExameRequisicao(RequisicaoVO requisicaoVO,ArrayList<ExameRequisicaoVO> exames){
        for (ExameRequisicaoVO exameRequisicaoVO : exames) {
            Date dataExame = exameRequisicaoVO.getDataEntregaPrevista();
            Date dataRequisicao = requisicaoVO.getDataEntregaPrevista();
            requisicaoVO.setDataEntregaPrevista(dataExame != null && (dataRequisicao == null || dataExame.after(dataRequisicao)) ? dataExame : dataRequisicao);
        }
    }

    /**
     * A prescription exam that matches a requisition exam by branch, exam and material is not
     * added again. A requisition exam leaves the removal list only when it is also marked
     * imported, so one entered some other way still goes to excluirExamesRequisicaoExistente. For
     * example, prescription {A, B} against imported {A, C} adds B and removes C.
     */
    private void compararExamesDeRequisicaoExistente(RequisicaoVO requisicaoVO, PrescricaoSinconectaDto prescricaoDto, Integer codigoConvenio) throws Exception {
        debug("Compara exames requisicao");
        // A null code becomes 0 so that exam logs still have a requisition number.
        Integer codReq = requisicaoVO.getCodigo() == null ? 0 : requisicaoVO.getCodigo().intValue();
        List<ExameRequisicaoVO> examesDaPrescricao = this.converterExamesSinconectaParaExamesEvtevex(prescricaoDto, codigoConvenio, codReq);
        List<ExameRequisicaoVO> examesDaRequisicao = requisicaoVO.getExames();

        // Removals are made on copies because removing from the lists being iterated would throw a
        // ConcurrentModificationException.
        List<ExameRequisicaoVO> copiaPrescricao = new ArrayList<>();
        List<ExameRequisicaoVO> copiaRequisicao = new ArrayList<>();
        examesDaPrescricao.forEach(copiaPrescricao::add);
        examesDaRequisicao.forEach(copiaRequisicao::add);

        for (ExameRequisicaoVO examePrescricao : examesDaPrescricao) {
            for (ExameRequisicaoVO exameRequisicao : examesDaRequisicao) {
                if (examesIguais(examePrescricao, exameRequisicao)) {
                    copiaPrescricao.remove(examePrescricao);
                    if (exameImportado(exameRequisicao)) {
                        copiaRequisicao.remove(exameRequisicao);
                    }
                }
            }
        }

        this.adicionarExamesRequisicaoExistente(copiaPrescricao, requisicaoVO);
        this.excluirExamesRequisicaoExistente(copiaRequisicao, requisicaoVO);
    }

    private void adicionarExamesRequisicaoExistente(List<ExameRequisicaoVO> copiaPrescricao, RequisicaoVO requisicaoVO) throws Exception {
        if (!copiaPrescricao.isEmpty()) {
            debug("adicionar exames requisicao");
            // New exams take the order numbers after the existing ones: with three exams already
            // present, they get 3, 4 and so on.
            Integer ordem = requisicaoVO.getExames().size();
            for (ExameRequisicaoVO examePrescricao : copiaPrescricao) {
                this.dao.inserirExamesRequisicao(requisicaoVO, examePrescricao, ordem);
                // An empty inclusion user means notification on inclusion is turned off in the
                // configuration, so the exam is inserted with no message.
                if (!Funcoes.textoVazio(integracaoDto.getUsuarioInclusaoExames())) {
                    String mensagem = getMensagem(examePrescricao, requisicaoVO.getCodigo(), SituacaoExameSinconecta.ADICIONADO);
                    String codUsuario = getCodigoUsuario(examePrescricao, true);
                    enviarMensagem(mensagem, codUsuario, SituacaoExameSinconecta.ADICIONADO.getAssunto());
                }
                ordem++;
            }
        }
    }

    /**
     * Removal rules. A billed exam (dataFatura set) is never deleted, is skipped without advancing
     * c, and must be reversed in billing first. Only situation "T", which getExameEvtevex gives to
     * imported exams, is deleted outright. Any other situation is kept, and a note is added to the
     * observation instead, but only when a user to notify is configured.
     */
    private void excluirExamesRequisicaoExistente(List<ExameRequisicaoVO> copiaRequisicao, RequisicaoVO requisicaoVO) throws Exception {
        if (!copiaRequisicao.isEmpty()) {
            debug("excluir exames requisicao");
            StringBuilder novaObservacao = new StringBuilder();
            // Counts the exams annotated in this run; the existing observation is copied in front
            // only once, while the count is still 0.
            int c = 0;
            for (ExameRequisicaoVO exameRequisicao : copiaRequisicao) {
                String codUsuario = getCodigoUsuario(exameRequisicao, false);
                if (exameRequisicao.getDataFatura() != null) {
                    debug("Exame requisicao " + exameRequisicao.getExame().getCodigo() + " - " + exameRequisicao.getMaterial().getCodigo() + " já faturado, não será excluído, estornar fatura para continuar.");
                    continue;
                }
                if (exameRequisicao.getSituacao().equals("T")) {
                    this.dao.excluirExameRequisicao(exameRequisicao);
                    if (!Funcoes.textoVazio(integracaoDto.getUsuarioExclusaoExames()) && !Funcoes.textoVazio(codUsuario)) {
                        String mensagem = getMensagem(exameRequisicao, exameRequisicao.getRequisicao(), SituacaoExameSinconecta.EXCLUIDO);
                        enviarMensagem(mensagem, codUsuario, SituacaoExameSinconecta.EXCLUIDO.getAssunto());
                    }
                } else if (!Funcoes.textoVazio(codUsuario)){
                    // The timestamp sits past the first 50 characters of the note. For exam HEMO
                    // with material 1, the fixed text before "em " already exceeds 50 characters,
                    // so the duplicate check below ignores the time.
                    String agora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
                    novaObservacao.append(!Funcoes.textoVazio(requisicaoVO.getObservacao()) && c == 0 ? requisicaoVO.getObservacao() : "");
                    StringBuilder mensagem = new StringBuilder();
                    mensagem.append(novaObservacao.length() > 0 ? " " : "");
                    mensagem.append("Exame ").append(exameRequisicao.getExame().getCodigo()).append(" (").append(exameRequisicao.getMaterial().getCodigo()).append(") - ");
                    mensagem.append("Pedido de exclusão via integração não realizado em ").append(agora).append(" - ");
                    mensagem.append("Exame em andamento - (nr_exame ").append(exameRequisicao.getCodAutorizacao()).append(")");
                    // The note is skipped, and no message is sent, when the observation already
                    // holds a note with the same start. Because the old observation is copied in
                    // first, later runs do not repeat the note or the notification for the same
                    // exam and material.
                    if (!novaObservacao.toString().contains(mensagem.toString().trim().substring(0, 50))) {
                        novaObservacao.append(mensagem.toString());
                        String msg = getMensagem(exameRequisicao, exameRequisicao.getRequisicao(), SituacaoExameSinconecta.PEDIDO);
                        enviarMensagem(msg, codUsuario, SituacaoExameSinconecta.PEDIDO.getAssunto());
                    }
                    c++;
                }
            }
            // The observation is written back only when at least one note was built, so a run that
            // only deleted or skipped exams leaves it unchanged.
            if (novaObservacao.length() > 0) {
                requisicaoVO.setObservacao(novaObservacao.toString());
                this.dao.atualizarObservacaoRequisicao(requisicaoVO);
            }
        }
    }

    /**
     * Each message gets its own statement: it is sent as an internal message from the logged-in
     * user on the default branch, the SQL is archived, and then the statement is closed.
     */
    private void enviarMensagem(String mensagem, String codUsuario, String assunto) throws Exception {
        Statement st = Conexao.getStatement();
        NovaMensagem.enviarMensagem(false, st, Variaveis.filialPadrao, Variaveis.login, codUsuario, assunto, mensagem, false, "C");
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st);
    }

    /**
     * Picks the inclusion or exclusion user from the configuration. The special value
     * "ResponsáveldoSetor" is replaced by the user responsible for the exam's sector, which the
     * dao looks up for each exam. An empty configured value stays empty.
     */
    private String getCodigoUsuario(ExameRequisicaoVO exameRequisicao, boolean inclusao) throws SQLException {
        String codUsuario = inclusao ? integracaoDto.getUsuarioInclusaoExames() : integracaoDto.getUsuarioExclusaoExames();
        if (codUsuario.equals("ResponsáveldoSetor")) {
            codUsuario = this.dao.pesquisarUsuarioDoSetorPorExame(exameRequisicao);
        }
        return codUsuario;
    }

    /**
     * An exam counts as imported only when both the flag and its date are set, as
     * converterExamesSinconectaParaExamesEvtevex does.
     */
    private boolean exameImportado(ExameRequisicaoVO exame) {
        return exame.getSolicitadoTISS() && exame.getDataSolicitadoTISS() != null;
    }

    /**
     * Codes are compared with equals, so the numeric branch and material codes match by value and
     * not by object identity.
     */
    private boolean examesIguais(ExameRequisicaoVO examePrescricao, ExameRequisicaoVO exameRequisicao) {
        return examePrescricao.getFilial().getCodigo().equals(exameRequisicao.getFilial().getCodigo())
                && examePrescricao.getExame().getCodigo().equals(exameRequisicao.getExame().getCodigo())
                && examePrescricao.getMaterial().getCodigo().equals(exameRequisicao.getMaterial().getCodigo());
    }

    /**
     * The first line uses the situation's heading. The second prints the enum itself through %s,
     * with the exam code, the material and the hospital nr_exame taken from codAutorizacao. Only
     * PEDIDO adds the "not done, exam in progress" note to the heading.
     */
    private String getMensagem(ExameRequisicaoVO exameRequisicaoVO, Integer codRequisicao, SituacaoExameSinconecta situacaoExame) {
        String exame = exameRequisicaoVO.getExame().getCodigo();
        Integer material = exameRequisicaoVO.getMaterial().getCodigo();
        String numExameSinconecta = exameRequisicaoVO.getCodAutorizacao();

        StringBuilder msgCabecalho = new StringBuilder();
        msgCabecalho.append(String.format("%s de exame na requisição %d via pedido de integração", situacaoExame.getCabecalho(), codRequisicao));
        msgCabecalho.append(situacaoExame.equals(SituacaoExameSinconecta.PEDIDO) ? " - Não realizado (exame em andamento).\n" : ".\n");

        StringBuilder mensagemCompleta = new StringBuilder();
        mensagemCompleta.append(msgCabecalho.toString());
        mensagemCompleta.append(String.format("Exame %s %s (%d) - nr_exame %s\n", situacaoExame, exame, material, numExameSinconecta));
        mensagemCompleta.append(String.format("Filial: %s\n", Variaveis.filialPadrao));
        mensagemCompleta.append(String.format("Usuário responsável: %s\n", Variaveis.login));
        mensagemCompleta.append(String.format("Data: %s\n", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"))));
        return mensagemCompleta.toString();
    }

    /**
     * A hospital exam with no configuration comes back with an empty codAutorizacao; it is logged
     * against the prescription and requisition, and then skipped. When two hospital exams map to
     * the same exam and material, only the first is kept.
     */
    private ArrayList<ExameRequisicaoVO> converterExamesSinconectaParaExamesEvtevex(PrescricaoSinconectaDto prescricaoDto, Integer codigoConvenio, Integer codRequisicao) throws Exception {

        ArrayList<ExameRequisicaoVO> exames = new ArrayList<>();
        for (ExameSinconectaDto exameDto : prescricaoDto.getExames()) {
            ExameRequisicaoVO exameEvtevex = this.getExameEvtevex(codigoConvenio, exameDto, prescricaoDto);

            if (!Funcoes.textoVazio(exameEvtevex.getCodAutorizacao())) {
                boolean adicionarExame = true;
                for (ExameRequisicaoVO exameRequisicao : exames) {
                    if (exameRequisicao.getExame().equals(exameEvtevex.getExame()) && exameRequisicao.getMaterial().equals(exameEvtevex.getMaterial())) {
                        adicionarExame = false;
                        break;
                    }
                }
                if (adicionarExame) {
                    // Marks the exam as imported for exameImportado, which the reconciliation in
                    // compararExamesDeRequisicaoExistente relies on.
                    exameEvtevex.setSolicitadoTISS(true);
                    exameEvtevex.setDataSolicitadoTISS(new Date());
                    exames.add(exameEvtevex);
                }
            } else {
                this.escreverLogExame(exameDto, prescricaoDto.getNumPrescricao(), codRequisicao);
            }
        }
        return exames;
    }

    /**
     * Builds the Evtevex exam for one hospital exam from the configured mapping. When no
     * configuration matches, it returns a blank VO whose codAutorizacao is unset, and callers
     * treat that as "not configured". When several rows match, each pass overwrites the same VO,
     * so the last row wins.
     */
    public ExameRequisicaoVO getExameEvtevex(Integer codConvenio, ExameSinconectaDto exameDto, PrescricaoSinconectaDto prescricaoDto) throws Exception {
        ExameRequisicaoVO exameRequisicaoVO = new ExameRequisicaoVO();
        // The lookup key is the hospital exam id plus its material text; an empty material is
        // written as an empty idMaterial element.
        String xmlConfiguracaoExame = this.getXmlConfiguracaoExame(exameDto.getIdExame().toString(), exameDto.getMaterial().toString());
        List<Registro> listaExames = this.dao.pesquisarExames(Variaveis.filialPadrao, xmlConfiguracaoExame);
        if (!listaExames.isEmpty()) {
            // One statement serves every pricing lookup for all matching rows and is closed in the
            // finally block even when pricing or date parsing throws.
            Statement st = Conexao.getStatement();
            try {
            DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, codConvenio.intValue(), st);
            for (Registro registro : listaExames) {
                FilialVO filialVO = new FilialVO();
                filialVO.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
                exameRequisicaoVO.setFilial(filialVO);

                ExameVO exame = new ExameVO();
                exame.setCodigo(registro.getString("codigoexame"));
                exame.setFilial(filialVO);
                exame.setDescricao(registro.getString("exa_descricao"));

                MaterialColetaVO material = new MaterialColetaVO();
                material.setCodigo(registro.getInt("codigomaterial"));
                material.setFilial(filialVO);

                exameRequisicaoVO.setExame(exame);
                exameRequisicaoVO.setMaterial(material);

                DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, material.getCodigo().intValue(), st);
                DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, exame.getCodigo(), dadosMaterial, st);
                // calculaPrecoExame fills the price fields of dadosExame, which are read right
                // after; the method code must be numeric or parseInt throws.
                ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, dadosMaterial, dadosConvenio, false, true, false, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())), st);

                exameRequisicaoVO.setValorCh(dadosConvenio.getCH().doubleValue());
                exameRequisicaoVO.setValorExame(dadosExame.getValor().doubleValue());
                exameRequisicaoVO.setValorChExame(dadosExame.getValorCH().doubleValue());

                exameRequisicaoVO.setValorMaterial(this.getValorMaterial(dadosExame.getMatUtilizado()));

                exameRequisicaoVO.setData(new Date());
                exameRequisicaoVO.setDataColetar(new Date());
                exameRequisicaoVO.setDataMaterial(new Date());
                exameRequisicaoVO.setPercentualBalcao(dadosConvenio.getPercentualBalcao());

                // The delivery date comes from the prazo configured for this exam and material
                // under the requisition's insurer.
                String codPrazo = this.dao.pesquisarCodigoPrazoPorExame(exame, material);
                Date dataEntregaPrev = ExameUtil.calculaDataEntrega(Variaveis.filialPadrao, codPrazo, exame.getCodigo(), material.getCodigo().toString(), codConvenio.toString(), "");
                exameRequisicaoVO.setDataEntregaPrevista(dataEntregaPrev);
                exameRequisicaoVO.setAutorizar(false);
                exameRequisicaoVO.setNaoFaturar(false);
                exameRequisicaoVO.setDeveGuia(false);
                exameRequisicaoVO.setAvisarEntrega(false);
                exameRequisicaoVO.setUrgente(false);
                exameRequisicaoVO.setCodigoApoiado("");
                exameRequisicaoVO.setVolumeDiurese(BigDecimal.ZERO.doubleValue());
                // Situation "T" is the one excluirExamesRequisicaoExistente deletes outright when
                // the hospital drops the exam.
                exameRequisicaoVO.setSituacao("T");
                exameRequisicaoVO.setGuia(prescricaoDto.getNumPrescricao().toString());
                // Holds the hospital's nr_exame; an exam is treated as configured when this is
                // non-empty, and the reports and notices quote it back.
                exameRequisicaoVO.setCodAutorizacao(exameDto.getNumExame().toString());
                exameRequisicaoVO.setSolicitadoTISS(true);
                exameRequisicaoVO.setDataSolicitadoTISS(new Date());
                SimpleDateFormat sdf = new SimpleDateFormat(F_DATA_PRESCRICAO);
                exameRequisicaoVO.setDataAutorizacao(sdf.parse(prescricaoDto.getDataPrescricao()));

                MetodologiaVO metodo = new MetodologiaVO();
                metodo.setCodigo(Integer.valueOf(dadosExame.getCodMetodo()));
                metodo.setDescricao(dadosExame.getDescricao());
                exameRequisicaoVO.setMetodologia(metodo);
            }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return exameRequisicaoVO;
    }

    /**
     * Adds the material values as BigDecimal and converts to double only at the end; an empty list
     * gives 0.0.
     */
    private Double getValorMaterial(ArrayList matUtilizado) {
        BigDecimal valorMaterial = BigDecimal.ZERO;
        DadosMaterialUtilizado mat;
        for (int i = 0; i < matUtilizado.size(); ++i) {
            mat = (DadosMaterialUtilizado) matUtilizado.get(i);
            valorMaterial = valorMaterial.add(mat.getValor());
        }
        return valorMaterial.doubleValue();
    }

    /**
     * Removes every newline and space, including any inside values, so the key passed to
     * pesquisarExames is one compact string. A failure to close the tag is swallowed.
     */
    private String getXmlConfiguracaoExame(String idExame, String idMaterial) {
        String material = !Funcoes.textoVazio(idMaterial) ? idMaterial : "";
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(ConfiguradorExamesSinconecta.TAG_EXPORTAR_SINCONECTA);
        xml.escrever("idExame", idExame);
        xml.escrever("idMaterial", material);
        try {
            xml.fechar(ConfiguradorExamesSinconecta.TAG_EXPORTAR_SINCONECTA);
        } catch (XMLStringBuilderException e) {
        }
        return xml.getXML().replaceAll("\n", "").replaceAll(" ", "");
    }

    /**
     * Same compaction as the exam key: one string holding the protocol name and the prescription
     * number.
     */
    private String getXmlIntegracaoHospital(String numPrescricao) throws XMLStringBuilderException {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_XML_SINCONECTA);
        xml.abrir(TAG_PROTOCOLO);
        xml.escrever(ProtocoloIntegracaoHospital.SINCONECTA.getNome());
        xml.fechar(TAG_PROTOCOLO);
        xml.abrir(TAG_NUMERO_PRESCRICAO);
        xml.escrever(numPrescricao);
        xml.fechar(TAG_NUMERO_PRESCRICAO);
        xml.fechar(TAG_XML_SINCONECTA);
        return xml.getXML().replaceAll("\n", "").replaceAll(" ", "");
    }

    /**
     * Doctors are identified by CRM number and state with council "CRM". The name is set and saved
     * only for a doctor not yet registered, and an existing record is not updated from the
     * prescription.
     */
    private MedicoVO converterPrescricaoSinconectaDtoParaMedicoVO(PrescricaoSinconectaDto prescricaoDto) throws SQLException {
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));

        MedicoVO medico = new MedicoVO();
        medico.setFilial(filial);
        medico.setCrm(prescricaoDto.getNumCRM());
        medico.setUf(prescricaoDto.getUfCRM());
        medico.setConselho("CRM");

        if (!this.dao.medicoCadastrado(medico)) {
            medico.setNome(prescricaoDto.getNomeMedico());
            this.dao.salvarMedico(medico);
        }
        return medico;
    }

    /**
     * Looks the patient up by CPF. An unknown patient is filled from the prescription and saved,
     * and the generated code is stored on it; an existing one is used unchanged. Age is computed
     * from the birth date in either case. Any failure is recorded in erros and the partly filled
     * patient is still returned, so the requisition goes on.
     */
    private PacienteVO converterPrescricaoSinconectaDtoParaPacienteVO(PrescricaoSinconectaDto prescricaoDto) throws Exception {
        PacienteVO paciente = this.dao.pesquisarPacientePorCpf(prescricaoDto.getNumCpf());
        SimpleDateFormat format = new SimpleDateFormat(F_DATA_NASCIMENTO);
        String dataNascimento = "";
        try {
            if (paciente.getCodigo() == null) {
                FilialVO filial = new FilialVO();
                filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
                paciente.setFilial(filial);
                paciente.setCpf(prescricaoDto.getNumCpf());
                paciente.setNome(prescricaoDto.getNomePaciente());
                paciente.setSexo(prescricaoDto.getSexo());
                paciente.setEmail(prescricaoDto.getEmail());
                paciente.setCodigoApoiado(prescricaoDto.getIdPaciente());

                if (!Funcoes.textoVazio(prescricaoDto.getDataNascimento())) {
                    dataNascimento = prescricaoDto.getDataNascimento();
                    paciente.setDataNascimento(format.parse(dataNascimento));
                }
                if (!Funcoes.textoVazio(prescricaoDto.getNomeSocial())) {
                    paciente.setNomeSocial(prescricaoDto.getNomeSocial());
                }
                if (!Funcoes.textoVazio(prescricaoDto.getNumTelefone())) {
                    paciente.setFone(prescricaoDto.getNumTelefone());
                }
                this.converterPrescricaoSinconectaDtoParaEndereco(prescricaoDto, paciente);

                UsuarioVO usuario = new UsuarioVO();
                usuario.setCodigo(Variaveis.login);
                paciente.setUsuario(usuario);
                paciente.setCodigo(this.dao.salvarPaciente(paciente));
            } else if (paciente.getDataNascimento() != null) {
                // An existing patient's birth date is formatted back to text so that the same age
                // calculation can serve both branches.
                dataNascimento = format.format(paciente.getDataNascimento());
            }

            if (!Funcoes.textoVazio(dataNascimento)) {
                paciente.setIdade(Integer.parseInt(Funcoes.calculaIdade(dataNascimento, false)));
                paciente.setTipoIdade(Funcoes.calculaAnoMes(dataNascimento));
            }
        } catch (Exception e) {
            erros.errosProcesso.add(this.montaExcecao(null, SinconectaService.PROCESSO_INSERIRPACIENTE, e.getMessage(), null, null));
        }
        return paciente;
    }

    /**
     * The city is always set, through the IBGE code or the default city; the street, number,
     * complement and district are set only when given.
     */
    private void converterPrescricaoSinconectaDtoParaEndereco(PrescricaoSinconectaDto prescricaoDto, PacienteVO paciente) throws Exception {
        if (!Funcoes.textoVazio(prescricaoDto.getBairroEndereco())) {
            paciente.setBairro(this.pesquisarBairro(prescricaoDto.getBairroEndereco()));
        }
        if (!Funcoes.textoVazio(prescricaoDto.getLogradouroEndereco())) {
            paciente.setEndereco(prescricaoDto.getLogradouroEndereco());
        }
        if (!Funcoes.textoVazio(prescricaoDto.getNumeroEndereco())) {
            paciente.setNumeroEndereco(prescricaoDto.getNumeroEndereco());
        }
        paciente.setCidade(this.pesquisarCidadePorCodigoIbge(prescricaoDto.getCodIbgeMunicipio()));

        if (!Funcoes.textoVazio(prescricaoDto.getComplementoEndereco())) {
            paciente.setComplemento(prescricaoDto.getComplementoEndereco());
        }

        if (!Funcoes.textoVazio(prescricaoDto.getBairroEndereco())) {
            paciente.setBairro(this.pesquisarBairro(prescricaoDto.getBairroEndereco()));
        }
    }

    /**
     * Returns the first district with this exact description in the default branch, or null when
     * there is none. With several matches the pick follows the set's iteration order. Any failure
     * is rethrown as a generic message and the original exception is not kept.
     */
    private BairroVO pesquisarBairro(String bairro) throws Exception {
        BairroVO bairroVO = null;
        try {
            // aspas simples escapadas para o literal SQL
            Set bairros = new BairroService().loadVO(" where fil_codigo = " + Variaveis.filialPadrao
                    + " and bai_descricao = '" + bairro.replace("'", "''") + "' ");
            if (bairros != null) {
                bairroVO = bairros != null && bairros.size() > 0 ? (BairroVO) bairros.toArray()[0] : null;
            }
            return bairroVO;
        } catch (Exception e) {
            throw new Exception("Não foi possível inserir o bairro do paciente!");
        }
    }

    /**
     * Searches by IBGE code first; with no match it falls back to the city configured in the
     * general parameters. A missing nr_municipio arrives as 0 and is searched as such. Any failure
     * is rethrown with a generic message.
     */
    private CidadeVO pesquisarCidadePorCodigoIbge(Integer codigoIbge) throws Exception {
        CidadeVO cidadeVO = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
            where.append(" and cid_codigoibge = ").append(codigoIbge);
            Set cidades = new CidadeService().loadVO(where.toString());
            if (!cidades.isEmpty()) {
                cidadeVO = cidades != null && cidades.size() > 0 ? (CidadeVO) cidades.toArray()[0] : null;
            } else {
                where.delete(0, where.length());
                where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                where.append(" and cid_codigo = ").append(ParametrosGerais.getCidCodigo());
                cidades = new CidadeService().loadVO(where.toString());
                cidadeVO = cidades != null && cidades.size() > 0 ? (CidadeVO) cidades.toArray()[0] : null;
            }
            return cidadeVO;
        } catch (Exception e) {
            throw new Exception("Não foi possível inserir a cidade do paciente!");
        }
    }

    /**
     * Checks the five required values in a fixed order and stops at the first one missing,
     * recording exactly one error, so limparErros must have run. The notification values are read
     * but not checked. Only the lowercase text "true" turns a notification on.
     */
    public boolean configuracaoValida() {
        String estacao = StringUtil.getValor(xml, "estacaoIntegradora");
        String linkConsulta = StringUtil.getValor(xml, "webServiceCadastro");
        String linkEnvioResultados = StringUtil.getValor(xml, "webServiceSADT");
        String login = StringUtil.getValor(xml, "login");
        String senha = StringUtil.getValor(xml, "senha");
        String usuarioExclusaoExames = "";
        String usuarioInclusaoExames = "";
        String t = Boolean.TRUE.toString().toLowerCase();
        boolean avisoExclusao = StringUtil.getValor(xml, "avisoExclusao").equals(t);
        if (avisoExclusao) {
            usuarioExclusaoExames = StringUtil.getValor(xml, "usuarioExclusao");
        }

        boolean avisoInclusao = StringUtil.getValor(xml, "avisoInclusao").equals(t);
        if (avisoInclusao) {
            usuarioInclusaoExames = StringUtil.getValor(xml, "usuarioInclusao");
        }

        if (Funcoes.textoVazio(estacao)) {
            erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Estação não informada na configuração da integração com hospital.", null, null));
            return false;
        }

        if (Funcoes.textoVazio(linkConsulta)) {
            erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Link de Consulta não informado na configuração da integração com hospital.", null, null));
            return false;
        }

        if (Funcoes.textoVazio(linkEnvioResultados)) {
            erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Link de Envido de Rsultados não informado na configuração da integração com hospital.", null, null));
            return false;
        }

        if (Funcoes.textoVazio(login)) {
            erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O login não informada na configuração da integração com hospital.", null, null));
            return false;
        }

        if (Funcoes.textoVazio(senha)) {
            erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "A senha não informada na configuração da integração com hospital.", null, null));
            return false;
        }

        return true;
    }

    /**
     * Passes no branch and no log code, so the exception is filed under branch 1.
     */
    public IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls) {
        return montaExcecao(exception, nomeProcesso, mensagem, chaves, xmls, null, null);
    }

    /**
     * Builds "PROCESS - cause - message - KEY = value, ..." and then appends the exception text,
     * plus the last SQL command for an SQLException. For example, process "inserindo requisição",
     * message "X" and keys {Filial=2} give "INSERINDO REQUISIÇÃO - X - FILIAL = 2". The original
     * stack trace is copied onto the new exception.
     */
    public IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls, String codigoFilialLog, Long codigoLog) {
        StringBuilder buf = new StringBuilder();

        if (nomeProcesso != null) {
            buf.append(nomeProcesso.toUpperCase());
        }

        if ((exception != null) && (exception instanceof IntegracaoHospitalException)) {
            buf.append(" - ").append(((IntegracaoHospitalException) exception).getMensagemErro());
        }

        if (mensagem != null) {
            buf.append(" - ").append(mensagem);
        }

        if (chaves != null) {
            buf.append(" - ");
            Object valor;
            int i = 0;
            for (String chave : chaves.keySet()) {
                if (i > 0) {
                    buf.append(", ");
                }
                valor = chaves.get(chave);
                buf.append(chave.toUpperCase()).append(" = ").append(valor == null ? "null" : valor.toString());
                i++;
            }
        }

        if (exception != null) {
            buf.append("\n").append(exception.toString());
            if (exception instanceof SQLException) {
                buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
            }
        }

        // Several XML payloads are joined with a blank line between them.
        StringBuilder xmlAux = new StringBuilder();
        if (xmls != null) {
            for (String aux : xmls) {
                if (!Funcoes.textoVazio(xmlAux.toString())) {
                    xmlAux.append("\n\n");
                }
                xmlAux.append(aux);
            }
        }

        // código de filial ausente ou não numérico cai na filial 1
        String tmp = codigoFilialLog;
        if (tmp == null || !Funcoes.isNumeric(tmp)) {
            tmp = "1";
        }

        IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException(exception, Integer.valueOf(tmp), codigoLog,
                (String) null, buf.toString(), xmlAux.toString(), (String) null);

        if (exception != null) {
            novaExcecao.setStackTrace(exception.getStackTrace());
        }
        return novaExcecao;
    }

    /**
     * erros is assigned only here, so this must run before any method that records a failure.
     */
    public void limparErros() {
        erros = new DadosErrosIntegracaoHospital();
    }

    /**
     * Reads the same values as configuracaoValida. When a notification flag is off, its user stays
     * empty and the add and remove paths skip that message. The finished settings object is shared
     * with comunicacao.
     */
    public void converterXmlParaIntegracaoSinconectaDto() {
        String linkConsulta = StringUtil.getValor(xml, "webServiceCadastro");
        String linkEnvioResultados = StringUtil.getValor(xml, "webServiceSADT");
        String login = StringUtil.getValor(xml, "login");
        String senha = StringUtil.getValor(xml, "senha");
        String usuarioExclusaoExames = "";
        String usuarioInclusaoExames = "";
        String t = Boolean.TRUE.toString().toLowerCase();
        boolean avisoExclusao = StringUtil.getValor(xml, "avisoExclusao").equals(t);
        if (avisoExclusao) {
            usuarioExclusaoExames = StringUtil.getValor(xml, "usuarioExclusao");
        }

        boolean avisoInclusao = StringUtil.getValor(xml, "avisoInclusao").equals(t);
        if (avisoInclusao) {
            usuarioInclusaoExames = StringUtil.getValor(xml, "usuarioInclusao");
        }
        this.integracaoDto = new IntegracaoSinconectaDto.Builder()
                .linkConsulta(linkConsulta)
                .linkEnvioResultados(linkEnvioResultados)
                .login(login)
                .senha(senha)
                .usuarioExclusaoExames(usuarioExclusaoExames)
                .usuarioInclusaoExames(usuarioInclusaoExames)
                .build();
        this.comunicacao.setIntegracaoDto(integracaoDto);
    }

    public DadosErrosIntegracaoHospital getErros() {
        return erros;
    }

    /**
     * The file log keeps the full XML with the hospital JSON, while the error list gets a copy
     * with the json element cut out. The cut skips the 7-character closing tag and one more
     * character.
     */
    private void escreverLogRequisicao(PrescricaoSinconectaDto prescricaoDto, String motivoLog) {
        String log = construirRetornoSolicitacao(prescricaoDto, motivoLog);
        LOGGER.info("Falha ao inserir Requisição ".concat(log).concat("\n"));
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("Filial", Variaveis.filialPadrao);
        int ini = log.indexOf("<json>");
        int fim = log.indexOf("</json>");
        StringBuilder logSemJson = new StringBuilder();
        logSemJson.append(log.substring(0, ini));
        logSemJson.append(log.substring(fim + 8, log.length()));
        erros.errosProcesso.add(
                this.montaExcecao(null, PROCESSO_INSERIRREQUISICAO, logSemJson.toString(), chaves, null, Variaveis.filialPadrao, null));
    }

    /**
     * The exam log also records the requisition code, which is 0 when the requisition was not yet
     * created.
     */
    private void escreverLogExame(ExameSinconectaDto exameDto, Integer numPrescricaoDto, Integer codRequisicao) {
        String log = construirRetornoExame(exameDto, numPrescricaoDto, codRequisicao);
        LOGGER.info("Falha ao inserir Exame ".concat(log).concat("\n"));
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("Filial", Variaveis.filialPadrao);
        erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_INSERIREXAMEREQUISICAO, log, chaves, null, Variaveis.filialPadrao, null));
    }

    /**
     * Records the branch, the requisition and every field of the unconfigured hospital exam, with
     * the fixed explanation in retorno. A failure to close a tag is swallowed and the partial XML
     * is returned.
     */
    private String construirRetornoExame(ExameSinconectaDto exameDto, Integer numPrescricaoDto, Integer codRequisicao) {
        XMLStringBuilder xmlBuilder = new XMLStringBuilder();
        xmlBuilder.abrir("IntegracaoHospital");
        xmlBuilder.escrever(TAG_NOMEINTEGRACAOHOSPITAL, ProtocoloIntegracaoHospital.SINCONECTA.getNome());
        xmlBuilder.escrever(TAG_NR_PRESCRICAO, numPrescricaoDto.toString());
        xmlBuilder.escrever(TAG_FILIAL, Variaveis.filialPadrao);
        xmlBuilder.escrever(TAG_CODREQ, codRequisicao.toString());
        xmlBuilder.abrir("Exame");
        xmlBuilder.escrever(TAG_ID_EXAME, exameDto.getIdExame().toString());
        xmlBuilder.escrever(TAG_ID_MATERIAL, exameDto.getMaterial());
        xmlBuilder.escrever(TAG_NR_EXAME, exameDto.getNumExame().toString());
        xmlBuilder.escrever(TAG_COD_ANS_SUS, exameDto.getCodAnsSus());
        xmlBuilder.escrever(TAG_DS_EXAME, exameDto.getDescricaoExame());

        try {
            xmlBuilder.fechar("Exame");
            xmlBuilder.escrever(TAG_RETORNO, MENSAGEM_LOG_EXAME);
            xmlBuilder.fechar("IntegracaoHospital");
        } catch (XMLStringBuilderException e) {
        }
        return xmlBuilder.getXML();
    }

    /**
     * Embeds the raw prescription JSON between json tags, which escreverLogRequisicao finds by
     * text search and cuts out for the error list.
     */
    private String construirRetornoSolicitacao(PrescricaoSinconectaDto prescricaoDto, String motivoLog) {
        XMLStringBuilder xmlBuilder = new XMLStringBuilder();
        xmlBuilder.abrir("IntegracaoHospital");
        xmlBuilder.escrever(TAG_NOMEINTEGRACAOHOSPITAL, ProtocoloIntegracaoHospital.SINCONECTA.getNome());
        xmlBuilder.escrever(TAG_NR_PRESCRICAO, prescricaoDto.getNumPrescricao().toString());
        xmlBuilder.abrir("json");
        xmlBuilder.escrever(prescricaoDto.getJsonSinconecta());
        try {
            xmlBuilder.fechar("json");
            String mensagemRetorno = String.format("Ocorreu um erro ao gravar a Solicitação com Número de Prescrição \"%s\". Motivo: %s", prescricaoDto.getNumPrescricao(), motivoLog);
            xmlBuilder.escrever(TAG_RETORNO, mensagemRetorno);
            xmlBuilder.fechar("IntegracaoHospital");
        } catch (XMLStringBuilderException e1) {
        }
        return xmlBuilder.getXML();
    }

    private void debug(String mensagem) {
        if (DEBUG) {
            System.out.println("Debug: " + mensagem);
        }
    }

    /**
     * For each pending export log, builds the report and sends it with the configured login and
     * password. A positive reply marks the log as sent, and a negative one sets it to "R". Any
     * failure is recorded in erros and the next log is processed.
     */
    public void enviarIntegracaoHospital() throws Exception {
        List<Registro> logs = this.dao.recuperarLogExportaIntegracaoHospital();
        boolean retorno;
        String codLog;
        String operacao;
        String codFilial;

        debug("encontrados " + logs.size() + " logs para integracao");
        for (Registro log : logs) {
            // Failures while building, sending or updating a log are recorded in erros, and
            // the loop moves on.
            retorno = false;
            try {
                LaudoSinconecta laudo = this.logToLaudo(log);
                retorno = this.comunicacao.registrarLaudo(this.integracaoDto.getLogin(), this.integracaoDto.getSenha(), laudo);
                codLog = log.getString("eih_codigo");
                operacao = log.getString("eih_operacao");
                // The branch code is read from the log's operation text, not from a column.
                codFilial = StringUtil.getValor(operacao, TAG_FILIAL, true).trim();
                if (retorno) {
                    this.dao.atualizarLogEnviadoComSucesso(codFilial, codLog);
                } else {
                    this.dao.atualizarLogHospitalEnviarLaudo(codFilial, codLog, "R");
                }
            } catch (Exception e) {
                erros.errosProcesso.add(this.montaExcecao(null, PROCESSO_ENVIAR_LAUDO, e.getMessage(), null, null));
            }
        }
        debug("processo de envio de logs concluido");
    }

    /**
     * Thin delegate to the dao; it returns the dao's count or code unchanged.
     */
    private Integer existeLogIntegracaoHospital(String codLog, String codFilial) {
        return this.dao.existeLogIntegracaoHospital(codLog, codFilial);
    }

    /**
     * Every key comes from the eih_operacao text of the log. The release date comes from the
     * exam's dates in "dd/MM/yyyy'T'HH:mm" form, and the PDF is generated for that one exam and
     * material. The report ID is the request id followed by a two-digit sequence: "5501" with
     * sequencial "3" gives "550103".
     */
    private LaudoSinconecta logToLaudo(Registro log) throws Exception {
        LaudoSinconecta laudo = new LaudoSinconecta();
        String operacao = log.getString("eih_operacao");
        String nrExame = StringUtil.getValor(operacao, "nr_exame", true).trim();
        String nrPrescricao = StringUtil.getValor(operacao, "nr_prescricao", true).trim();
        String codFilial = StringUtil.getValor(operacao, "filial", true).trim();
        String codRequisicao = StringUtil.getValor(operacao, TAG_CODREQ, true).trim();
        String codExame = StringUtil.getValor(operacao, TAG_CODEXA, true).trim();
        String codMaterial = StringUtil.getValor(operacao, TAG_CODMAT, true).trim();
        String sequencial = StringUtil.getValor(operacao, "sequencial", true).trim();
        String idSolicitacao = StringUtil.getValor(operacao, "idSolicitacao", true).trim();
        Registro datas = this.dao.recuperarDatasExameRequisicao(codFilial, codRequisicao, codExame, codMaterial);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm");
        String dataLiberacao = sdf.format(datas.getDate("dataliberacao"));
        byte[] resultadoPDF = this.gerarResultadoPDF(codFilial, codRequisicao, codExame, codMaterial);
        laudo.setConteudo(resultadoPDF);
        laudo.setFormato("BASE64");
        laudo.setDataLiberacao(dataLiberacao);
        laudo.setNumeroPrescricao(nrPrescricao);
        laudo.setNumeroExame(nrExame);

        // Every report is sent as version 1 and with situation "L".
        String versao = "01";
        laudo.setID(idSolicitacao.concat(this.padronizarSequencialExame(sequencial)));
        laudo.setSequencia(Integer.valueOf(versao));
        laudo.setSituacao("L");
        return laudo;
    }

    /**
     * Pads only one-character values: "3" becomes "03", "" becomes "0", and "12" or "123" stay
     * unchanged.
     */
    private String padronizarSequencialExame(String sequencialExame) {
        return sequencialExame.length() < 2 ? "0".concat(sequencialExame) : sequencialExame;
    }

    /**
     * Prints the results of a single exam and material of the requisition and returns only the web
     * PDF bytes.
     */
    private byte[] gerarResultadoPDF(String codFilial, String codRequisicao, String codExame, String codMaterial) throws SQLException {
        RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(null, null, codFilial, codRequisicao, true, true, null, new String[]{codExame}, new String[]{codMaterial}, true, null, true, true, null, false, "", true, false);
        return retorno.getResultadoPdfWeb();
    }

    /**
     * Delegates to the dao and returns the guide number stored on the requisition.
     */
    public String getRequisicaoGuia(String filial, String requisicao) {
        return this.dao.getRequisicaoGuia(filial, requisicao);
    }

    /**
     * Delegates to the dao for the exam's authorization code, which here holds the hospital
     * nr_exame.
     */
    public String getAutorizaocaoExame(String filial, String requisicao, String exame, int material) {
        return this.dao.getAutorizaocaoExame(filial, requisicao, exame, material);
    }

    /**
     * Delegates to the dao, on the caller's statement, to read whether the exam was requested
     * through the integration.
     */
    public boolean getSolicitacaoTiss(Statement st, String filial, String requisicao, String exame, int material) {
        return this.dao.getSolicitacaoTiss(st, filial, requisicao, exame, material);
    }

    /**
     * Maps the hospital's care-type codes to Evtevex labels, where CA and AM share one label. Any
     * other code, including the empty default, is returned unchanged.
     */
    public String converterPrescricaoSinconectaDtoParaTipoAtendimento(PrescricaoSinconectaDto prescricao) {
        switch (prescricao.getTipoAtendimento()) {
            case "IN":
                return INTERNACAO;
            case "PA":
                return PRONTO_ATENDIMENTO;
            case "EX":
                return EXAMES;
            case "CA":
            case "AM":
                return CONSULTA_AMBULATORIAL;
            default:
                return prescricao.getTipoAtendimento();
        }
    }
}
