package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener{

    protected boolean hostQuery = false;
    private ThreadRecebimento threadRecebimento;
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;

    public InterfaceListener(){
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        threadRecebimento = new ThreadRecebimento(this);
    }
    
    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    
    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
        super.setPortaCOM(portaCOM);
    }
    
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
            String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao,
            HashMap<String, String> mapaParametros) {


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
            this.exames = pac_exames.split(" ",0);
            this.ultima_acao = acao;
            curva = false;
            rec_tuboPai ="";
            examesFilho = new LinkedList<String>();
            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            String short_name = StringUtil.removerAcentos(pac_nome.trim());
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);

            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            exa_lista[0].toString();
            String tipoAmostra = "";

            List<ExameMaterial> exa_listaCurva = new ArrayList<>();

            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            if (exa_lista != null) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }

            if (!exa_listaCurva.isEmpty()) {

                List<String> exameCurva = new ArrayList<String>();
                for (ExameMaterial exameMaterial : exa_listaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }
                if (Funcoes.textoVazio(rec_tuboPai)) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
                }
                listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho);
            }
            Conexao.fecharStatement(st);

            tx_list.add(getMsgStart());

            buf.append(getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1394-97"));
            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);
            Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String sex = "U";
            if(!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("M")){
                sex = "M";
            }else if (!Funcoes.textoVazio(pac_sexo)&& pac_sexo.equalsIgnoreCase("F")) {
                sex = "F";
            }
            buf.append(getPatientRecord(1, patient_id.toString(), short_name, sex, dataNasc));
            int seq = 0;
            if (alternativos != null) {
                //ENVIAR TODOS OS EXAMES JUNTOS
                for (int i = 0; i < alternativos.length; i++) {
                    if (alternativos[i] != null) {
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), "", "", codigo.toString(), alternativos[i], "R", tipoAmostra, hostQuery ? "Q" : "O"));
                    }
                }
            }
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key,ParametrosGerais.getDigitosTuboTubo());
                    for (ExameMaterial exameMaterial : alternativosCurva.get(key)) {
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), "", "", sample_id.append(tubo).toString(), exameMaterial, "R", tipoAmostra, hostQuery ? "Q" : "O"));
                    }
                }
            }
            buf.append(getTerminationRecord());
            tx_list.add(buf.toString());
            tx_list.add(String.valueOf('\u0003'));

            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
            return "Enviando requisição de " + pac_nome;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }
    
    public String getDefaultHeaderRecord(String delimiters, String password, String sender_id_name,
	 String sender_id_system, String control, String receiver_id_name, String receiver_id_system, String version_number)
	{
            final String NEW_LINE = "\r";

            StringBuilder record = new StringBuilder("H|");
            record.append((delimiters == null ? "" : delimiters));
            record.append("||");
            record.append((password == null ? "PSWD" : password));
            record.append("|");
            record.append("Maglumi");
            record.append("|||||");
            record.append((sender_id_name == null ? "" : "^" + sender_id_name));
            record.append("||");
            record.append("P|");
            record.append(version_number);
            record.append("|");
            record.append(getCurrentMoment());
            record.append(NEW_LINE);
            return record.toString();
    }
    
    private String getTerminationRecord() {
        StringBuilder record = new StringBuilder("L|1|N");
        record.append('\r');
        return record.toString();
    }

    private String getOrderRecord(int order_sequence, String sampleId, String sampleTray, String samplePos, String codBarra, ExameMaterial alternativos, String prioridade, String tipoAmostra, String reportType) {

        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence).append("|");
        record.append(Funcoes.textoVazio(sampleId) ? codBarra : sampleId).append("||");
        if (alternativos != null) {
            record.append("^^^");
            record.append(alternativos.getNomeExame());
        }
        record.append("|");
        record.append(prioridade);
        record.append('\r');
        return record.toString();
    }

    private String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_sexo, Date dataNasc) {

        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence).append("||");
        record.append("||");
        record.append(pac_nome).append("|||");
        record.append(pac_sexo).append(String.valueOf('\r'));

        return record.toString();
    }
    
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {

        try {
            String sampleId = starting_range.substring(1).trim();
            hostQuery = true;

            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            // FILIAL+REQUISICAO+TUBO
            if (sampleId.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + 
                    ParametrosGerais.getDigitosTuboTubo())) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            //FILIAL
            host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial() );
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial() );

            // REQUISICAO + TUBO
            host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao() );
            host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao() );
            hostQuery = true;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart prime: Host Query Response");
        }
    }

    @Override
    public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
        try {
            MemoryList<String> new_list = new MemoryList<String>();
            frame_num = 0;
            if (raw_list == null) {
                return null;
            }
            while (!raw_list.isEmpty() && raw_list.size() > 0) {
                String[] slices = StringUtil.dividir(raw_list.remove(0), 300);
                for (int j = 0; j < slices.length; j++) {
                    StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
                    temp.append(slices[j]);
                    temp.append((j < slices.length - 1 ? String.valueOf('\u0017') : String.valueOf('\u0003')));
                    temp.append(Checksum.getChecksumMod256(temp.toString()));
                    temp = new StringBuilder( getMsgStart() ).append(temp);
                    temp.append( getMsgEnd()  );
                    new_list.add(temp.toString());
                }
            }

            return new_list;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
        }
        return null;
    }

    @Override
    public void dataChanged() {
        //método executado automaticamente pela própria
        //porta quando há dados para serem lidos
        try {
            String message = this.getPortaCOM().removeInputString(String.valueOf('\r'));
            if (!message.equals("")) {
                String retorno = parse(message);
                getPortaCOM().write((retorno.startsWith("Erro") ? String.valueOf('\u0015') : String.valueOf('\u0006')));
                if (isRX()) {
                    aguardarProximoFrame();
                }
            }else{
                if (isRX()) {
                    aguardarProximoFrame();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public String parse(String message) {
        /**
         * Verifica CRC do frame. Caso ok, então guarda resultado em lista, senão envia
         * NAK. Aguarda próximo caracter/String.
         */
        try {
            String checksum = null;
            String termination = null;
            int stx_index = getMsgStart( message );
            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            }
            if (stx_index >= 0) {
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2);

            if (checkCRC(message, checksum)) {
                //CRC OK
                //Completa proximo frame.
                if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                    String last = rx_list.get(rx_list.getUltimoInserido());
                    message = last.substring(0, last.length() - 1) + message;
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;
                if (message.contains(String.valueOf('\r'))) {
                    String[] tmp = message.split(String.format("[%s]", '\r'));
                    for (String s : tmp) {
                        if (s.length() > 1) {
                            rx_list.add(s);
                        }
                    }
                } else {
                    rx_list.add(message);
                }

                //Verifica final de bloco.
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    middleFrame = true;
                    return "";
                } else {
                    //processa final de bloco
                    ArrayList<String> buffer = new ArrayList(rx_list);
                    while (!buffer.isEmpty()) {
                        String buf = buffer.remove(0);
                        if (buf.length() > 1) {
                            recordParser.recordFound(buf);
                        }
                    }
                    rx_list.clear();

                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                    return "";
                }
            } else {
                //CRC Incompatível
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
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }
    
    public Integer getMsgStart(String message) {
        Integer posicao = -1;
        if (message.contains("H") && message.indexOf("H") < 3) {
            posicao = message.indexOf("H");
        } else if (message.contains("Q") && message.indexOf("Q") < 3) {
            posicao = message.indexOf("Q");
        } else if (message.contains("O") && message.indexOf("O") < 3) {
            posicao = message.indexOf("O");
        } else if (message.contains("P") && message.indexOf("P") < 3) {
            posicao = message.indexOf("P");
        } else if (message.contains("L") && message.indexOf("L") < 3) {
            posicao = message.indexOf("L");
        } else if (message.contains("R") && message.indexOf("R") < 3) {
            posicao = message.indexOf("R");
        }
        return posicao;
    }
    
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
            String rackposition = "";
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";

            if (!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(rec_codigo)) {

                //VERIFICACAO se existe a requisição localizada pelo ID do tubo do MAGLUMI PESQUISA abarequisicao;
                Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                if (req != null) {
                    pac_exames = (String) req[aba.getColIndice("Exame")];
                }

                if (req == null) {
                    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);

                    if (Funcoes.textoVazio(pac_exames) && req != null && aba != null) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }

                    //aplicado quando uma requisição é dividida em vários tubos, com vários exames.
                    if (req != null) {
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                        for (Object[] r : reqs) {
                            pac_exames += ((String) r[aba.getColIndice("Exame")] + " ");
                        }
                        pac_exames = pac_exames.trim();
                    }
                }

                if (req == null) {
                    //localiza em histórico
                    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                    if (req != null) {
                        aba = equipamento.getTab(2);
                        pac_exames = "";
                        if (req != null) {
                            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                            for (Object[] r : reqs) {
                                if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2
                                        && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
                                    pac_exames += ((String) r[aba.getColIndice("Exame")] + " ");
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
                    //MONTAR REQUISICAO
                    pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                    pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                    data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                    hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                    rackposition = "";
                    int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                    mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                    enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);

                } else {
                    enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart Prime: Host Query Response");
            hostQuery = false;
        }

    }
 
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo, String rec_codigo) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            //envia cabeçalho;

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);
            tx_list.add(getPatientRecord(1, patient_id.toString(), "", "", null));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }
            tx_list.add(getOrderRecord(1, "", "", "", fil_codigo + req_codigo + rec_codigo, null, "R", "", hostQuery ? "Q" : "O"));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }
            tx_list.add(getTerminationRecord());

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        if (Funcoes.textoVazio(req_codigo)
                || Funcoes.textoVazio(pac_exames)
                || Funcoes.textoVazio(rec_codigo)
                || Funcoes.textoVazio(fil_codigo)
                || Funcoes.textoVazio(mco_codigo)) {
            interromperTimer();
            getPortaCOM().write((String.valueOf('\u0004')));
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        } else {
            if (tx_list.getUltimoLido() == (tx_list.size() - 1)) {

                Statement st = Conexao.getStatement();
                if (exames != null) {
                    for (int i = 0; i < exames.length; i++) {
                        if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                            for (String exame : examesFilho) {
                                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                        } else {
                            if (!examesFilho.isEmpty()) {
                                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                            } else {
                                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                        }
                    }

                    Conexao.arquivaSQL();
                    String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
                } else {
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
                }
                Conexao.fecharStatement(st);
            }
            interromperTimer();
            if (hostQuery) {
                getPortaCOM().write((String.valueOf('\u0004')));
            }
            if (ultima_acao.equals("N")) {
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            }
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        }
        hostQuery = false;
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado", "EOT"}, null);
        if (op == 0) {
            String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010001154641");
            testeQuery(idAmostra);
        } else if (op == 1) {
            handShakeCharReceived('\u0006');
        } else if (op == 2) {
            testeResultado("");
        } else if (op == 3) {
            handShakeCharReceived('\u0004');
        }
    }
    
    private void testeQuery(String idAmostra) {
        getPortaCOM().read(String.valueOf((char) 6), String.valueOf((char) 6).length());
        getPortaCOM().read(String.valueOf((char) 2), String.valueOf((char) 2).length());
        getPortaCOM().read(String.valueOf((char) 6), String.valueOf((char) 6).length());
        getPortaCOM().read(String.valueOf("H|\\^&||PSWD|Maglumi[SP]User|||||Lis||P|E1394-97|20200107" + String.valueOf((char) 13)), String.valueOf("H|\\^&||PSWD|Maglumi[SP]User|||||Lis||P|E1394-97|20200107" + String.valueOf((char) 13)).length());

        getPortaCOM().read(String.valueOf("Q|1|^010005927804||ALL||||||||O" + String.valueOf((char) 13)), String.valueOf("Q|1|^010005927804||ALL||||||||O" + String.valueOf((char) 13)).length());
        getPortaCOM().read(String.valueOf("L|1|N" + String.valueOf((char) 13)), String.valueOf("L|1|N" + String.valueOf((char) 13)).length());
        getPortaCOM().read(String.valueOf((char) 3), String.valueOf((char) 3).length());
        getPortaCOM().read(String.valueOf((char) 4), String.valueOf((char) 4).length());
        
    }
    
    //Resultados
    private void testeResultado(String idAmostra) {
        StringBuilder buf = new StringBuilder();
        getPortaCOM().read(String.valueOf((char) 2), String.valueOf((char) 2).length());
        buf.append(equipamento.arruma("H|\\^&||PSWD|Maglumi[SP]User|||||JALIS||P|E1394-97|20200108[CR]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());
        buf.append(equipamento.arruma("O|1|010005927804||^^^TSH\\^^^FT4\\^^^PSA\\^^^Vit[SP]B12\\^^^25-OH[SP]Vit[SP]D[CR]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());
        buf.append(equipamento.arruma("R|1|^^^TSH|5.171|uIU/mL|0.3[SP]to[SP]4.5|H||||||20200120124052[CR]"));
        buf.append(equipamento.arruma("R|2|^^^FT4|1.318|ng/mL|0.89[SP]to[SP]1.72|N||||||20200120123846[CR]"));
        buf.append(equipamento.arruma("[ACK]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());
        buf.append(equipamento.arruma("R|3|^^^PSA|0.337|ng/mL|0[SP]to[SP]4|N||||||20200120124258[CR]"));
        buf.append(equipamento.arruma("R|4|^^^Vit[SP]B12|214.1|pg/ml|200[SP]to[SP]1100|N||||||20200120124504[CR]"));
        buf.append(equipamento.arruma("R|5|^^^25-OH[SP]Vit[SP]D|25.19|ng/mL|30[SP]to[SP]100|L||||||20200120124710[CR]"));
        buf.append(equipamento.arruma("L|1|N[CR][ACK][ETX]"));
        buf.append(equipamento.arruma("[ETX][EOT]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());

        getPortaCOM().read(String.valueOf((char) 2), String.valueOf((char) 2).length());
        buf.append(equipamento.arruma("H|\\^&||PSWD|Maglumi[SP]User|||||JALIS||P|E1394-97|20200108[CR]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());
        buf.append(equipamento.arruma("O|1|010005919704||^^^TSH\\^^^25-OH[SP]Vit[SP]D[CR]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());
        buf.append(equipamento.arruma("R|1|^^^TSH|7.171|uIU/mL|0.3[SP]to[SP]4.5|H||||||20200120124052[CR]"));
        buf.append(equipamento.arruma("[ACK]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());
        buf.append(equipamento.arruma("R|2|^^^25-OH[SP]Vit[SP]D|55.19|ng/mL|30[SP]to[SP]100|L||||||20200120124710[CR]"));
        buf.append(equipamento.arruma("L|1|N[CR][ACK][ETX]"));
        buf.append(equipamento.arruma("[ETX][EOT]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
    }
            
    public static String getCurrentMoment() //data atual no formato yyyyMMdd
    {
        return new SimpleDateFormat ("yyyyMMdd").format (new Date(System.currentTimeMillis ()));
    }

}
