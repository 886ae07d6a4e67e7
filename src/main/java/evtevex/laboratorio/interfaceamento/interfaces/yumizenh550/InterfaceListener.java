package evtevex.laboratorio.interfaceamento.interfaces.yumizenh550;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.yumizenh500.InterfaceListener {

    private List<String> request = new ArrayList<>();
    protected boolean hostQuery = false;
    private boolean query = false;

    boolean exr_codigoapoiado = false;

    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        INSTRUMENT_NAME = "H500^708YOXH01014^2.1.0.1c";
        MAX_PATIENT_NAME_CHARS = 50;
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }


    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;
            int stx_index = message.indexOf(getMsgStart());
            if (stx_index < 0 || message.length() <= 5) return "Erro no bloco enviado pelo equipamento";
            if (stx_index > 0) message = message.substring(stx_index);
            else if (stx_index < 0)
                return "Erro no bloco enviado pelo equipamento";

            message = message.substring(1, message.length() - 2);            // remover o STX inicial e os dois caracteres finais
            checksum = message.substring(message.length() - 2);                // capturar a soma de verificação (CRC)
            termination = message.substring(message.length() - 3, message.length() - 2);    // capturar a terminação
            message = message.substring(0, message.length() - 2);            // capturar o conteúdo do frame

            // testar a soma de verificação
            if (checkCRC(message, checksum)) {
                // juntar os sub-frames de uma mensagem (caso os haja separados)
                if (middleFrame && (rx_list.getUltimoInserido() <= rx_list.size()) && (rx_list.size() > 0)) {
                    String anterior = rx_list.get(rx_list.getUltimoInserido());
                    message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
                    rx_list.remove(rx_list.getUltimoInserido());
                    middleFrame = false;
                }
                // capturar a mensagem no buffer de recepção
                rx_list.add(message);
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    middleFrame = true;
                    /* mensagem truncada: aguardar o restante antes de processá-la */
                    return "";
                } else {
                    // retirar registros duplicados
                    rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);
                    while (!rx_list.isEmpty()) {
                        String registro = rx_list.remove(0);
                        recordParser.recordFound(registro);
                    }
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                }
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
        return "";
    }


    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
                                   String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        try {
            if (tx_list == null) tx_list = new evtevex.util.MemoryList<>();
            if (rx_list == null) rx_list = new evtevex.util.MemoryList<>();
            tx_list.clear();
            rx_list.clear();
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            this.req_idade = pac_idade;
            this.req_data = data;
            this.req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            exames = pac_exames.split(" ", 0);
            ultima_acao = acao;

            Statement st = Conexao.getStatement();
            String short_name = evtevex.util.StringUtil.removerAcentos(pac_nome);
            String sobrenome = null;

            if (short_name.length() > MAX_PATIENT_NAME_CHARS)
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);

            if (short_name.indexOf(" ") > 0) {
                String[] names = short_name.split(" ");
                String firstName = names[0];
                if (firstName.length() > MAX_PATIENT_NAME_CHARS)
                    firstName = firstName.substring(0, MAX_PATIENT_NAME_CHARS);
                if (names.length > 2) {
                    if (!Funcoes.textoVazio(names[1]))
                        short_name = "" + names[1].charAt(0);
                }

                sobrenome = names[names.length -1];
                if (sobrenome.length() > 20)
                    sobrenome = sobrenome.substring(0, 20);

                short_name = firstName;
            }

            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);

            if (mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                codigo.setLength(0);
                codigo.append(mapaParametros.get("codigoApoiado"));
            }

            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = "";
            if (exa_lista.length > 0) {
                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            }
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);

            String patient_id = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
            String laboratory_pid = null;


            Date dataNascimento = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String pac_nascimento = "";
            if (dataNascimento != null)
                pac_nascimento = Funcoes.formataData("yyyyMMdd", dataNascimento);

            String med_nome = buscaMedicoRequisicao(fil_codigo, req_codigo);

            tx_list.add(getHeaderRecord(DELIMITERS, PASSWORD, INSTRUMENT_NAME, null, null,
                    HOST_NAME, INSTRUMENT_SYSTEM_VERSION, "E 1394-97"));

            if (tx_list.size() < 0) fireExcecaoEncontrada("Não foi possível montar o cabeçalho de envio");
            tx_list.add(getPatientRecord(1, patient_id, codigo.toString(), null, short_name,
                    sobrenome, pac_sexo, pac_nascimento, med_nome, null, null));
            if (tx_list.size() < 0) fireExcecaoEncontrada("Não foi possível  montar o registro do paciente");
            for (ExameMaterial exameMaterial : alternativos) {
                tx_list.add(getOrderRecord(1, codigo.toString(), exameMaterial, "R", "", acao,
                        tipo_amostra, rackposition, "O"));
            }
            if (tx_list.size() < 0) fireExcecaoEncontrada("Não foi possível montar o registro da requisicao");

            tx_list.add(getDefaultTerminationRecord("N"));
            if (tx_list.size() < 0) fireExcecaoEncontrada("Não foi possível montar o rodapé de envio");

            tx_list = makeFrames(tx_list);

            this.tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
            return String.format("Enviando requisição de %s", pac_nome);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return String.format("Erro ao enviar exames: %s", e.toString());
        }
    }

    @Override
    protected void tratarAcknowledge()
            throws Exception {
        if (this.isTX()) {
            if ((tx_list.isEmpty()) || (tx_list.getUltimoLido() != (tx_list.size() - 1))) enviarProximoFrame();
            else encerrarTransmissao();
        } else if (this.isRX()) {
            caracterNaoEsperado();
        } else caracterNaoEsperado();
    }

    @Override
    public java.lang.String buscaMedicoRequisicao(String fil_codigo, String req_codigo) throws java.sql.SQLException {
        // os códigos são concatenados no SQL: aceitar somente valores numéricos
        if ((fil_codigo != null && !fil_codigo.trim().matches("\\d+"))
                || (req_codigo != null && !req_codigo.trim().matches("\\d+"))) {
            return "";
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select a.med_crm, a.med_uf, b.med_nome from requisicao a ");
        sql.append(" left join medico b on a.fil_codigo = b.fil_codigo and a.med_conselho = b.med_conselho and a.med_crm = b.med_crm and a.med_uf = b.med_uf ");
        sql.append(" where a.fil_codigo = ").append(fil_codigo);
        sql.append(" and a.req_codigo = ").append(req_codigo);
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(sql.toString());
        if (rs.next()) {
            sql.setLength(0);
            sql.append(rs.getString("med_crm"));
            sql.append("^");
            String nomeMedico = rs.getString("med_nome");
            if (!Funcoes.textoVazio(nomeMedico)) {
                String[] names = nomeMedico.split(" ");
                String primeiroNome = names[0];
                if (!Funcoes.textoVazio(primeiroNome) && primeiroNome.length() > 10) {
                    nomeMedico = primeiroNome.substring(0, 11);
                }
                nomeMedico = evtevex.util.StringUtil.removerAcentos(primeiroNome);
                sql.append(nomeMedico);
            }
            Conexao.fecharStatement(st);
            return sql.toString();
        }
        Conexao.fecharStatement(st);
        return "";
    }



    @Override
    public String getHeaderRecord(String delimiters, String password, String sender_id_name, String sender_id_system,
                                  String control, String receiver_id_name, String receiver_id_system, String version_number) {
        StringBuilder record = new StringBuilder("H|");
        record.append(delimiters == null ? "" : delimiters);    // delimitadores
        record.append("||");
        record.append("|");
        record.append(HOST_NAME);                        // remetente
        record.append("|||||||P|");                      // processamento
        record.append("LIS2-A2");                        // versão
        record.append("|");
        record.append(getCurrentMoment());               // data e hora da mensagem
        record.append('\r');
        return record.toString();
    }

    @Override
    public String getCurrentMoment() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }


    private String getOrderRecord(int sequence, String sampleId, ExameMaterial alternativo, String priorty, String horaColeta, String acao,
                                  String tipo_amostra, String rackPos, String reportType) {

        StringBuilder record = new StringBuilder("O");

        record.append("|").append(sequence);        // subregistro 1 - Sequencia
        record.append("|").append(sampleId);        // subregistro 2 - Etiqueta
        record.append("|");            // subregistro 3
        record.append("|^^^").append(alternativo.getNomeExame()); // subregistro 4 - Teste
        record.append("|").append(priorty);                    // subregistro 5 - Prioridade
        record.append("|").append(Funcoes.formataData("yyyyMMddHHmmss", new java.util.Date())); // subregistro 6 - Data da ordem
        record.append("|").append(horaColeta);                    // subregistro 7 - Data da coleta
        record.append("|"); // subregistro 8
        record.append("|");           // subregistro 9
        record.append("|"); // subregistro 10
        record.append("|").append("N");          // subregistro 11
        record.append("|"); // subregistro 12
        record.append("|"); // subregistro 13
        record.append("|"); // subregistro 14
        record.append("|"); // subregistro 15
        record.append("|"); // subregistro 16
        record.append("|"); // subregistro 17
        record.append("|"); // subregistro 18
        record.append("|"); // subregistro 19
        record.append("|"); // subregistro 20
        record.append("|"); // subregistro 21
        record.append("|"); // subregistro 22
        record.append("|"); // subregistro 23
        record.append("|"); // subregistro 24
        record.append("|").append("Q"); // subregistro 25
        record.append("|||||");

        record.append('\r');
        return record.toString();
    }

    private String getPatientRecord(int patient_sequence, String patient_id,
                                    String laboratory_pid, String patient_id3, String pac_nome, String pac_sobrenome, String pac_sexo,
                                    String pac_nascimento, String med_nome, String comment, String location) {
        StringBuilder record = new StringBuilder("P"); // registro tipo P
        record.append("|").append(patient_sequence); // subregistro 1
        record.append("|"); // subregistro 2
        // TODO: verificar se este campo deve ser o código de paciente vindo do laboratório ou o da unidade hospitalar
        record.append("|").append(patient_id == null ? "" : patient_id);    // subregistro 3
        record.append("|"); // subregistro 4
        record.append("|"); // subregistro 5
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);        // subregistro 5 - sobrenome
        record.append(pac_nome == null ? "" : ("^" + pac_nome));            // subregistro 5 - nome
        record.append("|"); // subregistro 6
        record.append("|").append(pac_nascimento == null ? "" : pac_nascimento);// subregistro 7
        record.append("|").append(pac_sexo == null ? "U" : pac_sexo);        // subregistro 8
        record.append("|"); // subregistro 9
        record.append("|"); // subregistro 10
        record.append("|"); // subregistro 11
        record.append("|"); // subregistro 12
        record.append("|"); // subregistro 13
        record.append('\r');

        return record.toString();
    }

    @Override
    public String getDefaultTerminationRecord(String termination_code) {
        StringBuilder record = new StringBuilder("L|1|");
        record.append('\r');

        return record.toString();
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            String sampleId = starting_range.substring(1).trim();
            hostQuery = true;

            if (!Funcoes.textoVazio(sampleId)) {
                ArrayList<String> amostras = new ArrayList<>();
                if (sampleId.contains("\\")) {
                    amostras = StringUtil.explode(sampleId, "\\");
                } else {
                    amostras.add(sampleId);
                }
                for (String amostra : amostras) {
                    if (Funcoes.textoVazio(amostra)) {
                        fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                        continue;
                    }
                    if (amostra.trim().length() != ((ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()))) {
                        fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                        continue;
                    }

                    if (!request.contains(amostra)) {
                        request.add(amostra);
                    }
                }
                if (!request.isEmpty()) {
                    hostQuery = true;
                } else {
                    fireExcecaoEncontrada(String.format("Pedido de amostra do aparelho sem nenhum Sample ID: %s", starting_range));
                }

            } else {
                fireExcecaoEncontrada("Pedido de amostra do aparelho sem nenhum Sample ID");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }


    @Override
    public void responseHostQuery() {
        try {
            if (request.isEmpty()) {
                return;
            }
            String sampleId = request.remove(0);

            String codigoEtiqueta = sampleId;
            String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());

            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            StringBuilder pac_exames = new StringBuilder("");
            String acao = "N";
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);  // tubo

            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames.append((String) req[aba.getColIndice("Exame")]);
            }

            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES); // checkin

                aba = equipamento.getTab(1);

                if (req != null) {
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                }
            }

            String situacao = null;
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS); // chegada
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (req != null) {
                        String tuboPai = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
                                situacao = (String) r[aba.getColIndice("Sit")];
                                String exame = (String) r[aba.getColIndice("Exame")];
                                mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
                                int_codigo = (String) req[aba.getColIndice("Interface")];

                                if (BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai)) {
                                    pac_exames.append(exame).append(" ");
                                    acao = "A";
                                } else {
                                    BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai);
                                    if (filhos != null) {
                                        for (BDExame bdExame : filhos) {
                                            if (Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)) {
                                                if (bdExame.getSituacao() > 2 && bdExame.getSituacao() < 7) {
                                                    pac_exames.append(bdExame.getExame()).append(" ");
                                                    acao = "A";
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            if (req != null && !Funcoes.textoVazio(pac_exames.toString())) {

                String req_codigoapoio = null;
                if (exr_codigoapoiado) {
                    if (req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
                        String requisicao = (String) req[aba.getColIndice("Código")];
                        if (ParametrosGerais.isAgruparGuiasInterface()) {
                            requisicao = (String) req[aba.getColIndice("Multiguia")];
                        }
                        String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
                        String tubo = (String) req[aba.getColIndice("Tubo")];
                        tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

                        if (req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
                            req_codigoapoio = (String) req[aba.getColIndice("Cod. Apoiado")];
                        }

                        fil_codigo = filial;
                        req_codigo = requisicao;
                        rec_codigo = tubo;

                    }
                }

                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

                HashMap<String, String> map = new HashMap<>();
                if (!Funcoes.textoVazio((req_codigoapoio))) {
                    map.put("codigoApoiado", req_codigoapoio);
                    map.put("codigoEtiqueta", codigoEtiqueta);
                    enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, (req_codigo),
                            mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, map);
                } else {
                    map.put("codigoEtiqueta", codigoEtiqueta);
                    enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, (req_codigo),
                            mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, map);
                }
            } else {
                fireExcecaoEncontrada(String.format("Nenhuma requisição encontrada para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
                if (!request.isEmpty()) {
                    responseHostQuery();
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }

    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (equipamento.configuracao.getModoHostQuery()) {
            if (!request.isEmpty()) {
                responseHostQuery();
            }
        }
    }


    @Override
    public void teste() {
        String requisicao = "010007679701";
        testeResultado(requisicao);
        testeResultadoInvalido(requisicao);
    }


    private void testeQuery(String requisicao) {
        parse(equipamento.arruma("[STX]1H|1^&|||H500^001YOXH00031^1.0.0.6|||||||P|LIS2-A2|20150323160052[CR][ETX]34[CR][LF]"));
        parse(equipamento.arruma("[STX]2Q|1|^" + requisicao + "||ALL||||||||O[CR][ETX]F7[CR][LF]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[CR][LF]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[CR][LF]"));
        parse(equipamento.arruma("[STX]1H|1^&|||HCM|||||||P|LIS2-A2|20150323160111[CR][ETX]51[CR][LF]"));
        parse(equipamento.arruma("[STX]2P|1||2||BOND^JAMES||19770526|M|||||[CR][ETX]24[CR][LF]"));
        parse(equipamento.arruma("[STX]4L|1|N[CR][ETX]B9[LINE]"));
        handShakeCharReceived('\u0004');
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived('\u0006');
        }
    }

    private void testeResultado(String requisicao) {
        parse(equipamento.arruma("[STX]1H|\\^&|||H550^911YAXH02790^1.0.5.1a|||||||P|LIS2-A2|20200213114655[CR][ETX]A6[LINE]"));
        parse(equipamento.arruma("[STX]2P|1|||||||||||||||||||||||||||||||||||[CR][ETX]33[LINE]"));
        parse(equipamento.arruma("[STX]3O|1|" + requisicao + "||^^^DIF|R|20200213114443|||||||||BLOOD||||||||||F|||||[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]5R|1|^^^PCT^51637-7|0.17|%|0.15[SP]-[SP]0.40^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]33[LINE]"));
        parse(equipamento.arruma("[STX]6R|2|^^^NEU#^751-8|4.66|10E3/uL|1.60[SP]-[SP]7.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]A1[LINE]"));
        parse(equipamento.arruma("[STX]7R|3|^^^MCV^787-2|85.3|um3|76.0[SP]-[SP]100.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]FD[LINE]"));
        parse(equipamento.arruma("[STX]0R|4|^^^P-LCR^48386-7|45.5|%|18.0[SP]-[SP]50.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]B9[LINE]"));
        parse(equipamento.arruma("[STX]1R|5|^^^NEU%^770-8|68.6|%|40.0[SP]-[SP]73.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]02[LINE]"));
        parse(equipamento.arruma("[STX]2R|6|^^^RDW-CV^788-0|13.9|%|11.0[SP]-[SP]15.8^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]A6[LINE]"));
        parse(equipamento.arruma("[STX]3R|7|^^^MPV^32623-1|11.0|um3|8.0[SP]-[SP]11.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]F1[LINE]"));
        parse(equipamento.arruma("[STX]4R|8|^^^RBC^789-8|4.79|10E6/uL|4.20[SP]-[SP]6.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]81[LINE]"));
        parse(equipamento.arruma("[STX]5R|9|^^^P-LCC|70|10E3/uL|44[SP]-[SP]140^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]97[LINE]"));
        parse(equipamento.arruma("[STX]6R|10|^^^MON#^742-7|0.61|10E3/uL|0.20[SP]-[SP]0.80^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]C4[LINE]"));
        parse(equipamento.arruma("[STX]7R|11|^^^WBC^6690-2|6.82|10E3/uL|3.50[SP]-[SP]10.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]00[LINE]"));
        parse(equipamento.arruma("[STX]0R|12|^^^PLT^777-3|154|10E3/uL|150[SP]-[SP]400^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]20[LINE]"));
        parse(equipamento.arruma("[STX]1R|13|^^^LIC%^55433-7|0.4|%|0.0[SP]-[SP]1.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]D9[LINE]"));
        parse(equipamento.arruma("[STX]2R|14|^^^MON%^5905-5|9.0|%|4.0[SP]-[SP]12.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]F5[LINE]"));
        parse(equipamento.arruma("[STX]3R|15|^^^LIC#^55432-9|0.02|10E3/uL|0.00[SP]-[SP]0.10^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]0E[LINE]"));
        parse(equipamento.arruma("[STX]4R|16|^^^LYM#^731-0|1.46|10E3/uL|1.00[SP]-[SP]3.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]C5[LINE]"));
        parse(equipamento.arruma("[STX]5R|17|^^^PDW^51631-0|21.3|um3|11.0[SP]-[SP]22.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]4B[LINE]"));
        parse(equipamento.arruma("[STX]6R|18|^^^HGB^718-7|14.0|g/dL|13.0[SP]-[SP]17.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]10[LINE]"));
        parse(equipamento.arruma("[STX]7R|19|^^^LYM%^736-9|21.4|%|15.0[SP]-[SP]45.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]3E[LINE]"));
        parse(equipamento.arruma("[STX]0R|20|^^^RDW-SD^21000-5|41.6|um3|37.0[SP]-[SP]49.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]14[LINE]"));
        parse(equipamento.arruma("[STX]1R|21|^^^BAS%^706-2|0.9|%|0.0[SP]-[SP]2.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]70[LINE]"));
        parse(equipamento.arruma("[STX]2R|22|^^^BAS#^704-7|0.06|10E3/uL|0.00[SP]-[SP]0.15^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]A8[LINE]"));
        parse(equipamento.arruma("[STX]3R|23|^^^MCH^785-6|29.2|pg|25.6[SP]-[SP]34.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]B4[LINE]"));
        parse(equipamento.arruma("[STX]4R|24|^^^MCHC^786-4|34.3|g/dL|32.0[SP]-[SP]35.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]5D[LINE]"));
        parse(equipamento.arruma("[STX]5R|25|^^^HCT^4544-3|40.8|%|39.0[SP]-[SP]52.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]35[LINE]"));
        parse(equipamento.arruma("[STX]6R|26|^^^EOS#^711-2|0.01|10E3/uL|0.00[SP]-[SP]0.50^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]B4[LINE]"));
        parse(equipamento.arruma("[STX]7R|27|^^^EOS%^713-8|0.1|%|0.5[SP]-[SP]7.0^REFERENCE_RANGE|L||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]91[LINE]"));
        parse(equipamento.arruma("[STX]4L|1|N[CR][ETX]07[LINE]"));
        parse(equipamento.arruma("[EOT]"));
    }

    private void testeResultadoInvalido(String requisicao) {
        parse(equipamento.arruma("[STX]1H|\\^&|||H550^911YAXH02792^1.0.4.2|||||||P|LIS2-A2|20210930094434[CR][ETX]50[LINE]"));
        parse(equipamento.arruma("[STX]2P|1||13690||Jalis^Teste||19891229|M||||||||||||||||||||||||||||[CR][ETX]82[LINE]"));
        parse(equipamento.arruma("[STX]3O|1|" + requisicao
                + "||^^^DIF|R|20210930095744|||||||||||||||||||X|||||[CR][ETX]0D[LINE]"));
        parse(equipamento.arruma("[STX]4L|1|N[CR][ETX]07[LINE]"));
    }




}
