package evtevex.laboratorio.interfaceamento.interfaces.dsx;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean hostQuery = false;
    protected boolean hostQueryVazio = false;    
    protected List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();

    public InterfaceListener() {
        // Faz a vinculação de RecordParser com InterfaceListener 
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade,
            String data, String hora, String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String pac_exames, String acao) {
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
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;
            this.curva = false;
            this.rec_tuboPai = "";
            this.examesFilho = new LinkedList<String>();
            
            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            String short_name = StringUtil.removerAcentos(pac_nome);

            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);

            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            Statement st = Conexao.getStatement();
            // código do material é necessário ser buscado para encontrar qual o tipo amostra do equipamento.
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
                exa_lista[0].getCodigo().toString(), int_codigo);
            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            // Separa exames curva que estiver com DESMEMBRAMENTO
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            if (exa_lista != null) {
                // passamos a lista sem curva.
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            } else {
                // Somente exames de curva
                exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

                if (hostQuery) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo,
                        rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);                                            
                }

                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
            }

            // obtem lista de alternativos
            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);
            
            // lista de tubos de curva (que serão enviados em seguida abaixo)
            if (!exa_listaCurva.isEmpty()) {
                if (alternativos != null && alternativos.length == 1) {
                    alternativos = null;
                }
                
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, 
                        req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai,
                        hostQuery, examesFilho);
            }
            Conexao.fecharStatement(st);

            String nome = short_name;
            String sobrenome = null;

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
                HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);

            String pac_datanasc = Funcoes.formataData("yyyyMMdd", BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));
            String t = ASTMStandard.getDefaultPatientRecord(1, codigo.toString(), codigo.toString(), nome, sobrenome, pac_sexo, pac_datanasc, "");
            tx_list.add(t);

            if (!Funcoes.textoVazio(rackposition) && !rackposition.startsWith("\\^")) {
                rackposition = "^" + rackposition;
            }

            // ETAPA 1: envio dos alternativos, um registro de pedido para cada.
            int seq = 0;
            if (alternativos != null && alternativos.length > 0) {
                for (ExameMaterial exameMaterial : alternativos) {
                    seq++;
                    t = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), rackposition,
                        new ExameMaterial[]{exameMaterial}, null, null, "R",
                        "", tipo_amostra, "X");
                    tx_list.add(t);
                }
            }

            // ETAPA 2: Envio dos curva desmembradas.
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();
                curva = true;

                // um registro de pedido para cada tubo de curva
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    seq++;
                    // adicionamos todos os ExameMaterial deste tubo
                    t = ASTMStandard.getDefaultOrderRecord(seq, sample_id.append(tubo).toString(),
                            rackposition,
                            alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]),
                            null,
                            null, "R",
                            "", tipo_amostra, "X");
                    tx_list.add(t);
                }
            }

            // registro de término da mensagem
            t = ASTMStandard.getDefaultTerminationRecord("N");
            tx_list.add(t);

            InfoExameRequisicao exame = new InfoExameRequisicao(fil_codigo, req_codigo,
                    mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora,
                    pac_exames);
            exame.setExamesFilho(StringUtil.implode(examesFilho, " "));
            exame.setTuboPai(rec_tuboPai);
            exame.setInterface(int_codigo);
            exame.setCurva(curva);
            examesEnviados.add(exame);

            // monta os frames que serão enviados ao equipamento
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            // Configura o timer para a TX
            setTX(TIME_TX);
            // Seta contador de transmissões com erro para 0.
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));  // Envia ENQ
            hostQuery = false;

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
    
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            if (starting_range.length() != (ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao() 
                    + ParametrosGerais.getDigitosTuboTubo())) {
                fireExcecaoEncontrada("Etiqueta solicitada fora do padrão definido nas configurações do Evtevex");
                return;
            }
            
            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao()); 
            hostQuery = true;
            hostQueryVazio = false;
    
        }catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DSX: Host Query Response");
        }
    }
    
    
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        
        boolean pacienteNotificado = !examesEnviados.isEmpty();
        while (!examesEnviados.isEmpty()) {
            encerrarTransmissao(examesEnviados.remove(0));
        }
        interromperTimer();
        getPortaCOM().write(String.valueOf('\u0004'));  // Envia EOT
        getPortaCOM().clearInputString();

        if (ultima_acao.equals("N") && !pacienteNotificado) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }
    
    protected void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {

        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            Statement st = Conexao.getStatement();
            if (infoExame != null) {
                String exames[] = infoExame.getExames().split(" ");
                String fil_codigo = infoExame.getFilial();
                String int_codigo = infoExame.getInterface();
                String req_codigo = infoExame.getCodigo();
                String mco_codigo = infoExame.getMaterial();
                String rec_tuboPai = infoExame.getTuboPai();
                String rec_codigo = infoExame.getRecipiente();
                boolean curva = infoExame.isCurva();

                for (int i = 0; i < exames.length; i++) {
                    String[] examesFilho = infoExame.getExamesFilho().split(" ");
                    

                    if (!Funcoes.textoVazio(rec_tuboPai) && curva
                            && examesFilho != null && examesFilho.length > 0) {

                        // Situação dos curva
                        for (String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo,
                                    exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);

                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo,
                                    exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai,
                                    (situacao < 2 ? 1 : 3) );
                        }

                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                exames[i], mco_codigo, rec_codigo);

                        // só muda a situação do tubo pai quando todo o grupo do tubo
                        // estiver pendente.
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo,
                                exames[i], mco_codigo, rec_tuboPai)) {

                            atualizarSituacaoExame(st, fil_codigo, req_codigo,
                                    rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
                                    (situacao < 2 ? 1 : 3));
                        }
                    } else if (examesFilho != null && examesFilho.length > 0) {
                        // Tratamento de desmembrados: atualiza o exame e todos os filhos
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                exames[i], mco_codigo, rec_codigo);

                        atualizarSituacaoExame(st, fil_codigo, req_codigo,
                                rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                (situacao < 2 ? 1 : 3));

                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo,
                                exames[i], mco_codigo, rec_codigo,
                                (situacao < 2 ? 1 : 3));

                    } else {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                exames[i], mco_codigo, rec_codigo);

                        atualizarSituacaoExame(st, fil_codigo, req_codigo,
                                rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                (situacao < 2 ? 1 : 3));
                    }
                }

                Conexao.arquivaSQL(); // Executando update de situacao das requisicao/exame                    

                String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";

                fireMensagemEnviada("Exame(s) " + acao
                        + " com sucesso para " + pac_nome,
                    0, 10000);
            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 
                    0, 10000);
            }
            Conexao.fecharStatement(st);
        }

        if (ultima_acao.equals("N")) {
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(),
                    infoExame.getIdade(), infoExame.getData(), infoExame.getHora(), infoExame.getExames());
        }
    }
    
    private void responseHostQuery() {
        try {
            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;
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

            // Buscando a requisição nas abas
            PanelAbaAbstrata aba = null;
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            
            aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }
            
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pac_exames) && req != null) {
                    pac_exames = (String) req[aba.getColIndice("Exame")];
                }

                if (req != null) {
                    // Juntar os exames para este equipamento
                    pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
                        req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }

                    pac_exames = pac_exames.trim();
                }
            }
            
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (Funcoes.textoVazio(pac_exames)) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }

                    if (req != null) {
                        // Juntar os exames para este equipamento
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
                                req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }

                        pac_exames = pac_exames.trim();
                    }
                }
            }
            
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;

            //Enviando informações
            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack,
                    prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo,
                    rec_codigo, pac_exames, acao);
            } else {
                hostQuery = false;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DSX: Host Query Response");
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    /**
     * Simula o recebimento de um resultado para a amostra informada.
     */
    @Override
    public void teste() {
        String req = JOptionPane.showInputDialog("Informe o Id da amostra");
        
        // Informações do cabeçalho
        parse(equipamento.arruma("[STX]1H|\\^&|||[CR][ETX]59[LINE]"));

        // Informações do paciente
        parse(equipamento.arruma("[STX]2P|1|" + req + "|" + req + "||^CLAUS[SP]NINO[SP]TONA||19630802|F[CR][ETX]BF[LINE]"));

        // Informações do pedido do exame
        parse(equipamento.arruma("[STX]3O|1|" + req + "||^^^SGE|R||||||||||S||||||||||F[CR][ETX]BE[LINE]"));

        // Dados do resultado do exame
        parse(equipamento.arruma("[STX]4R|1|^^^SGE|5.986|mUI/ML|[CR][ETX]F0[LINE]"));

        // Registro de comentário
        parse(equipamento.arruma("[STX]5C|1|I|Manual[SP]ID|I[CR][ETX]46[LINE]"));

        // Informações do término da mensagem
        parse(equipamento.arruma("[STX]4L|1|N[CR][ETX]07[LINE]"));
    }
}
