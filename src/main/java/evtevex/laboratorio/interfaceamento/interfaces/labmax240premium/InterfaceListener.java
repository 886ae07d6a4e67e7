/*
 * Drives a serial ASTM exchange with an analyzer, both receiving its transmissions and answering
 * its sample queries with order lists. The dataChanged methods acknowledge each frame and buffer
 * records until the L terminator arrives. A batch that contained a Q record goes to parseQuery,
 * and responderRequest queues the requested sample codes in request; any other batch is handed to
 * the receiving thread. responseHostQuery takes one queued code, finds its exams in the three
 * requisition tabs and calls enviarRequisicao, which builds H, P, O and L records, frames them and
 * sends ENQ. After the frames are sent, encerrarTransmissao updates exam situations and sends EOT,
 * and tratarEndOfTX then answers the next queued code, so only one answer is in flight at a time.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.interfaces.labmax240premium.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Keeps the per-request fields inherited from the ASTM listener (req_codigo, rec_codigo, exames,
 * curva, examesFilho and others) filled between enviarRequisicao and encerrarTransmissao. Those
 * two calls must run in that order for each answer.
 */
public class InterfaceListener extends InterfaceASTMListener {

    /**
     * Receives every non-query batch, one record per message. It is replaced by
     * restartThreadRecebimento once it is no longer alive.
     */
    private ThreadRecebimento threadRecebimento;
    /**
     * FIFO of sample codes still waiting for an answer. Codes are appended without duplicates by
     * responderRequest and taken from index 0 by responseHostQuery.
     */
    private List<String> request = new ArrayList<String>();
    /**
     * Once true, each end of transmission pops the next pending code. This class only ever sets it
     * to true.
     */
    protected boolean hostQuery = false;
    /**
     * Filled in the constructor with the XML variables of the first configured equipment.
     */
    private InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();
    /**
     * Records of the transmission being received, kept in arrival order until the L record closes
     * the batch.
     */
    private List<String> mensagens = new ArrayList<String>();
    /**
     * Set by a Q record and cleared by H or L. It decides whether the closed batch is a query or a
     * result set.
     */
    private boolean query = false;
    /**
     * Maps analyzer flag and order-error codes to readable texts for getErroTraduzido.
     */
    private Map<String, String> flags = new HashMap<String, String>();
    /**
     * Whether the examerequisicao table has the supported-code column. It is checked once here,
     * and responseHostQuery only reads the "Cod. Apoiado" column when it is true.
     */
    boolean exr_codigoapoiado = false;

    /**
     * Sets the protocol identifiers, reads the first configured equipment and fills the flag
     * table. Every field used by the answer path is ready before any data arrives.
     */
    public InterfaceListener() {
        MAX_PATIENT_NAME_CHARS = 100;
        // The thread is only constructed here. It is started by restartThreadRecebimento when the
        // first non-query batch is complete.
        threadRecebimento = new ThreadRecebimento(this, 150);

        // Index 0 means the first configured equipment is used, so an empty equipment list fails
        // at this line.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);

        // Probed once so that every answer can decide whether to substitute codes without querying
        // the schema again.
        exr_codigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

        // These values end up in the header record that ASTMStandard.getDefaultHeaderRecord builds
        // for every outgoing transmission.
        INSTRUMENT_NAME = "BIOLIS NEO^System1";
        HOST_NAME = "HOST";
        HOST_SYSTEM_VERSION = "P_1";
        // Only a port of type PortaCOM receives the whole-message handshake setting; any other
        // port keeps its own behaviour.
        if (c.getPortaCOM() instanceof PortaCOM) {
            ((PortaCOM) c.getPortaCOM()).setBuscaHandshakeMensagemInteira(true);
        }

        // Single characters are result flags, "A1" to "A4" are order-registration errors and "ISE
        // Error" is a literal key. The "ASTM" entry is used as a prefix text by getErroTraduzido.
        flags.put("1", "A shortage of R1 reagent");
        flags.put("2", "A shortage of R2 reagent");
        flags.put("0", "Shortage of R1 and R2");
        flags.put("A", "Shortage of sample, R1 and R2");
        flags.put("3", "Shortage of sample and R1");
        flags.put("4", "Shortage of sample and R2");
        flags.put("S", "A shortage of sample");
        flags.put("C", "The cell blank value is over 0.3700 Abs. or lower than 0.001 Abs. "
                + "(The cuvette is unreliable.)");
        flags.put("P", "The value exceeded the upper limit/the lower limit by prozone check.");
        flags.put("E", "The value exceeded the end point limit in the end point assay.");
        flags.put("B", "All the points of the measurement range (main wavelength) or the absorbance of the first point is lower than the ABS limit Low.");
        flags.put("G", "All the points of the measurement range (main wavelength) or the absorbance of the first point is higher than the ABS limit High.");
        flags.put("T", "The temperature of the reaction tray under measurement exceeded ±1°C to the set temperature.");
        flags.put("t", "The measurement data under warming up.");
        flags.put("L", "The value exceeded the linearity limit in the rate assay.");
        flags.put("ISE Error", "5 digits error code. Refer to Appendix E (In case ISE module is assembled)");
        flags.put("ASTM", "Erro no envio do registros verifique ");
        flags.put("A1", "The measurement order registration error (system error)");
        flags.put("A2", "The designated sample for which measurement order entry was done is under measurement, or has been finished to measure.");
        flags.put("A3", "Sample position error. Measurement order entry of patient sample or control sample was performed to "
                + "STAT sample position. Measurement order entry of patient sample or STAT sample was performed to control "
                + "sample position");
        flags.put("A4", "No designated sample. Cancelation for un-registered measurement order in BiOLiS was done.");
    }

    /**
     * Only queues codes and sends nothing; the answers go out later through responseHostQuery. For
     * example, with 2, 6 and 2 digits for branch, requisition and tube, the range "^0100012301"
     * becomes "0100012301" (10 characters) and is queued. Invalid codes are reported and skipped.
     */
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            // Drops the first character of the range field, which is the component separator in
            // front of the ID in a query such as "^id". An empty range throws here and ends in the
            // catch below.
            String sampleId = starting_range.substring(1).trim();
            hostQuery = true;
            if (!Funcoes.textoVazio(sampleId)) {
                ArrayList<String> amostras = new ArrayList<String>();
                // A backslash separates repeated IDs, so "0100012301\0100012302" yields two codes
                // that are checked one by one.
                if (sampleId.contains("\\")) {
                    amostras = StringUtil.explode(sampleId, "\\");
                } else {
                    amostras.add(sampleId);
                }
                for (String amostra : amostras) {
                    // Empty pieces, such as those from a doubled backslash, are reported with the
                    // whole field rather than the bad piece.
                    if (Funcoes.textoVazio(amostra)) {
                        fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                        continue;
                    }
                    // The length must equal the sum of the three digit counts; with 2+6+2, a
                    // 9-character or 11-character code is rejected.
                    if (amostra.trim().length() != ParametrosGerais.getDigitosTuboFilial()
                            + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                        fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                        continue;
                    }
                    // A code asked for twice before it is answered is queued only once.
                    if (!request.contains(amostra)) {
                        request.add(amostra);
                    }
                }
                // request can still hold codes from earlier queries, so this error is raised only
                // when nothing at all is pending.
                if (!request.isEmpty()) {
                    hostQuery = true;
                } else {
                    fireExcecaoEncontrada(String.format("Pedido de amostra do aparelho sem nenhum Sample ID: %s", starting_range));
                }
            } else {
                fireExcecaoEncontrada("Pedido de amostra do aparelho sem nenhum Sample ID");
            }
        } catch (Exception e) {
            // A failure is only logged; codes queued before the failure stay in request.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Answers at most one queued code per call. The code is split by the configured digit counts,
     * so "0100012301" with 2, 6 and 2 digits gives branch "01", requisition "000123" and tube
     * "01". The tabs are then searched in a fixed order, and the first tab that has the sample
     * decides which exams and action are sent.
     */
    public void responseHostQuery() {
        try {
            if (request.isEmpty()) {
                return;
            }
            // The code is removed before any lookup, so a code that fails is not retried.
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
            // When the label descriptor recognises the code, its zero-padded parts replace the
            // fixed-width split. Otherwise the split above is kept.
            DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(codigoEtiqueta);
            if (dce != null) {
                fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            //Pega requisicao da aba nao coletado, os exames NAOCOLETADO
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            // req and aba are always swapped together, because the column indexes read from aba
            // must belong to the tab that produced req. Tabs 0, 1 and 2 are paired here with the
            // not-sent, pending and ready searches.
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames.append((String) req[aba.getColIndice("Exame")]);
            }

            //Pega requisicao da aba coletado, os exames DESMEMBRADO, para adicionar na requisicao
            if (req == null) {
                // The pending tab is searched only when the not-sent tab had no row for the
                // sample.
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                if (Funcoes.textoVazio(pac_exames.toString()) && req != null && aba != null) {
                    pac_exames.append((String) req[aba.getColIndice("Exame")]).append(" ");
                }

                //tubo filho
                if (req != null) {
                    // Every pending row of this branch, requisition and tube adds its exam,
                    // separated by spaces, so that child tubes get all of their split exams.
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                }
            }

            //Pega requisicao da aba com exames a realizar, para desmembramento
            String situacao = null;
            // The ready tab is the last resort. Its rows lead to repeat orders with action "A"
            // instead of new orders with "N".
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (req != null) {

                        // The row's tube, zero-padded, is used as the parent tube whose rows are
                        // scanned.
                        String tuboPai = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());

                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            // Only rows with a Sit value from 3 to 6 are considered. A Sit that is
                            // not numeric throws, and the whole answer ends in the catch.
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
                                situacao = (String) r[aba.getColIndice("Sit")];
                                String exame = (String) r[aba.getColIndice("Exame")];
                                // Material and interface are taken from the first found row, not
                                // from the scanned row r.
                                mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
                                int_codigo = (String) req[aba.getColIndice("Interface")];
                                // If the whole group is marked as repeated, the exam itself is
                                // ordered again; otherwise only its split children are looked at.
                                if (BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai)) {
                                    pac_exames.append(exame).append(" ");
                                    acao = "A";
                                } else {
                                    BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai);
                                    if (filhos != null) {
                                        for (BDExame bdExame : filhos) {
                                            // A child counts only if its padded child tube equals
                                            // the requested tube and its situation is from 3 to 6.
                                            if (Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)
                                                    && (bdExame.getSituacao() > 2 && bdExame.getSituacao() < 7)) {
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

            // Nothing to order: the code is reported and the next one is tried at once. Because
            // nothing is sent, no end of transmission would trigger that next answer later. The
            // recursion depth is bounded by the queue length.
            if (req == null || Funcoes.textoVazio(pac_exames.toString())) {
                fireExcecaoEncontrada(String.format("Nenhuma requisição encontrada para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
                if (!request.isEmpty()) {
                    responseHostQuery();
                }
                return;
            }

            String req_codigoapoio = null;
            // With supported codes in use, branch, requisition and tube are taken from the row
            // instead of from the scanned code. For example, "01000123" in the Código column with
            // 2 and 6 digits gives branch "01" and requisition "000123".
            if (exr_codigoapoiado && (req[aba.getColIndice("Cod. Apoiado")] != null
                    && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")]))) {

                String requisicao = (String) req[aba.getColIndice("Código")];

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    requisicao = (String) req[aba.getColIndice("Multiguia")];
                }
                // When guides are grouped, the Multiguia column replaces Código before the same
                // split is applied.
                String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
                        ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
                String tubo = (String) req[aba.getColIndice("Tubo")];
                tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

                if (req[aba.getColIndice("Cod. Apoiado")] != null
                        && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
                    req_codigoapoio = (String) req[aba.getColIndice("Cod. Apoiado")];
                }
                fil_codigo = filial;
                req_codigo = requisicao;
                rec_codigo = tubo;
            }

            // A column that is missing from this tab reports a negative index, and its value is
            // then left null.
            pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
            pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
            data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
            hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
            // These overwrite the interface and material values picked up in the ready-tab loop
            // with the values from the first row.
            int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
            mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

            // The map always carries the scanned code; the supported code is added only when one
            // was found. enviarRequisicao gives the scanned code priority when it differs from the
            // rebuilt one.
            HashMap<String, String> map = new HashMap<String, String>();
            if (!Funcoes.textoVazio(req_codigoapoio)) {
                map.put("codigoApoiado", req_codigoapoio);
                map.put("codigoEtiqueta", codigoEtiqueta);
                enviarRequisicao(
                        pac_nome, pac_sexo, pac_idade, data,
                        hora, "", prioridade, fil_codigo,
                        int_codigo, req_codigo, mco_codigo,
                        rec_codigo, pac_exames.toString().trim(),
                        acao, map);
            } else {
                map.put("codigoEtiqueta", codigoEtiqueta);
                enviarRequisicao(
                        pac_nome, pac_sexo, pac_idade, data,
                        hora, "", prioridade, fil_codigo,
                        int_codigo, req_codigo, mco_codigo,
                        rec_codigo, pac_exames.toString().trim(),
                        acao, map);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Drops every pending code; hostQuery keeps its value.
     */
    public void limparWorklistEnvio() {
        request.clear();
    }

    /**
     * Sends a header, a patient record that carries branch plus requisition as both ID and name,
     * and a terminator with code "I" instead of "N". No order records are included.
     */
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            // Because the name argument equals the ID, getPatientRecord writes that value twice in
            // the name field, separated by a space.
            tx_list.add(getPatientRecord(1, fil_codigo + req_codigo, fil_codigo + req_codigo, "", "", ""));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            // The records are wrapped into frames and the read pointer is reset to the first
            // frame. The timer and counter are then restarted and ENQ is written; the frames wait
            // in tx_list for the inherited handshake handling.
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf((char) 0x05));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    /**
     * Without a parameter map, no label or supported code can replace branch plus requisition plus
     * tube as the sample ID.
     */
    @Override
    public String enviarRequisicao(String pac_nome,
            String pac_sexo,
            String pac_idade,
            String data,
            String hora,
            String rackposition,
            String prioridade,
            String fil_codigo,
            String int_codigo,
            String req_codigo,
            String mco_codigo,
            String rec_codigo,
            String exames,
            String acao) {
        return enviarRequisicao(pac_nome,
                pac_sexo,
                pac_idade,
                data,
                hora,
                rackposition,
                prioridade,
                fil_codigo,
                int_codigo,
                req_codigo,
                mco_codigo,
                rec_codigo,
                exames,
                acao, null);
    }

    /**
     * Stores the request in the inherited fields that encerrarTransmissao reads later. It then
     * builds the H, P, O and L records, frames them and writes ENQ. Errors do not throw: the
     * method returns a status text instead, and it returns null when a curve tube has no split
     * exams.
     */
    @Override
    public String enviarRequisicao(String pac_nome,
            String pac_sexo,
            String pac_idade,
            String data,
            String hora,
            String rackposition,
            String prioridade,
            String fil_codigo,
            String int_codigo,
            String req_codigo,
            String mco_codigo,
            String rec_codigo,
            String pac_exames,
            String acao,
            HashMap<String, String> mapaParametros) {
        try {
            // Any frames or received data left from an earlier exchange are discarded before the
            // new records are built.
            tx_list.clear();
            rx_list.clear();
            this.req_codigo = req_codigo;
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            this.req_idade = pac_idade;
            req_data = data;
            req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            // The exam list is split on single spaces. Trailing empty entries are dropped by the
            // limit 0, while doubled spaces inside the list leave empty entries.
            exames = pac_exames.split(" ", 0);
            ultima_acao = acao;
            // Curve state is reset for every request. examesFilho is handed to
            // getAlternativosCurva and is read again by encerrarTransmissao.
            curva = false;
            rec_tuboPai = "";
            examesFilho = new LinkedList<String>();

            String fil_codigoapoio = null;
            String rec_codigoapoio = null;

            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            // The name is accent-stripped and cut to MAX_PATIENT_NAME_CHARS, which is 100 here. A
            // 130-character name keeps its first 100 characters.
            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            // Branch and tube are padded with '0' to their digit counts before being joined, so
            // tube "1" with 2 digits is written as "01".
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);
            // A scanned label that differs from the rebuilt code wins. Otherwise a non-empty
            // supported code is used. The result becomes the sample ID in the patient and normal
            // order records.
            if (mapaParametros != null
                    && mapaParametros.containsKey("codigoEtiqueta")
                    && !Funcoes.textoVazio(mapaParametros.get("codigoEtiqueta"))
                    && !mapaParametros.get("codigoEtiqueta").equals(codigo.toString())) {
                codigo.setLength(0);
                codigo.append(mapaParametros.get("codigoEtiqueta"));
            } else if (mapaParametros != null
                    && mapaParametros.containsKey("codigoApoiado")
                    && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                codigo.setLength(0);
                codigo.append(mapaParametros.get("codigoApoiado"));
            }
            // The base for curve orders is the first branch-plus-requisition characters of the
            // chosen ID. An ID shorter than that throws and ends in the catch.
            sample_id = new StringBuilder(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));

            Statement st = Conexao.getStatement();

            //Altera códigos para ligar com resultados
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String exame = exa_lista[0].toString();

            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            // Curve exams are moved into exa_listaCurva and the remaining list is returned, which
            // may be null.
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            String tipo_amostra = "";

            if (exa_lista != null) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

                // The equipment material comes from the first split exam; when none is configured,
                // the first exam as received is tried.
                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
                if (Funcoes.textoVazio(tipo_amostra)) {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
                }

                //adiciona exames alternativos
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                //remove os exames duplicados da lista
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }
            // rec_tuboPai was reset to empty at the start of this call, so the parent tube is
            // looked up from the first curve exam.
            if (!exa_listaCurva.isEmpty()) {

                List<String> exameCurva = new ArrayList<String>();
                for (ExameMaterial exameMaterial : exa_listaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                if (Funcoes.textoVazio(rec_tuboPai)) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
                }

                ExameMaterial[] exFilho = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_codigo, int_codigo);
                if (exFilho != null) {
                    // A tube with no split exams aborts the answer: the statement is closed and
                    // null is returned before any record is built or ENQ is sent.
                    if (exFilho.length == 0) {
                        String exa = !Funcoes.textoVazio(exame) && exame.contains("-") ? exame.split("-")[0] : "";
                        // The exam is added to the message only if its text contains "-", and only
                        // the part before the first "-" is kept. "ABC-12" is reported as " Exame:
                        // ABC".
                        fireExcecaoEncontrada(String.format("Nenhum exame desmembrado foi encontrado para o tubo: %s.", (fil_codigo + req_codigo + rec_codigo), exa) + (!Funcoes.textoVazio(exa) ? " Exame: " + exa : ""));
                        Conexao.fecharStatement(st);
                        return null;
                    }
                    // A material configured for the first child exam overrides the material found
                    // for the normal exams.
                    String tipo_amostra_curva = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho[0].getString(), exFilho[0].getCodigo().toString(), int_codigo);
                    if (!Funcoes.textoVazio(tipo_amostra_curva)) {
                        tipo_amostra = tipo_amostra_curva;
                    }
                }

                listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                // The tube is passed without leading zeros, so "01" becomes "1". Each key of the
                // returned map is a tube that gets its own curve order.
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho);
            }
            // The statement is closed before the material fallbacks, which go through BDUtil calls
            // that do not take it.
            Conexao.fecharStatement(st);

            // Sem material definido: procura nos exames da lista e depois nos exames filhos
            if (Funcoes.textoVazio(tipo_amostra)) {
                // Each normal exam is tried in turn until one has a configured material.
                if (exa_lista != null) {
                    for (ExameMaterial ex : exa_lista) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra)) {
                            break;
                        }
                    }
                }

                // If no normal exam has a material, the child exams are tried with the request's
                // material code.
                if (Funcoes.textoVazio(tipo_amostra)) {
                    for (String exFilho : examesFilho) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra)) {
                            break;
                        }
                    }
                }
            }
            // With no material configured for any exam or child exam, the order is sent as
            // "Serum".
            if (Funcoes.textoVazio(tipo_amostra)) {
                tipo_amostra = "Serum";
            }

            // The header is followed by one patient record that carries the chosen sample ID, the
            // shortened name, the sex and the birth date formatted as yyyyMMdd.
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);
            Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String laboratory_pid = null;
            String t = getPatientRecord(1, codigo.toString(), short_name, "", pac_sexo, Funcoes.formataData("yyyyMMdd", dataNasc));
            tx_list.add(t);
            // The sequence number continues from the normal orders into the curve orders, so 3
            // alternatives and 2 curve tubes are numbered 1 to 5.
            int seq = 0;
            if (alternativos != null && alternativos.length > 0) {
                for (ExameMaterial exameMaterial : alternativos) {
                    seq++;

                    // Normal orders use the full sample ID with priority "R".
                    t = getOrderRecord(seq, codigo.toString(), exameMaterial, "R", tipo_amostra, "");
                    tx_list.add(t);
                }
            }
            // Curve orders use the base ID plus the padded tube key; base "01000123" with key "3"
            // and 2 tube digits gives "0100012303". Only the first exam in each key's list is
            // sent. curva tells encerrarTransmissao to use the curve update path.
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    seq++;
                    t = getOrderRecord(seq, sample_id.append(tubo).toString(),
                            alternativosCurva.get(key).get(0), "R", tipo_amostra, "");
                    tx_list.add(t);
                }
            }
            // The terminator with code "N" closes the order transmission.
            t = ASTMStandard.getDefaultTerminationRecord("N");
            tx_list.add(t);

            // The frames are queued with the read pointer reset, and ENQ is written. The returned
            // text only reports that sending started.
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf((char) 0x05));
            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        } catch (Exception e) {
            // On failure the error is logged, Conexao.anulaSQL is called and the error is returned
            // as text. Nothing is rethrown to the caller.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }

    @Override
    protected void tratarNegativeAck() throws Exception {
        super.tratarNegativeAck();
    }

    /**
     * Builds one O record from the sample ID, the test, the priority, "A" after the priority and
     * "O" as the last field, with the material and patient type in between, ending with CR. A null
     * sample ID or test leaves its field empty.
     */
    private String getOrderRecord(int order_sequence, String sample_id, ExameMaterial test_item_numbers, String priority, String material, String tipoPaciente) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append((sample_id == null) ? "" : sample_id);
        record.append("|");
        record.append((sample_id == null) ? "" : "");
        record.append("|");
        if (test_item_numbers != null) {
            String tmp = test_item_numbers.getNomeExame();
            // A test that is already in the ^number^name^number form, such as "^12^ABC^0", is
            // copied as it is. Any other name is wrapped, so "ABC" becomes "^^^ABC^0".
            if (tmp != null && !tmp.matches("\\^\\d+\\^\\w+\\^\\d+")) {
                record.append("^^^").append(test_item_numbers.getNomeExame()).append("^0");
            } else {
                record.append(tmp);
            }
        }
        record.append("|");
        record.append((priority == null) ? "" : priority);

        // 8
        record.append("|");
        record.append("|||||");
        // 14
        record.append("A");

        // 15
        record.append("||||");
        // 19
        record.append(material);

        // 20
        record.append("|||");
        // 23
        record.append(tipoPaciente);
        // 24

        record.append("|||||||O");
        record.append('\r');
        return record.toString();
    }

    /**
     * Queues one received record on the current receiving thread. Processing depends on that
     * thread having been started.
     */
    public void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
    }

    /**
     * Leaves a running thread alone. A thread that is not alive, including the one built in the
     * constructor and never started, or one that already found its queue empty, is replaced by a
     * new one that inherits its pending messages, because a Java thread cannot be started twice.
     */
    public void restartThreadRecebimento() {
        if (threadRecebimento != null
                && !threadRecebimento.isInterrupted()
                && threadRecebimento.isAlive()
                && !threadRecebimento.isEncerrada()) {
            return;
        } else if (threadRecebimento != null
                && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            // Messages still queued on the dead thread are moved to the new one so that none are
            // lost. The new thread is built without the 150 argument used in the constructor.
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento(this);
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * The inherited end-of-transmission handling runs first. After it, the next queued code is
     * answered, which chains one answer per completed transmission until request is empty.
     */
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery && !request.isEmpty()) {
            responseHostQuery();
        }
    }

    /**
     * Builds a P record with the sequence, the patient ID, the last name, the name, the birth date
     * and the sex, ending with CR.
     */
    private String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_sobrenome, String pac_sexo, String pac_nascimento) {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append("|");
        record.append((patient_id == null) ? "" : patient_id); // 2
        record.append("|");

        //3 4
        record.append("||");
        record.append((pac_sobrenome == null) ? "" : pac_sobrenome); // 5
        // The name and the patient ID share one field, so name "MARIA" with ID "0100012301" is
        // written as "MARIA 0100012301". A null name leaves the field empty, ID included.
        record.append((pac_nome == null) ? "" : pac_nome + " " + patient_id); // 6
        record.append("||"); //7 8
        record.append((pac_nascimento == null) ? "" : pac_nascimento);// 9
        record.append("|");
        record.append((pac_sexo == null) ? "" : pac_sexo); // 10
        record.append("|||||");
        record.append('\r');
        return record.toString();
    }

    /**
     * Updates the database only when the last frame has been read. For each sent exam it picks one
     * of three paths: curve children under a parent tube, split children, or a plain exam. In
     * every case it then stops the timer, writes EOT, clears the input and resets the request
     * state.
     */
    @Override
    protected void encerrarTransmissao() throws Exception {
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            // If any key or the exam list is missing, only a message is shown and no situation is
            // written.
            if (Funcoes.textoVazio(fil_codigo)
                    || Funcoes.textoVazio(req_codigo)
                    || Funcoes.textoVazio(rec_codigo)
                    || Funcoes.textoVazio(mco_codigo) || exames == null) {
                fireMensagemEnviada(new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(), 0, 10000);
            } else {
                Statement st = Conexao.getStatement();
                for (int i = 0; i < exames.length; i++) {
                    // Each child gets 3 only when the action is "A" and its split situation is
                    // exactly 2; every other child gets 1. A child at 2 sent with action "N"
                    // therefore gets 1.
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                        for (String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            boolean sit = ultima_acao.equals("A") && situacao == 2; // se situacao for realizado = 3, senao a realizar = 1
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao >= 2 && sit ? 3 : 1);
                        }

                        // The parent's situation is read on the sample tube first and on the
                        // parent tube when the first read gives -1. The parent is updated only if
                        // its whole group is pending.
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        if (situacao == -1) {
                            situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai);
                        }
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    } else if (!examesFilho.isEmpty()) {
                        // Parent and all children get the same value: 1 when the situation is
                        // below 2, including -1, and 3 otherwise.
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                    } else {
                        // A -1 here means the exam is not on this tube. The child tube that holds
                        // it is then located, and if it was split, the parent exam's situation is
                        // used.
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        if (situacao == -1) {
                            Integer recKodigo = BDUtil.getTuboFilho(fil_codigo, req_codigo, rec_codigo, int_codigo, exames[i], mco_codigo);
                            if (recKodigo != null && BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, recKodigo.toString(), exames[i], mco_codigo)) {
                                curva = true;
                                ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, recKodigo.toString(), exames[i], mco_codigo);
                                if (exaPai != null && exaPai.length > 0) {
                                    situacao = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exaPai[0].getNomeExame(), mco_codigo, rec_codigo);
                                    // This replaces the rec_codigo field, so the update below and
                                    // any later exams in this loop use the child tube.
                                    rec_codigo = recKodigo.toString();
                                }
                            }
                        }
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    }
                }
                Conexao.fecharStatement(st);
                Conexao.arquivaSQL();

                // Action "C" is reported as excluded; every other action is reported as sent.
                String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao).append(" com sucesso para ").append(pac_nome).toString(), 0, 10000);
            }
        }
        // This runs whether or not the database was updated, so the line is always closed with
        // EOT.
        interromperTimer();
        getPortaCOM().write(String.valueOf((char) 0x04));
        getPortaCOM().clearInputString();

        // Only new orders with action "N" notify that the patient was sent; repeat orders with "A"
        // do not.
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }

        // The request fields are cleared before the tables are refreshed and the listener goes
        // idle, so the next answer starts from empty state.
        limpaDadosRequisicao();
        fireAtualizarTabela();
        fireAtualizarTabela(0);
        setIdle();
    }

    /**
     * Takes an already extracted message, which lets the simulation helpers feed frames. Apart
     * from that it does the same as the version without arguments; a change to one usually has to
     * be copied to the other.
     */
    public void dataChanged(String message) {
        try {
            // An empty message means the frame is incomplete, so while receiving the listener
            // keeps waiting for the next frame.
            if (message.equals("")) {
                // Para mensagens mais longas (compostas)
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else {
                // Caso especial em que a mensagem comeca e termina com ENQ
                if ((message.charAt(0) == (char) 0x05) && (message.length() > 1)
                        && (message.charAt(message.length() - 1) == (char) 0x05)) {
                    // A message that starts and ends with ENQ is handled as a single ENQ
                    // handshake, and the buffer is dropped.
                    getPortaCOM().clearInputString();
                    handShakeCharReceived((char) 0x05);
                } else {
                    // Every other message is acknowledged with ACK before it is inspected.
                    getPortaCOM().write(String.valueOf((char) 0x06));
                    if (isRX()) {
                        aguardarProximoFrame();
                    }

                    // The record type is the third character, after STX and the frame number; in
                    // "[STX]2Q|1|..." it is 'Q'. A message shorter than 3 characters throws and
                    // ends in the catch.
                    if (message.substring(2, 3).equalsIgnoreCase("H")) {
                        query = false;
                    }

                    if (message.substring(2, 3).equalsIgnoreCase("Q")) {
                        query = true;
                    }

                    mensagens.add(message);
                    if (message.substring(2, 3).equalsIgnoreCase("L")) {
                        // A query batch is passed whole to parseQuery and then cleared, so the
                        // loop below hands nothing to the thread. Any other batch goes to the
                        // thread record by record.
                        if (query && mensagens.size() > 0) {
                            parseQuery(mensagens);
                            mensagens.clear();
                        }

                        query = false;

                        // Records are handed over in arrival order, and the thread is started or
                        // replaced afterwards so that it finds them queued.
                        while (mensagens.size() > 0) {
                            addListaRecebimento(mensagens.remove(0));
                        }
                        restartThreadRecebimento();
                    }
                }
            }
        } catch (final Exception ex) {
            // The error dialog is deferred to the Swing event thread. The status message and
            // Conexao.anulaSQL run at once, and a failure of anulaSQL is ignored.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
                }
            });
            fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Reads the port buffer itself and then follows the same steps as dataChanged(String).
     */
    @Override
    public void dataChanged() {
        try {
            // The buffer is read here but not removed, only to detect an EOT followed by ENQ.
            String message = getPortaCOM().getInputString();
            // EOT seguido de ENQ: confirma com ACK
            if (message.length() == 2 && message.equals(String.valueOf((char) 0x04) + String.valueOf((char) 0x05))) {
                // That pair gets an immediate ACK, and the processing below still continues.
                getPortaCOM().write(String.valueOf((char) 0x06));
            }
            // The next message, delimited by getMsgEnd(), is taken out of the buffer; an empty
            // result means no full message has arrived yet.
            message = getPortaCOM().removeInputString(getMsgEnd());
            if (message.equals("")) {
                // Para mensagens mais longas (compostas)
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else {
                // Caso especial em que a mensagem comeca e termina com ENQ
                if ((message.charAt(0) == (char) 0x05) && (message.length() > 1)
                        && (message.charAt(message.length() - 1) == (char) 0x05)) {
                    getPortaCOM().clearInputString();
                    handShakeCharReceived((char) 0x05);
                } else {
                    getPortaCOM().write(String.valueOf((char) 0x06));
                    if (isRX()) {
                        aguardarProximoFrame();
                    }

                    if (message.substring(2, 3).equalsIgnoreCase("H")) {
                        query = false;
                    }

                    if (message.substring(2, 3).equalsIgnoreCase("Q")) {
                        query = true;
                    }

                    mensagens.add(message);
                    if (message.substring(2, 3).equalsIgnoreCase("L")) {
                        if (query && mensagens.size() > 0) {
                            parseQuery(mensagens);
                            mensagens.clear();
                        }

                        query = false;

                        while (mensagens.size() > 0) {
                            addListaRecebimento(mensagens.remove(0));
                        }
                        restartThreadRecebimento();
                    }
                }
            }
        } catch (final Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
                }
            });
            fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Exact keys are tried first. Then any code starting with "ASTM" gets the generic text
     * followed by the full code, so "ASTM05" becomes "Erro no envio do registros verifique
     * ASTM05". Anything else gives null.
     */
    @Override
    public String getErroTraduzido(String erro) {
        if (flags.containsKey(erro)) {
            return flags.get(erro);
        } else if (erro.startsWith("ASTM")) {
            return flags.get("ASTM") + erro;
        } else {
            return null;
        }
    }

    /**
     * The choice index follows the order of the four buttons. Closing the dialog gives a negative
     * index, and then nothing runs.
     */
    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado", "EOT"}, null);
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
     * Acts as if the analyzer had sent EOT.
     */
    protected void finalizaTransmissao() {
        handShakeCharReceived((char) 0x04);
    }

    /**
     * Acts as if ten ACKs had arrived, one handshake step for each.
     */
    protected void confirmacaoACK() {
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived((char) 0x06);
        }
    }

    /**
     * Feeds an H, Q, L batch through dataChanged with the typed ID after "^" in the Q record. The
     * batch therefore takes the query path, and the simulated EOT ends the exchange.
     */
    private void query() {

        String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra?");

        // Each frame is built through equipamento.arruma from bracketed tokens before it is passed
        // to dataChanged.
        dataChanged(equipamento.arruma("[STX]1H|\\^&|||BiOLiS[SP]NEO^SYSTEM1|||||HOST^P_1||P|1|20151130163021[CR][ETX]E4[LINE]"));

        dataChanged(equipamento.arruma("[STX]2Q|1|^"
                + idAmosta
                + "||ALL||||||||O[CR][ETX]15[LINE]"));
        dataChanged(equipamento.arruma("[STX]3L|1|N[CR]"));

        finalizaTransmissao();
    }

    /**
     * Both the sample ID and the alternative code are required. The result transmission goes
     * straight to parse, so no ACK is written and no buffering or thread hand-off takes place.
     */
    private void resultado() {

        String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");
        String alternativo = JOptionPane.showInputDialog("Informe o alternativo do exame?");
        if (!Funcoes.textoVazio(idAmostra) && !Funcoes.textoVazio(alternativo)) {

            // The order record carries the typed sample ID and the result record carries the typed
            // alternative code; the other frames are fixed.
            parse(equipamento.arruma("[STX]0H|\\^&|||Miura||||||Laboratorio[SP]Exemplo[SP]|P|LIS2-A2|20140906103004[ETX]4F[LINE]"));
            parse(equipamento.arruma("[STX]1P|1||0101114302|||||M|W|||||||||||||||||||U|S|||||A[ETX]C3[LINE]"));
            parse(equipamento.arruma("[STX]2O|1||" + idAmostra + "|C^CR^NONE^1|R||||||N||||S||||||||||O||||||[ETX]57[LINE]"));
            parse(equipamento.arruma("[STX]3R|1|C^" + alternativo + "^NONE^1|1.246159|mg/dl|0.700000:1.200000|H||F||EXEMPLO1|||Miura[ETX]07[LINE]"));
            parse(equipamento.arruma("[STX]4C|1|I|ONO|I[ETX]19[LINE]"));
            parse(equipamento.arruma("[STX]5L|1|N[ETX]FB[LINE]"));
        }
    }

    /**
     * Routes through the synchronized parseMsg, so parse calls made on this instance run one at a
     * time.
     */
    @Override
    public String parse(String message) {
        return parseMsg(message);
    }

    /**
     * Holds this instance's lock while the inherited parser runs.
     */
    public synchronized String parseMsg(String message) {
        return super.parse(message);
    }

    /**
     * Sends the frames through dataChanged, so they are acknowledged, buffered and handed to the
     * receiving thread once the L record arrives.
     */
    private void resultadoTeste1(String amostra) {
        dataChanged(TestesInterface.arruma("[STX]1H|\\^&|||BIOLIS[SP]NEO^SYSTEM1|||||HOST^P_1||P|1|20151013160907[CR][ETX]AE[LINE]"));
        dataChanged(TestesInterface.arruma("[STX]2P|1|" + amostra + "|||^Ana[SP]Paula[SP]Exemplo[SP]Teste||20050105|F|||||[CR][ETX]67[LINE]"));
        dataChanged(TestesInterface.arruma("[STX]3O|1|" + amostra + "|^1^26|^^^57^COL76^0\\^^^58^GLI84^0\\^^^59^TGR87^0\\^^^61^HDL98^0|R||||||||||Serum||||||||||F[CR][ETX]E6[LINE]"));
        dataChanged(TestesInterface.arruma("[STX]6R|2|^^^40^ALB84^0|74|mg/dL||N||F||||20151013135026[CR][ETX]C5[LINE]"));
        dataChanged(TestesInterface.arruma("[STX]7R|3|^^^57^COL76^0|93|mg/dL||N||F||||20151013135041[CR][ETX]DA[LINE]"));
        dataChanged(TestesInterface.arruma("[STX]1L|1|N[CR][ETX]04[LINE]"));
    }

    /**
     * Calls parse directly for each frame; when repeticao is true, a seventh result record
     * repeating an earlier test comes before the terminator.
     */
    private void resultadoTeste2(String amostra, boolean repeticao) {

        parse(TestesInterface.arruma("[STX]1H|\\^&|||BIOLIS[SP]NEO^SYSTEM1|||||HOST^P_1||P|1|20151013151442[CR][ETX]A8[LINE]"));
        parse(TestesInterface.arruma("[STX]2P|1|" + amostra + "|||^Clara[SP]Beatriz[SP]Modelo||19370416|F|||||[CR][ETX]37[LINE]"));
        parse(TestesInterface.arruma("[STX]3O|1|" + amostra + "|^1^19|^^^18^CRE96^0\\^^^57^COL76^0\\^^^58^GLI84^0\\^^^59^TGR87^0\\^^^60^ACU73^0\\^^^61^HDL98^0|R||||||||||Serum||||||||||F[CR][ETX]00[LINE]"));
        parse(TestesInterface.arruma("[STX]4R|1|^^^18^CRE96^0|0.94|mg/dL||N||F||||20151013133911[CR][ETX]20[LINE]"));
        parse(TestesInterface.arruma("[STX]5R|2|^^^57^COL76^0|263|mg/dL||N||F||||20151013133926[CR][ETX]FD[LINE]"));
        parse(TestesInterface.arruma("[STX]6R|3|^^^58^GLI84^0|133|mg/dL||N||F||||20151013133941[CR][ETX]F6[LINE]"));
        parse(TestesInterface.arruma("[STX]7R|4|^^^59^TGR87^0|123|mg/dL||N||F||||20151013133956[CR][ETX]12[LINE]"));
        parse(TestesInterface.arruma("[STX]0R|5|^^^60^ACU73^0|2.75|mg/dL||N||F||||20151013134011[CR][ETX]10[LINE]"));
        parse(TestesInterface.arruma("[STX]1R|6|^^^61^HDL98^0|71|mg/dL||N||F||||20151013134026[CR][ETX]BB[LINE]"));
        if (repeticao) {
            parse(TestesInterface.arruma("[STX]2R|7|^^^57^COL76^0|040|mg/dL||N||F||||20151013151428[CR][ETX]FF[LINE]"));
        }

        parse(TestesInterface.arruma("[STX]1L|1|N[CR][ETX]04[LINE]"));
    }

}
