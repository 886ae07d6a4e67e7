/*
 * Drives a BTLyzer 150 over a serial port using the humastar300 Packet and PacketParser classes.
 * To send, one or more patient work records are built from the database and written as 'P'
 * packets. Each group starts with a prologue record that carries its line count, and the exam
 * situations are then updated and the SQL kept or undone. Incoming data ends at CR. dataChanged
 * runs on the Swing thread and queues complete lines into a ThreadRecebimento worker. The worker
 * reads 'R' packets as a prologue followed by that many result records and stores each result
 * through resultadoRecebido. linesToReceive and packetParser are shared by the sending code and
 * the worker.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bt150;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.Packet;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.PacketParser;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords.PrologueDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords.ResultDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords.WorkDataRecord;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * 0 means the next 'R' packet is read as a prologue. Otherwise it counts the result records
     * still expected from the last prologue.
     */
    private int linesToReceive;
    /**
     * Used in both directions: packetToString when writing and stringToPacket in the receiving
     * worker.
     */
    private PacketParser packetParser;
    /**
     * Holds the queue of received lines. A finished worker cannot be started again, so
     * restartThreadRecebimento swaps in a new instance that carries over the queue.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        linesToReceive = 0;
        packetParser = new PacketParser();

    }

    /**
     * Returns null on success, or an error text after anulaSQL on any exception. Each exam in the
     * space-separated exames moves to situation 1 if its current situation is below 2, otherwise
     * to 3. For example, 0 becomes 1 and 2 becomes 3.
     */
    public synchronized String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        try {

            if (acao.equals("C")) {
                // TODO cancelar exames
                return "";
            }

            WorkDataRecord workDataRecord = createDataRecord(filCodigo, reqCodigo, recCodigo, mcoCodigo, intCodigo, pacNome, pacSexo, exames);
            List<WorkDataRecord> workDataRecords = new ArrayList<WorkDataRecord>();
            workDataRecords.add(workDataRecord);

            // The record is written to the port before any situation is changed. If a later
            // database step fails, the data already sent to the analyzer stays sent.
            enviaWorkDataRecords(workDataRecords);

            Statement st = Conexao.getStatement();
            try {
                for (String exame : exames.split(" ")) {
                    int atual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
                    atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, atual < 2 ? 1 : 3);
                }
            } finally {
                // The statement is closed even when an update throws, before the catch undoes the
                // SQL.
                Conexao.fecharStatement(st);
            }

            // Reached only after every situation update has succeeded. Any failure goes to
            // anulaSQL in the catch instead.
            Conexao.arquivaSQL();

            firePacienteEnviado(reqCodigo, pacNome, pacSexo, pacIdade, data, hora, exames);
            fireAtualizarTabela(0);

            return null;

        } catch (Exception e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            return "Erro ao enviar exames: " + e.getMessage();
        }

    }


    /**
     * Envia uma lista de Data Records de trabalho para o equipamento.
     *
     * @param workDataRecords
     * @throws IOException
     */
    private void enviaWorkDataRecords(List<WorkDataRecord> workDataRecords) throws IOException {

        // An empty list writes nothing. transmitirLote's final call after an exact multiple of 10
        // records therefore sends no prologue with a count of 0.
        if (!workDataRecords.isEmpty()) {

            int numberOfLines = workDataRecords.size();
            // The count tells the analyzer how many work records follow. The same record type read
            // in reverse sets linesToReceive on the receiving side.
            PrologueDataRecord prologueDataRecord = new PrologueDataRecord(numberOfLines);

            List<Packet> packets = new ArrayList<Packet>();

            // Adiciona o Prologue Data Record aos pacotes
            packets.add(new Packet('P', prologueDataRecord.dataRecordToString()));

            // Adiciona os Data Records de trabalho aos pacotes
            for (WorkDataRecord workDataRecord : workDataRecords) {
                // Both the prologue and the work records go out with head char 'P', while incoming
                // results are recognised by head char 'R'.
                packets.add(new Packet('P', workDataRecord.dataRecordToString()));
            }

            // Escreve cada Packet na porta COM
            for (Packet packet : packets) {
                // Each packet is encoded and written separately, with the prologue first, followed
                // by the records in list order.
                getPortaCOM().write(packetParser.packetToString(packet));
            }

        }

    }

    /**
     * Messages end at CR (char 13). The empty start string means no start marker is expected.
     */
    public String getMsgEnd() {
        return String.valueOf(((char) 13));
    }

    public String getMsgStart() {
        return "";
    }

    /**
     * Incoming data is not parsed here. dataChanged and ThreadRecebimento process it.
     */
    public synchronized String parse(String message) {
        return null;
    }

    public void handShakeCharReceived(char c) {

    }

    /**
     * Runs on the Swing event thread. Only data ending in CR is queued, and the database work
     * happens later on the receiving worker.
     */
    public void dataChanged() {

        Runnable run = new Runnable() {
            public void run() {

                try {

                    String data = getPortaCOM().removeInputString(getMsgEnd());

                    if (data != null) {

                        if (data.endsWith(getMsgEnd())) {

                            System.out.println("1");

                            addListaRecebimento(data);
                            // addListaRecebimento has already tried a restart. This second call
                            // returns at once while the worker is alive.
                            restartThreadRecebimento();

                        }

                    }

                } catch (Exception ex) {
                    evtevex.util.logger.ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento", 1, 5000);
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }

            }

        };

        SwingUtilities.invokeLater(run);
    }

    /**
     * The pid is the tube code: branch digits, then request digits, then tube digits. For example,
     * with 2, 6 and 2 digits, "0112345603" splits into "01", "123456" and "03". A pid of any other
     * length, or one with non-digits, stores nothing. The test name serves as the alternative exam
     * code for finding the interface and the exam.
     */
    private void resultadoRecebido(ResultDataRecord resultado) throws Exception {
        if (!resultado.isResultOk()) {

            fireMensagemEnviada(resultado.getPid() + ": resultado com erro", 1, 5000);

            return;
        }

        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

        String requisicao = resultado.getPid();

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        if (requisicao != null && requisicao.length() == digitosCodigoTubo && Funcoes.isNumeric(requisicao)) {
            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            String emi_alternativo = resultado.getTestName();
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

            if (exame != null) {
                // Bare decimal points are completed before rounding: "5." becomes "5.0" and ".5"
                // becomes "0.5". After rounding, the point becomes a comma, so "0.5" is stored as
                // "0,5".
                String valorResultado = resultado.getResult().trim();
                if (valorResultado.endsWith(".")) {
                    valorResultado += "0";
                }
                if (valorResultado.startsWith(".")) {
                    valorResultado = "0" + valorResultado;
                }
                valorResultado = arrendondaValor(valorResultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo);

                valorResultado = valorResultado.replace('.', ',');
                atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, valorResultado);
            }

            // Runs whether or not an exam matched the result.
            Conexao.arquivaSQL();

            Conexao.fecharStatement(st, st2);

            // Força atualizar a tabela de exames prontos.

            fireAtualizarTabela();

        }
    }

    /**
     * Drops whatever partial line is still buffered on the port.
     */
    public void fcTimedOut(EventObject e) throws Exception {
        getPortaCOM().clearInputString();
    }

    /**
     * Each row is read by column title. Rows whose record cannot be built are skipped without any
     * situation change. Every sent row sets situation 1 on all its exams and fires a sent event
     * with the current date and time and an empty age. Records go out in groups of 10, each with
     * its own prologue. For example, 23 rows are written as groups of 10, 10 and 3. arquivaSQL
     * runs once at the end. On an exception anulaSQL runs, but the groups already written stay
     * sent.
     */
    public void transmitirLote(List requisicoes, PanelAbaAbstrata aba) {
        requisicoes.size();
        List<WorkDataRecord> listWorkData = new ArrayList();
        Statement st = Conexao.getStatement();
        try {
            for (Iterator iterator = requisicoes.iterator(); iterator.hasNext(); ) {
                Object o = iterator.next();
                Object[] req = (Object[]) o;

                // "Código" holds the branch digits followed by the request digits. fil_codigo
                // briefly holds the whole code until the request part has been cut off.
                String fil_codigo = req[aba.getColIndice("Código")].toString();
                String req_codigo = fil_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String rec_codigo = req[aba.getColIndice("Tubo")].toString();
                String mco_codigo = req[aba.getColIndice("Cód. Mat.")].toString();
                String int_codigo = req[aba.getColIndice("Interface")].toString();
                String pac_nome = req[aba.getColIndice("Paciente")].toString();
                String pac_sexo = req[aba.getColIndice("S")].toString();
                String exames = req[aba.getColIndice("Exame")].toString();

                WorkDataRecord workData = createDataRecord(fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, pac_nome, pac_sexo, exames);

                if(workData == null){
                    continue;
                }

                listWorkData.add(workData);
                for (String exame : exames.split(" ")) {
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, 1);
                }
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, "", evtevex.util.Funcoes.formataData("dd/MM/yyyy", new Date()), evtevex.util.Funcoes.formataData("HH:mm", new Date()), exames);
                fireAtualizarTabela(0);
                if (listWorkData.size() == 10) {
                    enviaWorkDataRecords(listWorkData);
                    listWorkData.clear();
                }
            }
            enviaWorkDataRecords(listWorkData);
            Conexao.arquivaSQL();
        } catch (Exception e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
        } finally {
            try {
                // The statement is closed on both the success path and the failure path.
                st.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Returns null if anything fails. Examples: a non-numeric mco_codigo, or an
     * age that does not parse as an int.
     */
    private WorkDataRecord createDataRecord(String fil_codigo, String req_codigo, String rec_codigo, String mco_codigo, String int_codigo, String pac_nome, String pac_sexo, String exames) {

        // The tube id joins branch, request and tube parts, each passed through preencheZero with
        // its configured digit count. This is the same layout resultadoRecebido splits back apart.
        try {
            String tuboId = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao()) + Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            for (String exame : exames.split(" ", 0)) {
                // Every exam in the list is given the same material code. A non-numeric mco_codigo
                // throws here.
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mco_codigo)));
            }

            // Percorre cada exame deste paciente verificando se algum deles é desmembrado.
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
            for (ExameMaterial exame : examesDaRequisicao) {

                // Verifica se o exame está desmembrado no LIS
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getString(), mco_codigo)) {
                    // Adiciona os exames filhos ao invés do exame pai/desmembrado.
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), mco_codigo));
                    // A split exam is replaced by its child exams, so the parent itself is never
                    // sent.
                    examesParaEnviar.addAll(examesFilhos);
                } else {
                    examesParaEnviar.add(exame);
                }
            }

            // Resgata a idade do paciente a partir da data de nascimento
            String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
            String pacIdade = idade[0];
            if (Funcoes.textoVazio(pacIdade)) {
                // A missing age becomes "0" so that the parseInt below still succeeds.
                pacIdade = "0";
            }

            // Prepara o Data Record de acordo com os exames encontrados
            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(fil_codigo, exameParaEnviar.getNomeExame(), mco_codigo, int_codigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }

            // Accents are removed from the name. A sex of "M" in any case gives 1, and any other
            // value gives 0.
            WorkDataRecord workDataRecord = new WorkDataRecord(tuboId, StringUtil.removerAcentos(pac_nome), Integer.parseInt(pacIdade), (pac_sexo.equalsIgnoreCase("M") ? 1 : 0), 0, tests);
            return workDataRecord;

        } catch (Exception e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            return null;
        }

    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A live, uninterrupted worker keeps draining the queue until it is empty, so new lines need
     * no new thread. Otherwise, including the first time when the worker has never started, a
     * fresh worker is created, given the old queue and started.
     */
    private void restartThreadRecebimento() {

        if ((threadRecebimento != null) && (!threadRecebimento.isInterrupted()) && (threadRecebimento.isAlive())) {
            return;
        }

        if ((threadRecebimento != null) && (!threadRecebimento.isAlive())) {

            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);

        }

        if (threadRecebimento != null) {
            threadRecebimento.start();

        }

    }

    class ThreadRecebimento extends Thread {

        /**
         * Adding and removing lock on the list itself, because the Swing thread adds while the
         * worker removes.
         */
        private ArrayList<String> listaRecebimento = new ArrayList<String>();

        public ThreadRecebimento() {
            super();
        }

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        private String removeListaRecebimento() {
            synchronized (listaRecebimento) {
                return listaRecebimento.isEmpty() ? null : listaRecebimento.remove(0);
            }
        }

        /**
         * Not locked. It is called only on a fresh worker before start.
         */
        public void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        /**
         * Drains the queue oldest first and ends when the queue is empty. It sleeps 450 ms after
         * each line. Lines no longer than the terminator, and packets other than 'R', are skipped.
         * After a prologue with count 3, the next three 'R' packets are handled as results and the
         * fourth is read as a new prologue. Any exception ends the worker, and the lines left in
         * the queue are carried into the next worker on restart.
         */
        public void run() {
            try {

                String data;
                while ((data = removeListaRecebimento()) != null) {

                    System.out.println("1a");

                    if (data.length() > getMsgEnd().length()) {
                        System.out.println("2");
                        Packet packet = packetParser.stringToPacket(data);
                        if (packet != null) {
                            if (packet.getHeadChar() == 'R') { // Mensagem de Resultado
                                System.out.println("3");
                                if (linesToReceive == 0) { // Recebendo Prologue Data Record
                                    System.out.println("4");
                                    PrologueDataRecord prologueDataRecord = new PrologueDataRecord();
                                    prologueDataRecord.stringToDataRecord(packet.getData());
                                    if (prologueDataRecord != null) {
                                        System.out.println("5");
                                        linesToReceive = prologueDataRecord.getNumberOfLines();
                                    }
                                } else {
                                    System.out.println("6");
                                    linesToReceive--;
                                    ResultDataRecord resultDataRecord = new ResultDataRecord();
                                    resultDataRecord.stringToDataRecord(packet.getData());
                                    if (resultDataRecord != null) {
                                        System.out.println("7");
                                        resultadoRecebido(resultDataRecord);
                                    }
                                }

                            }
                        }
                    }

                    sleep(450);
                }

            } catch (InterruptedException e) {

                e.printStackTrace();
            } catch (ParseException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

}
