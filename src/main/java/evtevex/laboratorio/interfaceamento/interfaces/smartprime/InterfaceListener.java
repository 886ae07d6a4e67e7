package evtevex.laboratorio.interfaceamento.interfaces.smartprime;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * <p>
 * Classe responsável por fazer a tradução do protocolo de comunicação entre a
 * aplicação e o Smart Prime
 * </p>
 */
public class InterfaceListener extends InterfaceASTMListener {

    private ThreadRecebimento threadRecebimento;

    /**
     * Códigos da amostra recebidos na consulta do host.
     */
    protected String host_fil_codigo = null;

    protected String host_req_codigo = null;

    protected String host_rec_codigo = null;

    protected boolean hostQuery = false;

    private boolean semExames = false;

    protected String DELIMITERS = "`^&";

    public InterfaceListener() {
	RecordParser record = new RecordParser();
	record.setInterfaceASTMListener(this);
	super.setASTMRecordParser(record);

	MAX_PATIENT_NAME_CHARS = 36;
	HOST_NAME = "Evtevex";
	INSTRUMENT_NAME = "";
	INSTRUMENT_SYSTEM_VERSION = "";

	threadRecebimento = new ThreadRecebimento(this);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
	    String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
	try {

	    tx_list.clear();

	    rx_list.clear();

	    this.req_codigo = req_codigo;
	    this.fil_codigo = fil_codigo;
	    this.int_codigo = int_codigo;
	    this.pac_nome = pac_nome;
	    this.pac_sexo = pac_sexo;
	    req_idade = pac_idade;
	    req_data = data;
	    req_hora = hora;
	    this.mco_codigo = mco_codigo;
	    this.rec_codigo = rec_codigo;
	    this.pac_exames = pac_exames;
	    exames = pac_exames.split(" ", 0);
	    ultima_acao = acao;
	    curva = false;
	    rec_tuboPai = "";
	    examesFilho = new LinkedList<String>();

	    if (!hostQuery) {
		encerrarTransmissao();
		return "";
	    }
	    ExameMaterial[] alternativos = null;
	    ExameMaterial[] listaCurva = null;
	    Map<String, List<ExameMaterial>> alternativosCurva = null;
	    String short_name = StringUtil.removerAcentos(pac_nome.trim());
	    String nome1 = "";
	    String nome2 = "";
	    String nome3 = "";

	    // Nome do paciente.
	    if (short_name.indexOf(" ") > 0) {
		String[] names = short_name.split(" ");
		if (names != null && names.length > 0) {
		    nome1 = StringUtil.preencheString(names[0], 20, ' ', 0).substring(0, 19);
		}
		if (names != null && names.length > 1) {
		    nome2 = StringUtil.preencheString(names[1], 20, ' ', 0).substring(0, 19);
		}
		if (names != null && names.length > 2) {
		    nome3 = String.valueOf(names[2].charAt(0));
		}
	    } else {
		if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
		    // Nome do paciente todo em um campo curto.
		    nome1 = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
		}
	    }
	    fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);

	    StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
	    StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

	    rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
	    codigo.append(rec_codigo);

	    Statement st = Conexao.getStatement();
	    ExameMaterial exa_lista[] = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
	    String exame = exa_lista[0].toString();
	    // Separando os exames de curva.
	    List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
	    exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
	    String tipoAmostra = "";
	    // Verifica se há exames para enviar para este paciente.
	    if (exa_lista != null) {
		exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
		// Obtem o tipo de amostra relativa ao equipamento
		tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
		if (Funcoes.textoVazio(tipoAmostra)) {
		    tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
		}
		alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
		alternativos = ExamesUtil.removeDuplicados(alternativos);
	    }
	    // Tratamento de exames de curva.
	    if (!exa_listaCurva.isEmpty()) {
		List<String> exameCurva = new ArrayList<String>();
		for (ExameMaterial exameMaterial : exa_listaCurva) {
		    exameCurva.add(exameMaterial.getNomeExame());
		}
		if (Funcoes.textoVazio(rec_tuboPai)) {
		    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
		}
		if (Funcoes.textoVazio(tipoAmostra)) {
		    tipoAmostra = BDUtil
			.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
		}
		listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
		listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
		alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st,
		    exa_listaCurva, rec_tuboPai, true, examesFilho);
	    }
	    Conexao.fecharStatement(st);
	    // Faz a verificação do tipo de amostra caso esteja vazio.
	    if (Funcoes.textoVazio(tipoAmostra)) {
		if (null != exa_lista) {
		    for (ExameMaterial ex : exa_lista) {
			tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
			if (!Funcoes.textoVazio(tipoAmostra)) {
			    break;
			}
		    }
		}

		if (Funcoes.textoVazio(tipoAmostra)) {
		    for (String exFilho : examesFilho) {
			tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
			if (!Funcoes.textoVazio(tipoAmostra)) {
			    break;
			}
		    }
		}
	    }
	    // Montar o roteiro.
	    tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION,
		""));
	    StringBuilder patient_id = new StringBuilder();
	    // Identificador do paciente: filial + requisição.
	    patient_id.append(fil_codigo).append(req_codigo);
	    Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
	    String sex = "";
	    if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("")) {
		sex = "";
	    } else if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("")) {
		sex = "";
	    }
	    tx_list.add(getPatientRecord(1, patient_id.toString(), nome1, nome2, nome3, sex, dataNasc));

	    int seq = 0;
	    if (alternativos != null && alternativos.length > 0) {
		tx_list.add(getOrderRecord(++seq, codigo.toString(), "", "", codigo.toString(), alternativos, "", tipoAmostra, hostQuery ? "" : ""));
	    }

	    if (alternativosCurva != null && alternativosCurva.size() > 0) {
		String cod = sample_id.toString();
		curva = true;
		for (String key : alternativosCurva.keySet()) {
		    sample_id.setLength(0);
		    sample_id.append(cod);
		    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
		    tx_list.add(getOrderRecord(++seq, codigo.toString(), "", "", sample_id.append(tubo).toString(),
			alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), "", tipoAmostra, hostQuery ? "" : ""));
		}
	    }
	    // Rodapé.
	    tx_list.add(getTerminationRecord());

	    tx_list = makeFrames(tx_list);

	    tx_list.resetUltimoLido();

	    // Inicia o timer do tempo para timeout da comunicação com o
	    // equipamento.
	    setTX(TIME_TX);

	    tx_counter = 0;

	    // Envia o ENQ ao equipamento para iniciar a comunicação.
	    getPortaCOM().write(String.valueOf('\u0005'));

	    return "Enviando requisição de " + pac_nome;
	} catch (Exception anyException) {
	    // Mostra qualquer exceção possível.
	    ErrorLogger.mostraMensagem(null, anyException.getMessage(), anyException.getStackTrace());

	    try {
		// Anula todos os procedimentos em aberto no banco de dados.
		Conexao.anulaSQL();
	    } catch (SQLException e) {
		ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
	    }

	    return "Erro ao enviar exames: " + anyException.toString();
	}
    }

    /**
     * Envia uma requisição sem exames.
     * @param fil_codigo código da filial.
     * @param req_codigo código da requisição.
     * @param rec_codigo código de recebimento.
     */
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo, String rec_codigo) {
	try {
	    semExames = true;

	    if (null == tx_list) {
		tx_list = new MemoryList<String>();
	    }

	    if (null == rx_list) {
		rx_list = new MemoryList<String>();
	    }

	    // Registro do cabeçalho de envio.
	    tx_list.add(ASTMStandard
		.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
	    if (tx_list.size() < 0) {
		throw new Exception("Não foi possível montar o cabeçalho de envio");
	    }

	    // Montar os dados do paciente.
	    tx_list.add(getPatientRecord(1, fil_codigo + req_codigo, fil_codigo + req_codigo, "", "", "", null));
	    if (tx_list.size() < 0) {
		throw new Exception("Não foi possível montar o paciente de envio");
	    }

	    // Monta o registro do exame.
	    tx_list.add(getOrderRecord(1, "", "", "", fil_codigo + req_codigo + rec_codigo, null, "", "", hostQuery ? "" : ""));
	    if (tx_list.size() < 0) {
		throw new Exception("Não foi possível montar o paciente de envio");
	    }

	    // Rodapé.
	    tx_list.add(getTerminationRecord());
	    if (tx_list.size() < 0) {
		throw new Exception("Não foi possível montar o rodapé de envio");
	    }

	    tx_list = makeFrames(tx_list);
	    // Define a lista para começar no início.
	    tx_list.resetUltimoLido();
	    // Inicia o timer do tempo para timeout da comunicação com o equipamento.
	    setTX(TIME_TX);
	    tx_counter = 0;
	    getPortaCOM().write(String.valueOf('\u0005'));
	} catch (Exception e1) {
	    ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
	    try {
		// Anula todos os procedimentos em aberto no banco de dados.
		Conexao.anulaSQL();
	    } catch (SQLException e) {
		ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
	    }
	}
    }

    /**
     * Cria um registro de pedido.
     * @param order_sequence Número sequencial do pedido.
     * @param sampleId Identificador da amostra.
     * @param sampleTray Rack da amostra.
     * @param samplePos Posição do tubo no rack.
     * @param codBarra Código de barras do tubo.
     * @param alternativos Exames a solicitar.
     * @param prioridade Prioridade.
     * @param tipoAmostra Tipo de amostra.
     * @param reportType Tipo de relatório.
     * @return Registro do pedido.
     */
    protected String getOrderRecord(int order_sequence, String sampleId, String sampleTray, String samplePos, String codBarra,
	ExameMaterial[] alternativos, String prioridade, String tipoAmostra, String reportType) {

	StringBuilder record = new StringBuilder("");

	// Número de seguência do registro 'Record number' (campo 2 do registro).
	record.append(order_sequence).append("|");
	// Identificador da amostra 'Specimen ID' (campo 3).
	record.append(sampleId).append("^");
	// Rack (se houver rack) (campo 3).
	record.append(sampleTray).append("^");

	// Posição do tubo no rack (se houver rack) (campo 3).
	record.append(samplePos).append("|");
	// Código de barras da amostra 'Instrument specimen ID' (campo 4).
	record.append(codBarra).append("|");
	// Lista de códigos dos exames (campo 5).
	if (alternativos != null && alternativos[0] != null) {
	    record.append("^^^");
	    record.append(alternativos[0].getNomeExame());
	    for (int i = 1; i < alternativos.length; i++) {
		if (null != alternativos[i]) {
		    record.append("");
		    record.append(alternativos[i].getNomeExame());
		}
	    }
	}

	record.append("|");
	// Prioridade (campo 6).
	record.append(prioridade).append("|");
	// Data/hora solicitação 'Request date time' (campo 7).
	record.append(ASTMStandard.getCurrentMoment()).append("|");
	// Data/hora da colheita 'Collection date time' (campo 8).
	record.append(ASTMStandard.getCurrentMoment()).append("|");
	// Campos 9 à 15 - ignorados.
	record.append(StringUtil.repeteCaractere('|', 7));
	// Tipo de amostra (campo 16).
	record.append(tipoAmostra).append("|");
	// Campos 17 à 25 - ignorados.
	record.append(StringUtil.repeteCaractere('|', 9));
	// Campo 26: tipo de relatório.
	record.append(reportType).append("|");
	// Campos 27 à 30 - ignorados.
	record.append(StringUtil.repeteCaractere('|', 4));

	record.append('\r');

	return record.toString();
    }

    /**
     * Monta um registro do paciente (P).
     * @param patient_sequence Sequência dos registros do paciente.
     * @param patient_id ID do paciente.
     * @param pac_nome Primeira parte do nome do paciente.
     * @param pac_nome2 Segunda parte do nome do paciente.
     * @param pac_nome3 Terceira parte do nome do paciente.
     * @param pac_sexo Sexo do paciente.
     * @param dataNasc Data de nascimento do paciente.
     * @return Registro do paciente.
     */
    protected String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_nome2, String pac_nome3, String pac_sexo,
	Date dataNasc) {

	StringBuilder record = new StringBuilder("");

	// Número de seguência do registro 'Record number'.
	record.append(patient_sequence).append("||");
	// Identificador do paciente 'Patient id'.
	record.append(patient_id == null ? "" : patient_id);
	record.append("||");
	// Nome do paciente.
	record.append(pac_nome).append("^").append(pac_nome2).append("^").append(pac_nome3).append("||");
	// Data de nascimento.
	record.append(dataNasc == null ? "" : Funcoes.formataData("", dataNasc)).append("|");

	// Sexo do paciente e campos restantes ignorados.
	record.append(pac_sexo).append("||||||||||||||||||||||||||");

	return record.toString();
    }

    /**
     * Montar o rodapé da transmissão.
     * @return Registro de término.
     */
    private String getTerminationRecord() {
	StringBuilder record = new StringBuilder("");

	record.append('\r');

	return record.toString();
    }

    @Override
    public String getErroTraduzido(String erro) {
	return null;
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
	try {
	    // Retira o primeiro caractere.
	    String sampleId = starting_range.substring(1).trim();

	    hostQuery = true;

	    if (Funcoes.textoVazio(sampleId)) {
		fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
		return;
	    }

	    // Valida o tamanho do código da amostra.
	    if (sampleId.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
		.getDigitosTuboTubo())) {
		fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
		return;
	    }

	    host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
	    sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
	    host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
	    host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
	    hostQuery = true;
	} catch (Exception exc) {
	    ErrorLogger.mostraMensagem(null, exc.getMessage(), exc.getStackTrace(), "Smart prime: Host Query Response");
	}
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
	super.tratarEndOfTX();
	if (hostQuery) {
	    responseHostQuery();
	}
    }

    /**
     * Response to a host query request.
     */
    public void responseHostQuery() {
	try {
	    String fil_codigo = host_fil_codigo;
	    String req_codigo = host_req_codigo;
	    String rec_codigo = host_rec_codigo;
	    String pac_nome = null;
	    String pac_sexo = null;
	    String pac_idade = null;
	    String data = null;
	    String hora = null;
	    String prioridade = null;
	    String int_codigo = null;
	    String mco_codigo = null;
	    String pac_exames = null;
	    String acao = "";

	    if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
		return;
	    }

	    // Obtem a referência ao painel do equipamento.
	    // Ler a aba das requisições pendentes do equipamento.
	    Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
	    PanelAbaAbstrata aba = equipamento.getTab(0);
	    if (req != null) {
		pac_exames = (String) req[aba.getColIndice("Exame")];
	    }
	    // Ler a aba das requisições enviadas do equipamento.
	    if (req == null) {
		req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
		aba = equipamento.getTab(1);
		if (Funcoes.textoVazio(pac_exames) && req != null && aba != null) {
		    pac_exames = (String) req[aba.getColIndice("Exame")];
		}
		if (req != null) {
		    pac_exames += " ";
		    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
		    for (Object[] r : reqs) {
			pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
		    }
		    pac_exames = pac_exames.trim();
		}
	    }
	    // Ler a aba das requisições transferidas do equipamento.
	    if (req == null) {
		req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
		if (req != null) {
		    aba = equipamento.getTab(2);
		    pac_exames = "";
		    if (req != null) {
			List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
			for (Object[] r : reqs) {
			    if (Integer.parseInt((String) r[aba.getColIndice("")]) > 2
				&& Integer.parseInt((String) r[aba.getColIndice("")]) < 7) {
				pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
			    }

			}
			pac_exames = pac_exames.trim();
		    }
		    if (Funcoes.textoVazio(pac_exames)) {
			req = null;
		    }
		}
	    }
	    host_fil_codigo = null;
	    host_req_codigo = null;
	    host_rec_codigo = null;
	    if (req != null) {
		pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
		pac_sexo = aba.getColIndice("") >= 0 ? (String) req[aba.getColIndice("")] : null;
		data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
		hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
		int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
		mco_codigo = aba.getColIndice("") >= 0 ? (String) req[aba.getColIndice("")] : null;
		enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
	    } else {
		enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
	    }
	} catch (Exception exc) {
	    ErrorLogger.mostraMensagem(null, exc.getMessage(), exc.getStackTrace(), "Smart Prime: Host Query Response");
	    hostQuery = false;
	}
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
	// Analisa se os campos estão todos preenchidos, caso não estejam apenas finaliza
	// a comunicação com o Smart Prime.
	if (semExames || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(pac_exames) || Funcoes.textoVazio(rec_codigo) || Funcoes.textoVazio(fil_codigo)
	    || Funcoes.textoVazio(mco_codigo)) {
	    interromperTimer();
	    // Envia o comando que finaliza a transmissão.
	    getPortaCOM().write(String.valueOf('\u0004'));
	    // Limpa as informações.
	    limpaDadosRequisicao();
	    // Atualizar as tabelas de exames pendentes, transferidos e enviados.
	    fireAtualizarTabela();
	    fireAtualizarTabela(0);
	    setIdle();
	    // Voltando o valor de "semExames" para a condição original.
	    semExames = false;

	} else {

	    // Todos os resultados foram enviados?
	    if (tx_list.getUltimoLido() == tx_list.size() - 1) {
		// Sim

		Statement st = Conexao.getStatement();
		// Verifica se há exames para enviar para este paciente.
		if (exames != null) {
		    for (int i = 0; i < exames.length; i++) {
			// Atualzar a situação dos exames.
			if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
			    for (String exame : examesFilho) {
				int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
				if (situacao < 2) {
				    BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai,
					1);
				} else {
				    BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai,
					3);
				}
			    }

			    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
			    if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {

				if (situacao < 2) {
				    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
					1);
				} else {
				    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
					3);
				}
			    }
			} else {
			    if (!examesFilho.isEmpty()) {
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
				// Atualiza os exames desmembrados
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
				    situacao < 2 ? 1 : 3);
				// Atualiza os filhos.
				BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2
				    ? 1
				    : 3);
			    } else {
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
				    situacao < 2 ? 1 : 3);
			    }
			}
		    }

		    Conexao.arquivaSQL();
		    String acao = ultima_acao.equals("") ? "excluido(s)" : "enviado(s)";
		    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
		} else {
		    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
		}
		Conexao.fecharStatement(st);
	    }

	    interromperTimer();

	    // Envia o comando que finaliza a transmissão.
	    if (hostQuery) {
		getPortaCOM().write(String.valueOf('\u0004'));
	    }

	    // Dispara as atualizações após o atendimento do paciente.
	    if (ultima_acao.equals("")) {
		firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
	    }

	    // Limpa as informações.
	    limpaDadosRequisicao();

	    // Atualizar as tabelas de exames pendentes, transferidos e enviados.
	    fireAtualizarTabela();
	    fireAtualizarTabela(0);

	    setIdle();
	}
	hostQuery = false;
    }

    @Override
    public void teste() {
	int op = JOptionPane.showOptionDialog(null, "", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] {
	    "",
	    "",
	    "",
	    "" },
	    null);

	if (op == 0) {
	    query();
	} else if (op == 1) {
	    confirmacaoACK();
	} else if (op == 2) {
	    resultado();
	} else if (op == 3) {
	    finalizaTransmissao();
	}
    }

    /**
     * Finaliza a transmissão.
     */
    protected void finalizaTransmissao() {
	handShakeCharReceived('\u0004');
    }

    /**
     * Confirmação de ACK.
     */
    protected void confirmacaoACK() {
	for (int i = 0; i < 10; i++) {
	    handShakeCharReceived('\u0006');
	}
    }

    /**
     * Realiza query.
     */
    private void query() {
	String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra?");

	parse(equipamento.arruma(""));
	parse(equipamento.arruma("" + idAmosta + ""));
	parse(equipamento.arruma(""));
	parse(equipamento.arruma(""));
	parse(equipamento.arruma(""));

	finalizaTransmissao();
    }

    private void resultado() {
	String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");
	String alternativo = JOptionPane.showInputDialog("Informe o alternativo do exame?");

	if (!Funcoes.textoVazio(idAmostra) && !Funcoes.textoVazio(alternativo)) {
	    parse(equipamento.arruma(""));
	    parse(equipamento.arruma("" + idAmostra + ""));
	    parse(equipamento.arruma(""));
	    parse(equipamento.arruma(""));
	    parse(equipamento.arruma(""));
	} else {
	    return;
	}
    }

}
