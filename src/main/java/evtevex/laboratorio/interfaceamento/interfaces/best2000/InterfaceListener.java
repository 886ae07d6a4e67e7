package evtevex.laboratorio.interfaceamento.interfaces.best2000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.elisysquattro.InterfaceListener {

    private boolean enviarTudo = false;

    private boolean enviandoTudo = false;

    private StringBuilder buf = new StringBuilder();

    private ArrayList<DadosEnviados> dadosEnviados = new ArrayList<>();

    private ThreadRecebimento threadRecebimento = null;

    private ArrayList<String> mensagens = new ArrayList<>();
    
    private boolean query = false;
    
    private String resultados;

    public InterfaceListener() {
        this.threadRecebimento = new ThreadRecebimento(this);
        this.threadRecebimento.setPriority(Thread.MAX_PRIORITY);
        this.threadRecebimento.start();
        addListaRecebimento("");
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        String dia = Funcoes.formataData("dd", Calendar.getInstance().getTime());
        limpaLogArquivos(dia);
        resultados = String.format("%s%sRESULTADOS-%s.lis", System.getProperty("user.home"), System.getProperty("file.separator"), dia);
        TIME_TX = 30000;
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        if (portaCOM instanceof PortaCOM) {
            ((PortaCOM) portaCOM).setBuscaHandshakeMensagemInteira(true);
        }
        super.setPortaCOM(portaCOM);
    }

    private void limpaLogArquivos(final String dia) {
        File file = new File(System.getProperty("user.home"));
        file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith("RESULTADOS") && name.endsWith(".log")) {
                    int d = Integer.parseInt(dia);
                    for (int i = 0; i < 5; i++) {
                        if (d == 0) {
                            d = 31;
                        }
                        if (name.endsWith(String.format("%s.log", Funcoes.preencheZero(d, 2)))) {
                            return false;
                        }
                        d--;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String pac_exames, String acao) {

        if (acao.equalsIgnoreCase("R")) {
            return parseFile();
        } else {
            if (!enviarTudo) {
                return super.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            }

            try {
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
                curva = false;
                rec_tuboPai = "";
                examesFilho = new LinkedList<>();
                DadosEnviados dado = new DadosEnviados(fil_codigo, int_codigo);
                if (!dadosEnviados.contains(dado)) {
                    dadosEnviados.add(dado);
                }

                ExameMaterial[] alternativos = null,
                    listaCurva = null;
                Map<String, List<ExameMaterial>> alternativosCurva = null;

                String short_name = StringUtil.removerAcentos(pac_nome);
                if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                    short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
                }
                // -------------------------------------------------------
                // codigo : fil_codigo + req_codigo + rec_codigo
                // -------------------------------------------------------
                fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
                StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
                rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
                codigo.append(rec_codigo);

                // -------------------------------------------------------
                // sample_id : fil_codigo + req_codigo
                // -------------------------------------------------------
                StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

                Statement st;
                st = Conexao.getStatement();
                ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
                String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
                
                List<ExameMaterial> exa_listaCurva = new ArrayList<>();
                exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
                if (exa_lista != null) {
                    exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                } else {
                    exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
                    if (hostQuery) {
                        rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
                    }
                    exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                }

                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);

                if (!exa_listaCurva.isEmpty()) {
                    if (alternativos != null && alternativos.length == 1) {
                        alternativos = null;
                    }
                    alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
                }
                Conexao.fecharStatement(st);

                String nome, sobrenome;
                nome = short_name;
                sobrenome = null;

                // -------------------------------------------------------
                // patient_id : fil_codigo + req_codigo
                // -------------------------------------------------------
                StringBuilder patient_id = new StringBuilder();
                patient_id.append(fil_codigo).append(req_codigo);

                String pac_datanasc = Funcoes.formataData("yyyyMMdd", BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));
                String t = ASTMStandard.getDefaultPatientRecord(1, codigo.toString(), codigo.toString(), nome, sobrenome, pac_sexo, pac_datanasc, "");
                if (!Funcoes.textoVazio(rackposition) && !rackposition.startsWith("^")) {
                    rackposition = "^" + rackposition;
                }
                int seq = 0;
                // -------------------------------------------------------------------
                // ALTERNATIVOS
                // -------------------------------------------------------------------
                if (alternativos != null && alternativos.length > 0) {
                    tx_list.add(t);
                    for (ExameMaterial exameMaterial : alternativos) {
                        seq++;
                        t = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), rackposition, new ExameMaterial[]{exameMaterial}, null, null, "R", "", tipo_amostra, "X");
                        tx_list.add(t);
                    }
                }
                // -------------------------------------------------------------------
                // ALTERNATIVOS - CURVA
                // -------------------------------------------------------------------
                if (alternativosCurva != null && alternativosCurva.size() > 0) {
                    String cod = sample_id.toString();
                    curva = true;
                    for (String key : alternativosCurva.keySet()) {
                        sample_id.setLength(0);
                        sample_id.append(cod);

                        String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                        t = ASTMStandard.getDefaultPatientRecord(1, sample_id.append(tubo).toString(), sample_id.toString(), nome, sobrenome, pac_sexo, pac_datanasc, "");
                        tx_list.add(t);
                        seq++;
                        t = ASTMStandard.getDefaultOrderRecord(seq, sample_id.toString(), rackposition, alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, null, "R", "", tipo_amostra, "X");
                        tx_list.add(t);
                    }
                }

                //------------------------------------------------------
                // GUARDAR EXAMES ENVIADOS PARA ATUALIZAÇÃO DO BANCO
                //------------------------------------------------------				
                InfoExameRequisicao exame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
                exame.setExamesFilho(StringUtil.implode(examesFilho, " "));
                exame.setTuboPai(rec_tuboPai);
                exame.setInterface(int_codigo);
                exame.setCurva(curva);
                examesEnviados.add(exame);
                return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                hostQuery = false;
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
                return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
            }
        }
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            if (starting_range.trim().equalsIgnoreCase("ALL")) {
                hostQuery = true;
                enviarTudo = true;
                return;
            }

            if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada("Etiqueta solicitada fora do padrão definido nas configurações do Evtevex");
                return;
            }

            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
            hostQuery = true;
            hostQueryVazio = false;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Best : Host Query Response");
        }
    }

    @Override
    public String parse(String message) {
        try {
            if (Funcoes.textoVazio(message)) {
                return "";
            }
            String checksum = null, termination = null;
            int stx_index = message.indexOf(getMsgStart());
            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            }
            if (stx_index > 0) {
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }
            message = message.substring(2, message.length() - 2);
            // capture checksum from message
            checksum = message.substring(message.length() - 2);
            // capture termination character before the checksum
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2);
            if (!checkCRC(message, checksum)) {
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
            if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                String last = rx_list.get(rx_list.getUltimoInserido());

                if (!Funcoes.textoVazio(last)) {
                    message = last.substring(0, last.length() - 1) + message;
                }
                rx_list.remove(rx_list.getUltimoInserido());
            }
            middleFrame = false;
            if (message.contains(String.valueOf('\r'))) {
                String[] tmp = message.split(String.format("[%s]", '\r'));
                for (String s : tmp) {
                    rx_list.add(s);
                }
                if (message.endsWith(String.valueOf('\r') + '\u0017')) {
                    rx_list.add("");
                }
            } else {
                rx_list.add(message);
            }
            
            if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                middleFrame = true;
                return "";
            }
            /**
             * ************************************************************
             * LOGAR MENSAGEM
             * ************************************************************
             */
            StringBuilder log = new StringBuilder();
            for (int i = 0; i < rx_list.size(); i++) {
                log.append(parseMessage(rx_list.get(i))).append('\n');
            }
            StringUtil.escreverArquivoTexto(resultados, log.toString(), true);
            while (!rx_list.isEmpty()) {
                String s = rx_list.remove(0);
                recordParser.recordFound(s);
            }
            Conexao.arquivaSQL();
            RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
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
    protected void limpaDadosRequisicao() {
        tx_list.clear();
        fil_codigo = null;
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
        request_received = false;
    }

    public String parseFile() {
        try {
            final JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação", System.getProperty("user.home"));
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Resultado do Best", "lis"));
            int returnVal = chooser.showOpenDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String arquivo = StringUtil.lerArquivoTexto(chooser.getSelectedFile());
                String buf[] = arquivo.split(String.format("[%s]", '\n'));
                for (String s : buf) {
                    recordParser.recordFound(s);
                }
                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Error ao receber resultado pelo arquivo\n" + e.getMessage(), e.getStackTrace());
        }
        return "Retorno recebido";
    }

    @Override
    public void dataChanged() {
        try {
            // Read the input received up to the end of message
            String message = getPortaCOM().removeInputString(getMsgEnd());
            if (message.equals("") || message.length() <= 5) {
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else {
                addMessage(message);
                if (isRX()) {
                    aguardarProximoFrame();
                }
            }
        } catch (Exception ex) {
            fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
            ex.printStackTrace();
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    @Override
    protected void prepararParaReceber() throws Exception {
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        getPortaCOM().write(String.valueOf('\u0006'));
    }

    private synchronized void addMessage(String message) throws IOException {
        getPortaCOM().write(String.valueOf('\u0006'));
        if (message.indexOf(getMiddleFrameEnd()) > -1) {
            mensagens.add(message);
        } else if (message.indexOf(getFinalFrameEnd()) > -1) {
            mensagens.add(message);
            for (String s : mensagens) {
                addListaRecebimento(s);
            }
            restartThreadRecebimento();
            mensagens.clear();
        }
    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            this.threadRecebimento = new ThreadRecebimento(this);
            this.threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            this.threadRecebimento.start();
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        if (hostQuery && enviarTudo) {
            hostQuery = false;
            tx_list.clear();
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            for (int i = 0; i < getAba(ABA_NAOENVIADOS).getTabela().getRowCount(); i++) {
                getAba(ABA_NAOENVIADOS).transmiteExames(i);
            }
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            buf.setLength(0);
            for (String frame : tx_list) {
                buf.append(frame);
            }
            tx_list.clear();
        }
        super.tratarEndOfTX();
        if (enviarTudo) {
            setTX(TIME_TX);
            getPortaCOM().write(String.valueOf('\u0005'));
        }
    }

    @Override
    protected void tratarAcknowledge() throws Exception {
        if (enviarTudo) {
            enviandoTudo = true;
            enviarTudo = false;
            tx_list.add(buf.toString());
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            buf.setLength(0);
            setTX(TIME_TX);
            tx_counter = 0;
        }
        if (isTX()) {
            if (!tx_list.isEmpty() && (tx_list.getUltimoLido() == (tx_list.size() - 1))) {
                encerrarTransmissao();
            } else {
                enviarProximoFrame();
            }
        } else if (!isRX()) {
            caracterNaoEsperado();
        } else {
            caracterNaoEsperado();
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        if (enviandoTudo) {
            if (dadosEnviados != null && !dadosEnviados.isEmpty()) {
                Statement st = Conexao.getStatement();
                for (DadosEnviados dado : dadosEnviados) {
                    BDUtil.setExmSituacao(st, 1, 0, dado.intCodigo, dado.filCodigo);
                }
                Conexao.fecharStatement(st);
                dadosEnviados.clear();
            }
            enviandoTudo = false;
        } else {
            super.encerrarTransmissao();
        }
    }
}
