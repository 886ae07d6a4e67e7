package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125v2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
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

    protected String hostFilCodigo = null;
    protected String hostReqCodigo = null;
    protected String hostRecCodigo = null;
    protected boolean hostQuery = false;
    protected boolean hostQueryVazio = false;
    private List<String> tubos = new ArrayList<>();
    protected List<InfoExameRequisicao> examesEnviados = new ArrayList<>();
    private String diskID = "";
    private String positionNO = "";
    private List<String> discos = new ArrayList<>();
    private List<String> posicoes = new ArrayList<>();

    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        super.setPortaCOM(portaCOM);
        if (portaCOM instanceof PortaSocketServer) {
            ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
        }
    }

    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        try {
            String disco = "";
            String posicao = "";
            String[] specimenID = startingRange.split("\\^");
            if (specimenID.length > 3) {
                disco = specimenID[2];
                posicao = specimenID[3];
            }
            startingRange = specimenID[1];
            hostQuery = true;
            if (Funcoes.textoVazio(startingRange)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", startingRange));
                return;
            }
            if (startingRange.length() != ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", startingRange));
                return;
            }
            tubos.add(startingRange);
            discos.add(disco);
            posicoes.add(posicao);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "MHLab PKL 125: Host Query Response");
        }
    }

    @Override
    protected void tratarAcknowledge() throws Exception {
        if (isTX()) {
            if (!tx_list.isEmpty() && (tx_list.getUltimoLido() == tx_list.size() - 1)) {
                encerrarTransmissao();
                if (tubos.size() > 0) {
                    enviaProximaAmostra();
                    responseHostQuery();
                }
            } else {
                enviarProximoFrame();
            }
        } else if (!isRX()) {
            this.caracterNaoEsperado();
        } else {
            this.caracterNaoEsperado();
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery && tubos.size() > 0) {
            enviaProximaAmostra();
            responseHostQuery();
        }
    }

    private void enviaProximaAmostra() {
        String amostra = tubos.remove(0);
        diskID = discos.remove(0);
        positionNO = posicoes.remove(0);
        hostFilCodigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
        amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
        hostReqCodigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        hostRecCodigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());
        hostQuery = true;
        hostQueryVazio = false;
    }

    public void responseHostQuery() {
        try {
            final String filCodigo = hostFilCodigo;
            final String reqCodigo = hostReqCodigo;
            final String recCodigo = hostRecCodigo;

            String pacNome = null;
            String pacSexo = null;
            String pacIdade = null;
            String data = null;
            String hora = null;
            String rack = null;

            String prioridade = null;
            String intCodigo = null;
            String mcoCodigo = null;
            String pacExames = null;
            String acao = "A";
            Object[] req;

            req = this.getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 0, false, true);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (!Funcoes.objectIsNull(req)) {
                pacExames = (String) req[aba.getColIndice("Exame")];
            }

            List<Object[]> listRequisicao = this.getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, 0);
            for (Object[] r : listRequisicao) {
                if (!pacExames.isEmpty()) {
                    pacExames = new StringBuilder(pacExames).append(" ").toString();
                }
                pacExames = new StringBuilder(pacExames).append((String) r[aba.getColIndice("Exame")]).toString();
            }

            if (Funcoes.objectIsNull(req)) {
                req = this.getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 1);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pacExames) && !Funcoes.objectIsNull(req) && !Funcoes.objectIsNull(aba)) {
                    pacExames = (String) req[aba.getColIndice("Exame")];
                }
                if (!Funcoes.objectIsNull(req)) {
                    List<Object[]> reqs = this.getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, 1);
                    for (Object[] r : reqs) {
                        if (!pacExames.isEmpty()) {
                            pacExames = new StringBuilder(pacExames).append(" ").toString();
                        }
                        pacExames = new StringBuilder(pacExames).append((String) r[aba.getColIndice("Exame")]).toString();
                    }
                }
            }

            if (Funcoes.objectIsNull(req)) {
                req = this.getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 2);
                if (!Funcoes.objectIsNull(req)) {
                    aba = equipamento.getTab(2);
                    if (Funcoes.textoVazio(pacExames)) {
                        pacExames = (String) req[aba.getColIndice("Exame")];
                    }
                    if (!Funcoes.objectIsNull(req)) {
                        List<Object[]> reqs = this.getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, 2);
                        for (Object[] r : reqs) {
                            if (!pacExames.isEmpty()) {
                                pacExames = new StringBuilder(pacExames).append(" ").toString();
                            }
                            pacExames = new StringBuilder(pacExames).append((String) r[aba.getColIndice("Exame")]).toString();
                        }
                    }
                }
            }

            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;
            if (!Funcoes.objectIsNull(req)) {
                pacNome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pacSexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;

                intCodigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mcoCodigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                pacIdade = aba.getColIndice("Ide") >= 0 ? (String) req[aba.getColIndice("Ide")] : null;

                this.enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora,
                        rack, prioridade, filCodigo,
                        intCodigo, reqCodigo,
                        mcoCodigo, recCodigo,
                        pacExames, acao);
            } else {
                tx_list.add(ASTMStandard.getDefaultHeaderRecord(this.DELIMITERS, this.PASSWORD,
                        this.HOST_NAME, this.HOST_SYSTEM_VERSION, null,
                        this.INSTRUMENT_NAME, this.INSTRUMENT_SYSTEM_VERSION));
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
                tx_list = this.makeFrames(tx_list);
                tx_list.resetUltimoLido();
                this.setTX(TIME_TX);
                tx_counter = 0;
                getPortaCOM().write(String.valueOf('\u0005'));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "MHLab PKL 125: Host Query Response");
        }
    }

    @Override
    public String enviarRequisicao(final String pacNome,
            final String pacSexo,
            final String pacIdade,
            final String data,
            final String hora,
            final String rackposition,
            final String prioridade,
            String filCodigo,
            final String intCodigo,
            final String reqCodigo,
            final String mcoCodigo,
            String recCodigo,
            final String pacExames,
            final String acao) {
        try {
            tx_list.clear();
            rx_list.clear();
           
            req_codigo = reqCodigo;
            fil_codigo = filCodigo;
            int_codigo = intCodigo;
            pac_nome = pacNome;
            pac_sexo = pacSexo;
            req_idade = pacIdade;
            req_data = data;
            req_hora = hora;
            mco_codigo = mcoCodigo;
            rec_codigo = recCodigo;
            pac_exames = pacExames;
            exames = pacExames.split(" ", 0);
            ultima_acao = acao;

            curva = false;
            rec_tuboPai = "";
            examesFilho = new LinkedList<>();

            ExameMaterial[] alternativos = null;

            String shortName = StringUtil.removerAcentos(pacNome);
            if (shortName.length() > MAX_PATIENT_NAME_CHARS) {
                shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            filCodigo = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
            recCodigo = StringUtil.preencheString(recCodigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(recCodigo);

            Statement st = Conexao.getStatement();
            ExameMaterial[] exaLista = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo);
            String tipoAmostra = BDUtil.getExmEquipamentoMaterial(filCodigo, exaLista[0].getString(),exaLista[0].getCodigo().toString(), intCodigo);

            List<ExameMaterial> exaListaCurva = new ArrayList<>();
            exaLista = ExamesUtil.separaExamesCurva(filCodigo, intCodigo, mcoCodigo, exaLista, exaListaCurva);

            if (!Funcoes.objectIsNull(exaLista)) {
                exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);
            } else {
                exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaListaCurva.toArray(new ExameMaterial[exaListaCurva.size()]));
            }
            
            if (hostQuery && !exaListaCurva.isEmpty()) {
                rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(filCodigo, reqCodigo, recCodigo,
                            intCodigo, exaListaCurva.get(0).getString(), mcoCodigo);
            }
            
            alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
            Conexao.fecharStatement(st);
            alternativos = ExamesUtil.removeDuplicados(alternativos);
            
            String nome = shortName;
            StringBuilder frame = new StringBuilder();
            String t = " ";

            if (!Funcoes.objectIsNull(alternativos) && alternativos.length > 0) {
                //HEADER
                frame.append(getDefaultHeader());

                //PATIENT
                t = getDefaultPatientRecord(1, nome, pacSexo, pacIdade);
                frame.append(t);

                //ORDER
                int seq = 0;
                if (!Funcoes.objectIsNull(alternativos) && alternativos.length > 0) {
                    for (ExameMaterial exameMaterial : alternativos) {
                        seq++;
                        t = getOrderRecord(seq, codigo.toString(), rackposition,
                                exameMaterial, "R", "N", tipoAmostra, "O");
                        frame.append(t);
                    }
                }
                //TERMINATOR
                t = "L|1|N\r";
                frame.append(t);
            } else {
                frame.append(getDefaultHeader());
                frame.append("L|1|I\r");
            }
            tx_list.add(frame.toString());
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            this.setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
            hostQuery = false;

            InfoExameRequisicao infoExame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, pacExames);
            infoExame.setInterface(intCodigo);
            infoExame.setTuboPai(rec_tuboPai);
            infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
            infoExame.setCurva(curva);
            examesEnviados.add(infoExame);

            return "Enviando requisição de " + pacNome;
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
    public MemoryList<String> makeFrames(MemoryList<String> rawList) throws Exception {
        try {
            MemoryList<String> newList = new MemoryList<>();
            frame_num = 0;
            if (rawList == null) {
                return null;
            }
            while ((!rawList.isEmpty()) && (rawList.size() > 0)) {
                String[] slices = StringUtil.dividir(rawList.remove(0), 1024);
                for (int j = 0; j < slices.length; j++) {
                    StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
                    temp.append(slices[j]);
                    temp.append((j < slices.length - 1) ? String.valueOf('\u0017') : String.valueOf('\u0003'));
                    temp.append(Checksum.getChecksumMod256(temp.toString()));
                    temp = new StringBuilder(getMsgStart()).append(temp);
                    temp.append(getMsgEnd());
                    newList.add(temp.toString());
                }
            }
            return newList;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + rawList.size() + ")");
            return null;
        }
    }

    public String getDefaultHeader() {
        StringBuilder header = new StringBuilder();
        header.append("H|\\^&");
        header.append('\r');
        return header.toString();
    }

    public String getDefaultPatientRecord(final int patientSequence,
            final String pacNome,
            final String pacSexo,
            final String pacIdade) {
        StringBuilder nome = new StringBuilder();
        if (!Funcoes.textoVazio(pacNome)) {
            String[] nomecompleto = pacNome.split(" ");
            nome.append(nomecompleto[0]).append(" ");
            nome.append(nomecompleto[nomecompleto.length - 1]);
        }
        StringBuilder idadePadraoEqpto = new StringBuilder();
        if (!Funcoes.textoVazio(pacIdade)) {
            String[] idade = pacIdade.split(" ");
            idadePadraoEqpto.append(idade[0]).append("^");
            if (idade[1].startsWith("a")) {
                idadePadraoEqpto.append("Y");
            } else if (idade[1].startsWith("m")) {
                idadePadraoEqpto.append("M");
            } else if (idade[1].startsWith("d")) {
                idadePadraoEqpto.append("D");
            }
        }

        String codPaciente = "";
        if (!Funcoes.textoVazio(fil_codigo)) {
            Map<String, String> dadosPaciente = null;
            try {
                dadosPaciente = BDUtil.getDadosPacienteMaps(fil_codigo, req_codigo);
                codPaciente = dadosPaciente.get("pac_codigo");
            } catch (SQLException e) {
            }
        }

        StringBuilder pacientRecord = new StringBuilder("P|");
        pacientRecord.append(patientSequence).append("||");
        pacientRecord.append(codPaciente).append("||");
        pacientRecord.append(nome.toString()).append("|||");
        pacientRecord.append((pacSexo == null) ? "" : pacSexo).append("||||||");
        pacientRecord.append((idadePadraoEqpto.length() > 0) ? idadePadraoEqpto.toString() : "");
        pacientRecord.append('\r');
        return pacientRecord.toString();
    }

    protected String getOrderRecord(final int orderSequence,
            final String sampleId,
            final String sampleIdType,
            final ExameMaterial exameMaterial,
            final String priority,
            final String actionCode, 
            final String sampleType,
            final String reportType) {
        StringBuilder orderRecord = new StringBuilder();
        if (!Funcoes.textoVazio(exameMaterial.getNomeExame())) {
            StringBuilder specimenID = new StringBuilder();
            if (!Funcoes.textoVazio(sampleId)) {
                specimenID.append(sampleId).append("^^");
                specimenID.append(this.diskID).append("^");
                specimenID.append(this.positionNO).append("^N");
            }
            orderRecord.append("O|").append(orderSequence).append("|");
            orderRecord.append(specimenID.toString()).append("||");
            orderRecord.append("^^^").append(exameMaterial.getNomeExame()).append("|");
            orderRecord.append(priority).append("|");
            orderRecord.append(ASTMStandard.getCurrentMoment()).append("|||||||||||||||||||");
            orderRecord.append('\r');
        }
        return orderRecord.toString();
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, new String[]{"Query", "Resultado"}, null);
        if (op == 0) {
            this.query();
        } else if (op == 1) {
            this.resultado();
        }
    }

    private void query() {
        String idTubo = JOptionPane.showInputDialog("Informe o Id do tubo:");
        parse(equipamento.arruma("[STX]1H|\\^&|||PPC 125|||||Host||1|20090119131335[CR][ETX]25[CR][LF]"));
        parse(equipamento.arruma("[STX]2Q|1|"+idTubo+"^1^1^N||ALL||||||||O[CR][ETX]B4[CR]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[CR][LF]"));
        this.handShakeCharReceived('\u0004');
    }

    private void resultado() {
         String idTubo = JOptionPane.showInputDialog("Informe o Id do tubo:", "010051621204");
        StringBuilder bui = new StringBuilder();
        bui.append("[STX]1H|\\^&[CR]");
        bui.append("P|1||40021160||FULANO[SP]T|||M||||||39^Y[CR]");
        bui.append("O|1|"+idTubo+"^^^^N||^^^COL.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|2|"+idTubo+"^^^^N||^^^HDL|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|3|"+idTubo+"^^^^N||^^^URIC.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|4|"+idTubo+"^^^^N||^^^URE.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|5|"+idTubo+"^^^^N||^^^COL.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|6|"+idTubo+"^^^^N||^^^HDL|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|7|"+idTubo+"^^^^N||^^^TRI.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|8|"+idTubo+"^^^^N||^^^FERRO|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|9|"+idTubo+"^^^^N||^^^TRI.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|11|"+idTubo+"^^^^N||^^^GLI.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|12|"+idTubo+"^^^^N||^^^TGP.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|13|"+idTubo+"^^^^N||^^^TGO.|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("O|14|"+idTubo+"^^^^N||^^^CRE.LAB|R|20250701090731|||||||||||||||||||[CR]");
        bui.append("L|1|N[CR]");
        bui.append("[ETX]ED[LINE]");
        parse(equipamento.arruma(bui.toString()));
    }

    @Override
    public String getErroTraduzido(String erro) {
        return erro;
    }


}
