package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {

    Hashtable<String, String> hash_excecoes = new Hashtable<String, String>();
    InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    private boolean recebendoDados = false;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    private boolean enviando;
    protected boolean hostQuery = false;

    protected String hostFilCodigo = null;
    protected String hostReqCodigo = null;
    protected String hostRecCodigo = null;

    private List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();

    public InterfaceListener() {
        super();

        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);

        super.setASTMRecordParser(record);

        MAX_PATIENT_NAME_CHARS = 29;
        HOST_NAME = "HOST";
        HOST_SYSTEM_VERSION = "P_1";
        INSTRUMENT_NAME = "Prestige24i";
        INSTRUMENT_SYSTEM_VERSION = "System1";

        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

        fillHashExcecoes();
    }

    @Override
    public void dataChanged() {
        try {

            String message = getPortaCOM().getInputString();

            // responde <EOT><ENQ> com <ACK>
            if (message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
                getPortaCOM().write(String.valueOf('\u0006'));
            }

            message = getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals("")) {
                addListaRecebimento(message);

                restartThreadRecebimento();

                getPortaCOM().write(String.valueOf('\u0006'));

                if (isRX())
                    aguardarProximoFrame();
            } else if (!threadRecebimento.isAlive()) {
                restartThreadRecebimento();
            } else if (isRX())
                aguardarProximoFrame();
        }

        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada(
                    "Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    private void fillHashExcecoes() {
        hash_excecoes.put("R1", "Falta do reagente R1");
        hash_excecoes.put("R2", "Falta do reagente R2");
        hash_excecoes.put("S", "Falta de amostra (sample)");
        hash_excecoes.put("C", "O valor do 'espaço' celular está fora do intervalo de limite 1");
        hash_excecoes.put("E", "O valor excedeu o limite superior/inferior pela verificação por prozone");
        hash_excecoes.put("D", "O valor excedeu o limite do ponto final no exame de ponto final");
        hash_excecoes.put("B", "Todos os pontos L1 do intervalo de medição ou do primeiro ponto abaixo do limite ABS");
        hash_excecoes.put("G", "Todos os pontos L1 do intervalo de medição ou do primeiro ponto excedem o limite ABS");
        hash_excecoes.put("b", "Um ou mais pontos do intervalo de medição abaixo do limite ABS");
        hash_excecoes.put("g", "Um ou mais pontos do intervalo de medição excedem o limite ABS");
        hash_excecoes
                .put("T", "Temperatura da bandeja de reação sob medição excedeu +/- 1 grau da temperatura configurada");
        hash_excecoes.put("t", "Em aquecimento");
        hash_excecoes.put("c", "O valor do 'espaço' celular está fora do intervalo de limite 2");
        hash_excecoes.put("R", "O valor excedeu o limite da linearidade da taxa do exame");
        hash_excecoes.put("ASTM", "Erro do bloco de dados enviado");
        hash_excecoes.put("A1", "Erro no registro do pedido de exame (Erro de sistema)");
        hash_excecoes.put("A2", "A amostra designada para o exame pedido está em medição ou já foi examinada");
        hash_excecoes.put("A3", "Posição inexistente ou inadequada ao tipo/prioridade do exame");
        hash_excecoes.put("A4", "Nenhuma amostra designada");
    }

    @Override
    public String getErroTraduzido(String erro_codigo) {
        if (erro_codigo.indexOf("ASTM") >= 0) {

            if (erro_codigo.equalsIgnoreCase("ASTM_9_4_16"))
                return "Material alternativo não definido para o exame";
            else if (erro_codigo.equalsIgnoreCase("ASTM_9_4_5"))
                return "Alternativo definido para o exame esta incorreto";
            else if (erro_codigo.equalsIgnoreCase("ASTM_9_4_4"))
                return "Equipamento não esta habilitado para receber solicitações";

            return hash_excecoes.get("ASTM");
        }

        int limite = erro_codigo.indexOf(",");

        return hash_excecoes.get(erro_codigo.substring(0, limite > 0 ? limite : erro_codigo.length()));
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
                                   String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
                                   String pac_exames, String acao)
    {

        try {
            if (!Funcoes.textoVazio(configuracao.getTempoEntreEnvioDePacientes())) {
                if (Funcoes.isNumeric(configuracao.getTempoEntreEnvioDePacientes())) {
                    aguardaProximaMensagem();
                }
            }
            if (!configuracao.getModoHostQuery()) {
                tx_counter = 0;
                tx_list.clear();
                rx_list.clear();
            }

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
            this.examesFilho = new LinkedList<String>();

            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS)
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);

            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);

            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);

            codigo.append(rec_codigo);

            Statement st = Conexao.getStatement();

            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String exame = exa_lista[0].toString();

            // verifica os exames em curva e tira eles da lista de exames
            // a ser enviada para o equipamento
            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            String tipo_amostra = "";

            if (exa_lista != null) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
                        exa_lista[0].getCodigo().toString(), int_codigo);

                // Caso o exame não tenha campo do equipamento preenchido, pegar o código pai
                if (Funcoes.textoVazio(tipo_amostra))
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);

                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }

            if (!exa_listaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<String>();
                for (ExameMaterial exameMaterial : exa_listaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }
                // seleciona o recipiente pai para desmembrar os exames filhos
                if (Funcoes.textoVazio(rec_tuboPai))
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo,
                            exameCurva.get(0), mco_codigo);

                if (Funcoes.textoVazio(tipo_amostra))
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(),
                            exa_listaCurva.get(0).getCodigo().toString(), int_codigo);

                listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]),
                        mco_codigo);
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo,
                        exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));

                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo,
                        String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true,
                        examesFilho);
            }
            Conexao.fecharStatement(st);

            if (Funcoes.textoVazio(tipo_amostra)) {
                if (exa_lista != null)
                    for (ExameMaterial ex : exa_lista) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(),
                                ex.getCodigo().toString(), int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra))
                            break;
                    }
                if (Funcoes.textoVazio(tipo_amostra)) {
                    for (String exFilho : examesFilho) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra))
                            break;
                    }
                }

                if (Funcoes.textoVazio(tipo_amostra)) {
                    fireExcecaoEncontrada(
                            String.format("Nenhum dos exames está com o material alternativo configurado por verifique a configuração %s %s %s",
                                    fil_codigo, req_codigo, rec_codigo));
                    return "Nenhum dos exames está com o material alternativo configurado por verifique a configuração";
                }
            }

            // adiciona o registro de header do padrão ASTM
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
                    INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            // adiciona o registro de paciente do padrão ASTM
            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);

            String laboratory_pid = null;

            String t = getDefaultPatientRecord(1, patient_id.toString(), laboratory_pid, short_name, pac_sexo);
            tx_list.add(t);

            if (!Funcoes.textoVazio(rackposition) && !rackposition.startsWith("\\^"))
                rackposition = "^" + rackposition;

            // adiciona o registro de requisicao comum
            int seq = 0;
            if (alternativos != null && alternativos.length > 0) {
                seq++;
                t = getDefaultOrderRecord(seq, codigo.toString(), rackposition, alternativos, null, "0", "R", acao,
                        tipo_amostra, "O");
                tx_list.add(t);
            }

            // adiciona as requisicoes em curva, uma por tubo
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();
                this.curva = true;

                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);

                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());

                    seq++;

                    t = ASTMStandard.getDefaultOrderRecord(seq, sample_id.append(tubo).toString(), rackposition,
                            alternativosCurva.get(key)
                                    .toArray(new ExameMaterial[alternativosCurva.get(key).size()]),
                            null, "0", "R", acao, tipo_amostra, "O");
                    tx_list.add(t);
                }
            }

            // adiciona o registro de finalizacao de registro ASTM
            t = ASTMStandard.getDefaultTerminationRecord("N");

            tx_list.add(t);

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);

            enviando = true;

            getPortaCOM().write(String.valueOf('\u0005'));

            return "Enviando requisição de " + pac_nome;

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace());
            }

            return "Erro ao enviar exames: " + e.toString();

        }
    }

    public String getDefaultPatientRecord(int patient_sequence, String patient_id, String laboratory_pid,
                                          String pac_nome, String pac_sexo) {
        String separadorNome = configuracao.isSeparadorNomePacienteSP() ? "[SP]" : "^";

        String[] nomeCompleto = pac_nome == null ? new String[0] : pac_nome.split(" ");
        String nome = nomeCompleto.length > 0 ? nomeCompleto[0] : "";
        String sobreNome = nomeCompleto.length > 1 ? nomeCompleto[nomeCompleto.length - 1] : "";

        nome = nomeCompleto[0];

        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append("|");
        record.append(patient_id == null ? "" : patient_id);
        record.append("|");
        record.append(laboratory_pid == null ? "" : laboratory_pid);
        record.append("||");
        record.append(Funcoes.textoVazio(nome) ? "" : insereAcentuacaoInicialNomePaciente(nome));

        if (!Funcoes.textoVazio(sobreNome))
            record.append(separadorNome).append(sobreNome);

        record.append("|||");
        record.append(pac_sexo == null ? "" : pac_sexo);
        record.append("|");
        record.append('\r');

        return record.toString();
    }

    private void aguardaProximaMensagem() throws NumberFormatException, InterruptedException, IOException {
        int cont = 0;
        if (!configuracao.getModoHostQuery()) {
            while (tx_list.size() > 0) {
                Thread.sleep(200L);
                if (possuiMensagem(cont++)) {
                    getPortaCOM().write(String.valueOf('\u0005'));
                    cont = 0;
                }

            }
        } else {
            Thread.sleep(Long.parseLong(configuracao.getTempoEntreEnvioDePacientes()));

        }
    }

    private String insereAcentuacaoInicialNomePaciente(String nome) {
        if (configuracao.isInserirAcentoInicio()) {
            return "^" + nome;
        } else {
            return nome;
        }
    }

    private boolean possuiMensagem(int cont) {
        return tx_list.size() >= 4 && cont == 20;
    }

    public boolean isRecebendoDados() {
        if (rx_counter > MAX_TENTATIVAS_RX && !isRX() && isIdle())
            recebendoDados = false;

        rx_counter++;

        return recebendoDados || isRX();
    }

    @Override
    public void handShakeCharReceived(char c) {

        try {
            switch (c) {
                case '\u0005':
                    // Verifica se deve receber ou enviar dados
                    recebendoDados = true;

                    if (!isTX()) {
                        if (tx_list.size() <= 0 || rx_counter >= MAX_TENTATIVAS_RX) {
                            rx_counter = 0;

                            tratarEnquiry();
                        } else {
                            getPortaCOM().write(String.valueOf('\u0015'));
                            rx_counter++;
                        }
                    } else {
                        getPortaCOM().write(String.valueOf('\u0015'));
                        rx_counter++;
                    }

                    break;

                case '\u0004':
                    recebendoDados = false;
                    tratarEndOfTX();

                    break;

                case '\u0006':
                    tratarAcknowledge();
                    break;

                case '\u0015':
                    tratarNegativeAck();
                    break;

                default:
                    caracterNaoEsperado();
            }
        }

        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
            fireMensagemEnviada(
                    "Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1,
                    5000);

            if (tx_list.size() > 0)
                limpaDadosRequisicao();
            setIdle();
        }

    }

    public boolean isEnviando() {
        return enviando || isTX();
    }

    @Override
    protected void limpaDadosRequisicao() {
        if (!enviando)
            super.limpaDadosRequisicao();
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        if (examesEnviados.isEmpty()) {
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
                Statement st = Conexao.getStatement();

                if (exames != null) {
                    for (int i = 0; i < exames.length; i++) {
                        // 0-->nada
                        // 1-->Enviado
                        // 2-->Resultado
                        // 3-->Cancelado
                        if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                            int situacao = -1;
                            for (String exame : examesFilho) {
                                situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i],
                                        mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                        exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                            }

                            if (situacao >= 2) {
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo,
                                        int_codigo, null, 3);
                            } else {
                                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                        rec_codigo);
                                if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i],
                                        mco_codigo, rec_tuboPai)) {
                                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo,
                                            int_codigo, null, situacao < 2 ? 1 : 3);
                                }
                            }
                        } else if (!examesFilho.isEmpty()) {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                    rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo,
                                    int_codigo, null, situacao < 2 ? 1 : 3);
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i],
                                    mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                        } else {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                    rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo,
                                    int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }

                    Conexao.arquivaSQL();

                    String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";

                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome,
                            0, 10000);

                } else
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome,
                            0, 10000);
                Conexao.fecharStatement(st);

            }

            interromperTimer();

            getPortaCOM().write(String.valueOf('\u0004'));

            enviando = false;

            // Ao final de todos os processos limpar o buffer do equipamento.
            getPortaCOM().clearInputString();

            if (ultima_acao.equals("N"))
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);

            // Atualiza as tabelas pendentes e enviados no final.
            fireAtualizarTabela();
            fireAtualizarTabela(0);

            getPortaCOM().write(String.valueOf('\u0005'));
            setIdle();
        } else {
            while (!examesEnviados.isEmpty()) {
                encerrarTransmissao(examesEnviados.remove(0));
            }
        }
    }

    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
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

                for (int i = 0; i < exames.length; i++) {
                    String[] examesFilho = infoExame.getExamesFilho().split(" ");
                    // 0-->nada
                    // 1-->Enviado
                    // 2-->Resultado
                    // 3-->Cancelado
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && examesFilho != null && examesFilho.length > 0) {
                        for (String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i],
                                    mco_codigo, rec_tuboPai, exame, mco_codigo);
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                    exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                        }
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_codigo);
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo,
                                    int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    } else if (examesFilho != null && examesFilho.length > 0) {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo,
                                int_codigo, null, situacao < 2 ? 1 : 3);
                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_codigo, situacao < 2 ? 1 : 3);
                    } else {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo,
                                int_codigo, null, situacao < 2 ? 1 : 3);
                    }
                }

                Conexao.arquivaSQL();
                String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0,
                        10000);
            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0,
                        10000);
            }
            Conexao.fecharStatement(st);
        }

        if (ultima_acao.equals("N"))
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(),
                    infoExame.getData(), infoExame.getHora(), infoExame.getExames());
    }

    public void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
    }

    public void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
            return;

        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }

        if (threadRecebimento != null)
            threadRecebimento.start();
    }

    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        private boolean isEncerrada() {
            synchronized (listaRecebimento) {
                return encerrada;
            }
        }

        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            synchronized (listaRecebimento) {
                listaRecebimento.addAll(messages);
            }
        }

        public boolean listaDeExamesProcessando() {
            return listaRecebimento.size() > 0;
        }

        @Override
        public void run() {
            String resultado;

            try {
                while (true) {
                    String message;
                    synchronized (listaRecebimento) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }

                    resultado = parse(message);

                    if (resultado != null)
                        fireMensagemEnviada(resultado, 0, 10000);

                    sleep(450L);
                }
                if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
                    fireAtualizarTabela(2);
                }
            } catch (InterruptedException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            }
        }
    }

    @Override
    public List<Object[]> getTodasRequisicaoAba(String fil_codigo, String req_codigo, String rec_codigo, int abaSelecionada) {
        ArrayList exames = getExamesAba(abaSelecionada);
        PanelAbaAbstrata aba = getAba(abaSelecionada);
        boolean isMultiguia = true;

        List<Object[]> requisicoesEncontradas = new ArrayList<Object[]>();

        for (int i = 0; i < exames.size(); i++) {
            Object[] req = (Object[]) exames.get(i);
            String requisicao = (String) req[aba.getColIndice("Código")];

            if (ParametrosGerais.isAgruparGuiasInterface())
                requisicao = (String) req[aba.getColIndice("Multiguia")];

            String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
            String tubo = (String) req[aba.getColIndice("Tubo")];

            tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

            int col = aba.getColIndice("Cod. Apoiado");
            String codigoAp = "";
            if (col > -1) {
                codigoAp = (String) req[col];
            }
            String codigoApoiado = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
            boolean apoiado = false;

            if (!Funcoes.textoVazio(codigoAp) && codigoApoiado.equals(codigoAp)) {
                apoiado = true;
            }

            if ((fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao)
                    && rec_codigo.equalsIgnoreCase(tubo)) || apoiado) {
                requisicoesEncontradas.add(req);
            } else {
                ArrayList<String> tubos = (ArrayList) req[aba.getColIndice("Tubos Filhos")];

                if (tubos != null) {
                    for (String t : tubos) {
                        if (Funcoes.textoVazio(t))
                            continue;

                        t = Funcoes.preencheZero(t, ParametrosGerais.getDigitosTuboTubo());

                        if (fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao)
                                && rec_codigo.equalsIgnoreCase(t)) {
                            requisicoesEncontradas.add(req);
                        }
                    }
                }
            }
        }

        if (isMultiguia && ParametrosGerais.isAgruparGuiasInterface()) {
            ArrayList<String> guias = null;

            if (Funcoes.isNumeric(fil_codigo) && Funcoes.isNumeric(req_codigo)) {
                try {
                    guias = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                }

                if (guias != null) {
                    for (String guia : guias) {
                        if (Integer.parseInt(guia) == Integer.parseInt(req_codigo))
                            continue;

                        Object[] req = getRequisicaoAba(fil_codigo,
                                Funcoes.preencheZero(guia, ParametrosGerais.getDigitosTuboRequisicao()), rec_codigo,
                                abaSelecionada, false, false);

                        if (req != null)
                            requisicoesEncontradas.add(req);
                    }
                }
            }
        }

        return requisicoesEncontradas;
    }

    public static String getDefaultOrderRecord(int order_sequence,
                                               String sample_id,
                                               String sample_id_type,
                                               ExameMaterial[] test_item_numbers,
                                               ExameMaterial[] test_item_names,
                                               String dilution,
                                               String priority,
                                               String action_code,
                                               String sample_type,
                                               String report_type) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("|");
        record.append(sample_id_type == null ? "" : sample_id_type);
        record.append("|");
        if (test_item_numbers != null && test_item_numbers[0] != null) {
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());
            record.append(test_item_names != null && test_item_names[0] != null
                    ? "^" + test_item_names[0].getNomeExame() : "");
            record.append(dilution == null ? "" : "^" + dilution);

            for (int i = 1; i < test_item_numbers.length; i++) {
                if (test_item_numbers[i] != null) {
                    record.append("\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());
                    record.append(test_item_names != null && test_item_names[i] != null
                            ? "^" + test_item_names[i].getNomeExame() : "");
                    record.append(dilution == null ? "" : "^" + dilution);
                }
            }
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("||||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||");
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append("|");

        record.append('\r');

        return record.toString();
    }

    public void responseHostQuery() {
        try {
            String filCodigo = hostFilCodigo;
            String reqCodigo = hostReqCodigo;
            String recCodigo = hostRecCodigo;

            String pacNome = null;
            String pacSexo = null;
            String pacIdade = null;
            String data = null;
            String hora = null;
            String prioridade = null;
            String intCodigo = null;
            String mcoCodigo = null;
            String pacExames = "";
            String acao = "A";

            if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(reqCodigo) || Funcoes.textoVazio(recCodigo))
                return;

            List<Object[]> listaRequisicoes = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);

            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;

            if (!listaRequisicoes.isEmpty()) {
                for (Object[] req : listaRequisicoes) {
                    if (!pacExames.isEmpty())
                        pacExames = pacExames.concat(" ");

                    pacNome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                    pacSexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                    data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                    hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                    intCodigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                    mcoCodigo = aba.getColIndice("Cód. Mat.") >= 0
                            ? (String) req[aba.getColIndice("Cód. Mat.")]
                            : null;

                    pacExames = pacExames.concat((String) req[aba.getColIndice("Exame")]);
                }

                enviando = true;
                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, "", prioridade, filCodigo, intCodigo, reqCodigo,
                        mcoCodigo, recCodigo, pacExames, acao);
            } else {
                fireExcecaoEncontrada(
                        String.format("Amostra com o código %s não foi localizado.", filCodigo.concat(reqCodigo).concat(recCodigo)));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 400: Host Query Response");
        }
    }

    @Override
    public void responderRequest(String startingRange, String endingRange, String testID) {
        try {
            String sampleId = startingRange.trim();

            hostQuery = true;

            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            if (sampleId.trim().length() != (ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            hostFilCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            hostReqCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            hostRecCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 240: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        if (hostQuery ||
                (!Funcoes.textoVazio(hostFilCodigo) &&
                        !Funcoes.textoVazio(hostReqCodigo) &&
                        !Funcoes.textoVazio(hostRecCodigo)))
            responseHostQuery();
    }

    protected void confirmacaoACK() {
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived('\u0006');
        }
    }

    protected void finalizaTransmissao() {
        handShakeCharReceived('\u0004');
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(Laboratorio.getInstancia(),
                "Opção",
                "Tipo teste",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                new String[]{"Query", "ACK", "Resultado", "EOT"},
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

    private void query() {
        String codigoTubo = "";

        PanelAbaAbstrata aba = equipamento.getTab(0);

        if (aba.getSelectedRow() >= 0) {
            codigoTubo = codigoTubo
                    .concat(aba
                            .getValueAt(
                                    aba.getSelectedRow(),
                                    aba.getColIndice("Código"))
                            .toString());
            codigoTubo = codigoTubo
                    .concat(aba
                            .getValueAt(
                                    aba.getSelectedRow(),
                                    aba.getColIndice("Tubo"))
                            .toString());
        }

        String idAmostra = JOptionPane.showInputDialog(Laboratorio.getInstancia(),
                "Informe o Id da amostra?", codigoTubo);

        if (Funcoes.textoVazio(idAmostra))
            return;

        parse(equipamento.arruma("[STX]1H|\\^&|||Prestige24i^System1|||||Host^PC1||P|1|20000530192631[CR][ETX]E4[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|".concat(idAmostra).concat("||ALL||||||||O[CR][ETX]15[LINE]")));
        parse(equipamento.arruma("[STX]3L|1|N[CR]"));

        finalizaTransmissao();

        confirmacaoACK();
    }

    private void resultado() {
        String codigoTubo = "";

        PanelAbaAbstrata aba = equipamento.getTab(1);

        if (aba.getSelectedRow() >= 0) {
            codigoTubo = codigoTubo
                    .concat(aba
                            .getValueAt(
                                    aba.getSelectedRow(),
                                    aba.getColIndice("Código"))
                            .toString());
            codigoTubo = codigoTubo
                    .concat(aba
                            .getValueAt(
                                    aba.getSelectedRow(),
                                    aba.getColIndice("Tubo"))
                            .toString());
        }

        String idAmostra = JOptionPane.showInputDialog(Laboratorio.getInstancia(),
                "Informe o Id da amostra?", codigoTubo);

        if (Funcoes.textoVazio(idAmostra))
            return;

        parse(equipamento.arruma("[STX]0H|\\^&|||Prestige24i^System1|||||Host^PC1||P|1|20000530192631[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]1P|1|[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]2O|1||"
                .concat(idAmostra)
                .concat("|^^^1^GOT^0\\^^^2^GPT^0\\^^^27^TG^0|R||||||||N||||20000530|Serum|||||||||||F[CR][ETX]4F[LINE]")));
        parse(equipamento.arruma("[STX]3R|1|^^^1^GOT^0|21.5143|IU/L|8 TO 38|N||F||||20010530192515[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]4R|2|^^^2^GPT^0|8.5793|IU/L|4 TO 44|N||F||||20010530192517[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]5C|1|I|Operator's Comment|G[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]6R|3|^^^27^TG^0|381.596|mg/dl|50 TO 130|H||F||||20010530192520[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]7L|1|N[CR][ETX]4F[LINE]"));
    }

}
