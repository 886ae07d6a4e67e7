package evtevex.laboratorio.interfaceamento.interfaces.selectrael200serial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.InterfaceConfiguracao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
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

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.InterfaceListener {

    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    @Override
    public void responseHostQuery() {
        try {

            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;

            //Verifica os exames disponiveis na requisicao
            //e repassa para o equipamento
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String rack = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";

            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS, false, true);
            PanelAbaAbstrata aba = equipamento.getTab(0);

            if (!Funcoes.objectIsNull(req)) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }

            List<Object[]> list_req = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            for (Object[] r : list_req) {
                pac_exames = pac_exames.isEmpty() ? pac_exames : pac_exames + " ";
                pac_exames += (String) r[aba.getColIndice("Exame")];
            }

            if (Funcoes.objectIsNull(req)) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                if (Funcoes.textoVazio(pac_exames) && !Funcoes.objectIsNull(req) && !Funcoes.objectIsNull(aba)) {
                    pac_exames = (String) req[aba.getColIndice("Exame")];
                }

                if (!Funcoes.objectIsNull(req)) {
                    List<Object[]> list_req_fila_espera = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : list_req_fila_espera) {
                        pac_exames = pac_exames.isEmpty() ? pac_exames : pac_exames + " ";
                        pac_exames += (String) r[aba.getColIndice("Exame")];
                    }
                }
            }

            if (Funcoes.objectIsNull(req)) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (!Funcoes.objectIsNull(req)) {
                    aba = equipamento.getTab(2);

                    if (Funcoes.textoVazio(pac_exames)) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }

                    if (!Funcoes.objectIsNull(req)) {
                        List<Object[]> list_req_hist = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : list_req_hist) {
                            pac_exames = pac_exames.isEmpty() ? pac_exames : pac_exames + " ";
                            pac_exames += (String) r[aba.getColIndice("Exame")];
                        }
                    }
                }
            }

            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;

            if (!Funcoes.objectIsNull(req)) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            } else {
                //Não possui requisição, apenas fecha o frame
                tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
                        INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();
                setTX(TIME_TX);
                tx_counter = 0;
                getPortaCOM().write(String.valueOf('\u0005'));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Selectra EL 200: Host Query Response");
        }
    }


    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
                                   String data, String hora, String rackposition, String prioridade,
                                   String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
                                   String rec_codigo, String pac_exames, String acao) {

        try {
            tx_list.clear();
            rx_list.clear();
            this.req_codigo = req_codigo;
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            this.req_idade = pac_idade;
            this.req_data = data;
            this.req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            this.exames = pac_exames.split(" ");
            this.ultima_acao = acao;
            this.curva = false;
            this.rec_tuboPai = "";
            examesFilho = new LinkedList<>();
            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;

            Map<String, List<ExameMaterial>> alternativosCurva = null;

            String short_name = StringUtil.removerAcentos(pac_nome);

            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            Date dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String dtNascPac = "";
            if (!Funcoes.objectIsNull(dateNascPac)) {
                dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
            }

            //código master
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);

            //código secundário
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            Statement st = Conexao.getStatement();

            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
                    exa_lista[0].getCodigo().toString(), int_codigo);

            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            if (!Funcoes.objectIsNull(exa_lista)) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            } else {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
            }

            if (hostQuery) {
                if (!exa_listaCurva.isEmpty()) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo,
                            exa_listaCurva.get(0).getString(), mco_codigo);
                }
            }

            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);

            if (!exa_listaCurva.isEmpty()) {
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
            }
            Conexao.fecharStatement(st);

            String nome = short_name;
            StringBuilder frame = new StringBuilder();
            String t = " ";

            if (!Funcoes.objectIsNull(alternativosCurva) && alternativosCurva.size() > 0) {
                for (String key : alternativosCurva.keySet()) {
                    String recCodigo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());

                    if (hostQuery && !recCodigo.equals(rec_codigo)) {
                        continue;
                    }

                    frame.append(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                            null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

                    t = ASTMStandard.getDefaultPatientRecord(1, "", "", nome, "", pac_sexo, dtNascPac, "");
                    frame.append(t);

                    int seq = 0;
                    List<ExameMaterial> listaExames = new ArrayList<ExameMaterial>();
                    ExameMaterial[] examesMaterial = alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]);
                    for (int i = 0; i < examesMaterial.length; i++) {
                        examesFilho.add(examesMaterial[i].getNomeExame());

                        listaExames.add(examesMaterial[i]);
                    }

                    String cod = fil_codigo + req_codigo;

                    boolean possuiExame = false;
                    List<ExameMaterial> listaEx = alternativosCurva.get(key);
                    for (int i = 0; i < exa_lista.length; i++) {

                        if (listaEx.get(0).equals(exa_lista[i])) {
                            possuiExame = true;
                            break;
                        }
                    }

                    if (!possuiExame) {
                        for (int i = 0; i < exa_lista.length; i++) {
                            listaExames.add(exa_lista[i]);
                        }
                    }

                    curva = true;

                    sample_id.setLength(0);
                    sample_id.append(cod);

                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    seq++;
                    t = getOrderRecord(seq, sample_id.append(tubo).toString(), rackposition, listaExames,
                            "R", "N", tipo_amostra, "O");
                    frame.append(t);

                    t = "L|1\r";
                    frame.append(t);
                }
            } else if (!Funcoes.objectIsNull(alternativos) && alternativos.length > 0) {
                frame.append(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                        null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

                t = ASTMStandard.getDefaultPatientRecord(1, "", "", nome, "", pac_sexo, dtNascPac, "");
                frame.append(t);

                int seq = 0;
                if (!Funcoes.objectIsNull(alternativos) && alternativos.length > 0) {
                    seq++;
                    t = getOrderRecord(seq, codigo.toString(), rackposition, alternativos,
                            "R", "N", tipo_amostra, "O");
                    frame.append(t);
                }

                t = "L|1\r";
                frame.append(t);
            }

            tx_list.add(frame.toString());

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
            hostQuery = false;

            InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
            infoExame.setInterface(int_codigo);
            infoExame.setTuboPai(rec_tuboPai);
            infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
            infoExame.setCurva(curva);

            examesEnviados.add(infoExame);

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            hostQuery = false;
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Retorna o record Order
     */
    protected String getOrderRecord(int order_sequence, String sample_id, String sample_id_type,
                                    List<ExameMaterial> listaExame, String priority, String action_code,
                                    String sample_type, String report_type) {
        final char DELIMIT = '|';

        StringBuilder record = new StringBuilder("O").append(DELIMIT);
        record.append(order_sequence).append(DELIMIT);
        record.append(sample_id == null ? "" : sample_id).append(DELIMIT);
        record.append(sample_id_type == null ? "" : sample_id_type).append(DELIMIT);
        if (listaExame != null && !listaExame.isEmpty()) {
            for (ExameMaterial exameMaterial : listaExame) {
                record.append("^^^");
                record.append(exameMaterial.getNomeExame());
            }
        }
        record.append(DELIMIT);

        record.append(priority == null ? "" : priority);
        record.append(DELIMIT).append(ASTMStandard.getCurrentMoment());
        record.append("|||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||");
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append(DELIMIT);
        record.append('\r');

        return record.toString();
    }

    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;
            int stx_index = message.indexOf(getMsgStart());

            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            }

            if (stx_index > 0) {
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }

            message = message.substring(1, message.length() - 2);
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2);

            if (checkCRC(message, checksum)) {
                if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                    String anterior = rx_list.get(rx_list.getUltimoInserido());
                    message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;

                if (message.contains(String.valueOf('\r'))) {
                    String[] tmp = message.split(String.format("[%s]", Character.valueOf('\r')));

                    for (String s : tmp) {
                        if (s.length() > 1) {
                            rx_list.add(s);
                        }
                    }
                } else {
                    rx_list.add(message);
                }

                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    middleFrame = true;
                    return "";
                }

                rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);

                while (!rx_list.isEmpty()) {
                    String s = rx_list.remove(0);
                    recordParser.recordFound(s);
                }
                Conexao.arquivaSQL();

                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);

                return "";
            } else {
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        while (!examesEnviados.isEmpty()) {
            encerrarTransmissao(examesEnviados.remove(0));
        }

        interromperTimer();

        getPortaCOM().write(String.valueOf('\u0004'));
        getPortaCOM().clearInputString();

        if (ultima_acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }

        fireAtualizarTabela(0);

        setIdle();
    }


    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {

        Statement st = Conexao.getStatement();

        if (infoExame != null) {
            String[] exames = infoExame.getExames().split(" ");
            String fil_codigo = infoExame.getFilial();
            String int_codigo = infoExame.getInterface();
            String req_codigo = infoExame.getCodigo();
            String mco_codigo = infoExame.getMaterial();
            String rec_tuboPai = infoExame.getTuboPai();
            String rec_codigo = infoExame.getRecipiente();
            boolean curva = infoExame.isCurva();


            //Atualiza a situação dos exames enviados
            for (int i = 0; i < exames.length; i++) {
                String[] examesFilho = infoExame.getExamesFilho().split(" ");
                if (!Funcoes.textoVazio(rec_tuboPai) && curva && examesFilho != null && examesFilho.length > 0) {
                    for (String exame : examesFilho) {
                        int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i],
                                mco_codigo, rec_tuboPai, exame, mco_codigo);
                        BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo,
                                exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai,
                                situacao < 2 ? 1 : 3);
                    }

                    int situacao = getExameSituacao(st, fil_codigo, int_codigo,
                            req_codigo, exames[i], mco_codigo, rec_codigo);
                    if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                        atualizarSituacaoExame(st, fil_codigo, req_codigo,
                                rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    }
                } else {
                    if (examesFilho != null && examesFilho.length > 0) {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo,
                                req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo,
                                rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);

                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo,
                                exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                    }
                }

                int situacao = getExameSituacao(st, fil_codigo, int_codigo,
                        req_codigo, exames[i], mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo,
                        rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
            }

            Conexao.arquivaSQL();

            String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
            fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome,
                    0, 10000);

        } else {
            fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome,
                    0, 10000);
        }
        Conexao.fecharStatement(st);


        if (ultima_acao.equals("N")) {
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(),
                    infoExame.getSexo(), infoExame.getIdade(),
                    infoExame.getData(), infoExame.getHora(),
                    infoExame.getExames());
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        if (isTX()) {
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
                encerrarTransmissao();
            } else {
                enviarProximoFrame();
            }
        } else {
            encerrarRecepcao();
        }
    }

    @Override
    protected void encerrarRecepcao() {
        getPortaCOM().clearInputString();
        setIdle();
    }

    @Override
    public void teste() {
        String req = "010005965504";
        int op = JOptionPane.showOptionDialog(null,
                "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                null, new String[]{"Query", "ACK", "Resultado", "EOT"}, null);

        if (op == 0) {
            parse(equipamento.arruma("[STX]2Q|1|" + req + "||ALL|\t|||||||O[CR][ETX]05[LINE]"));
            parse(equipamento.arruma("[STX]3L|1|F[CR][ETX]05[LINE]"));
            handShakeCharReceived('\u0004');
        } else if (op == 1) {
            handShakeCharReceived('\u0006');
        } else if (op == 2) {
            parse(equipamento.arruma("[STX]1H|\\^&|||SELE||||1.0|||P|LIS2-A|20060126162409[CR][ETX]05[LINE]"));
            parse(equipamento.arruma("[STX]2P|1||||Ana Teixeira||19650917|F[CR][ETX]05[LINE]"));
            parse(equipamento.arruma("[STX]3O|1|" + req + "|||R|||||||||||Dr. Moreira|||||||||I[CR][ETX]05[LINE]"));
            parse(equipamento.arruma("[STX]7R|1|^^^TRIG|61.1|mmol/l|^4.0^6.9|H^N||F||||20060126162405[CR][ETX]05[LINE]"));
            parse(equipamento.arruma("[STX]9L|1|F[CR][ETX]05[LINE]"));
        }
    }
}
