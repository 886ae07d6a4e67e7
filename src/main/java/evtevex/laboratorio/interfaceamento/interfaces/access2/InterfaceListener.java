/*
 * Connects an ASTM instrument, named "Access" here, to the lab database so it can answer the
 * instrument's sample queries and record exam status. The constructor registers a RecordParser
 * that calls back into this listener. When a query arrives, responderRequest splits the specimen
 * code into branch, request and tube parts and raises hostQuery. At the end of that transmission,
 * tratarEndOfTX calls responseHostQuery, which looks the sample up in the screen tabs and frames
 * an order through the private enviarRequisicao. If no sample matches, it sends an empty reply,
 * and encerrarTransmissao then closes the line itself.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class InterfaceListener extends InterfaceASTMListener {

    /**
     * The patient name is stripped of accents and cut to this many characters before it goes into
     * the patient record.
     */
    protected int MAX_PATIENT_NAME_CHARS = 30;
    protected int MAX_EXAMES = 10;
    /**
     * These three fields hold the parts of the code from the last query, from responderRequest
     * until responseHostQuery uses them and sets them back to null.
     */
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    /**
     * Set by responderRequest and read at end of transmission, so a reply is built only after a
     * query with a well-formed code.
     */
    protected boolean hostQuery = false;
    /**
     * True when a query matched no request; it makes encerrarTransmissao send EOT and go idle
     * instead of taking the inherited path. It is cleared after each encerrarTransmissao.
     */
    protected boolean hostQueryVazio = false;
    /**
     * Whether the examerequisicao table has the exr_codigoapoiado column; it is checked once per
     * instance and turns on the code remapping in responseHostQuery.
     */
    boolean exr_codigoapoiado = false;

    public InterfaceListener() {
        Statement st = Conexao.getStatement();
        // Reads the schema once here, so a column added later is not seen until a new listener is
        // built.
        exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        record.setPossuiCodigoApoiado(exr_codigoapoiado);
        // The parser must know its listener and the column flag before it is installed, since both
        // shape how incoming records are handled.
        super.setASTMRecordParser(record);
        INSTRUMENT_NAME = "Access";
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        // Only action "A" does any work, and null is returned in every case. For each
        // space-separated exam, a current situation below 2 becomes 1 and any other becomes 3. For
        // example, 0 gives 1 and 2 gives 3.
        if (acao.equals("A")) {
            Statement st = Conexao.getStatement();
            try {
                for (String exame : exames.split(" ")) {
                    int sitAtual = this.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
                    atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, (sitAtual < 2 ? 1 : 3));
                }
                // The updates are committed together after the loop, so a failure on any exam
                // rolls back all of them in the catch block.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                try {
                    // A failure of the rollback itself is ignored; the first error has already
                    // been shown.
                    Conexao.anulaSQL();
                } catch (SQLException ex1) {
                }

            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            // The first character of the range is dropped, and the rest must be exactly branch
            // plus request plus tube digits long. With widths 2, 6 and 2, "^0112345603" becomes
            // "0112345603" and splits into "01", "123456" and "03".
            starting_range = starting_range.substring(1);
            if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial()
                    +
                    ParametrosGerais.getDigitosTuboRequisicao() +
                    ParametrosGerais.getDigitosTuboTubo()) {
                // A code of the wrong length returns without setting hostQuery, so no reply is
                // sent for that query.
                return;
            }
            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
            this.hostQuery = true;
            this.hostQueryVazio = false;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        // The inherited end-of-transmission handling runs first, so the query record has been
        // parsed before the reply is built.
        super.tratarEndOfTX();
        if (hostQuery) {
            this.responseHostQuery();
        }
    }

    public void responseHostQuery() {
        try {
            String fil_codigo = this.host_fil_codigo;
            String req_codigo = this.host_req_codigo;
            String rec_codigo = this.host_rec_codigo;
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String rack = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = "";
            String acao = "A";

            // The tabs are searched in order 0, 1, 2, and the first one with a matching row
            // supplies the patient data.
            Object[] req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);

            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                // On tab 0 the exam list comes from the single matching row's "Exame" column.
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
                aba = equipamento.getTab(1);
                if (req != null) {
                    pac_exames += " ";
                    // On tabs 1 and 2, the "Exame" values of all matching rows are joined with
                    // spaces. The leading space and the trailing one are removed by trim.
                    List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
                    for (Object[] r : reqs) {
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }

            if (req == null) {
                req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (req != null) {
                        pac_exames += " ";
                        List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
                        for (Object[] r : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            if (req != null) {
                // Columns are found by their header text, and a column missing from the tab gives
                // null for that field. The patient age and priority are never filled here and stay
                // null.
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                this.hostQueryVazio = false;

                String codigoApoiado = "";

                if (exr_codigoapoiado) {
                    // When guides are grouped, the temporary code column replaces the regular code
                    // column.
                    String codigoGuia = aba.getColIndice("Código") >= 0 ? (String) req[aba.getColIndice("Código")] : null;
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        codigoGuia = aba.getColIndice("Código Temp.") >= 0 ? (String) req[aba.getColIndice("Código Temp.")] : null;
                    }

                    // The first branch-width characters of the guide code give the branch that
                    // owns the guide. The remapping below runs only when that branch differs from
                    // the queried one.
                    String filial = codigoGuia.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    if (!fil_codigo.equalsIgnoreCase(filial)) {
                        String[] exames = pac_exames.toString().trim().split(" ");
                        for (String exame : exames) {
                            // Stops at the first exam that has a Evtevex code. codigoApoiado keeps
                            // the code exactly as queried, while fil, req and rec may be remapped
                            // by the label descriptor for the order data.
                            String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exame, mco_codigo);
                            if (codigoEvtevex != null && !Funcoes.textoVazio(codigoEvtevex[0])) {
                                codigoApoiado = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
                                DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(codigoApoiado);
                                if (dce != null) {
                                    fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                                    req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                                    rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                                }
                                break;
                            }
                        }
                    }
                }

                // When codigoApoiado is non-empty, it becomes the specimen ID in the order record
                // instead of the padded branch, request and tube.
                this.enviarRequisicao(pac_nome,
                        pac_sexo,
                        pac_idade,
                        data,
                        hora,
                        rack,
                        prioridade,
                        fil_codigo,
                        int_codigo,
                        req_codigo,
                        mco_codigo,
                        rec_codigo,
                        pac_exames.trim(), acao, codigoApoiado);
            } else {
                // For an unmatched sample, an error event is raised for the screen and a reply
                // with no orders is framed. The flag makes encerrarTransmissao close the exchange
                // with EOT.
                this.hostQueryVazio = true;
                fireExcecaoEncontrada(String.format("Solicitação do aparelho para a amostra %s %s %s não encontrada ou já se encontra conferido ", fil_codigo, req_codigo, rec_codigo));
                enviarRequisicaoSemExame(fil_codigo, req_codigo);
            }
            // The query state is cleared so that a later end of transmission with no new query
            // does not answer again.
            hostQuery = false;
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    private String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames,
            String acao, String codigoApoiado) {
        Statement st = null;
        try {
            // Both buffers are created on first use and emptied, so frames from an earlier
            // exchange are never resent.
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }
            tx_list.clear();
            rx_list.clear();

            // The order is stored in the inherited fields before framing, replacing whatever the
            // previous order left there.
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
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;

            st = Conexao.getStatement();
            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > this.MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, this.MAX_PATIENT_NAME_CHARS);
            }
            // Codes are padded by Funcoes.preencheZero to the configured widths. With widths 2, 6
            // and 2 and the values "01", "123456" and "03", the specimen ID is "0112345603".
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            // A supported code replaces the whole ID, and in that case the tube code is not
            // padded.
            if (!Funcoes.textoVazio(codigoApoiado)) {
                codigo.setLength(0);
                codigo.append(codigoApoiado);
            } else {
                rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                codigo.append(rec_codigo);
            }

            // Each exam is paired with the material code. The sample type sent in the order comes
            // from the first exam only.
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);

            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            // Exams are expanded and their alternative codes gathered before framing. Alternatives
            // are deduplicated so the same code is not ordered twice.
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);

            String nome = short_name;
            String sobrenome = null;
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                    null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            // The padded request code serves as the patient ID, and the whole shortened name goes
            // in the first-name field.
            String patient_id = req_codigo;
            String laboratory_pid = null;
            tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            // The order record uses the specimen ID chosen above, both exam lists, the action code
            // and the sample type, along with fixed values "R" and "O".
            tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos,
                    exa_lista, null, "R", acao, tipo_amostra, "O"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            // The termination code here is "N", while the no-exam reply uses "F".
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            // The records are turned into frames, and the read position and send counter start
            // from zero. Writing ENQ (ASCII 5) then opens the ASTM establishment phase, with the
            // TIME_TX timer running.
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            this.getPortaCOM().write(String.valueOf((char) 05));
            // A status message is returned on success; on failure the database work is rolled back
            // and an error text is returned instead.
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        } finally {
            if (st != null) {
                // The statement is opened only partway through the try, so it is closed only when
                // it was actually obtained.
                Conexao.fecharStatement(st);
            }
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        // On the empty-query path the timer is stopped and request data cleared. EOT (ASCII 4) is
        // sent, unread input is discarded and the listener goes idle, without the inherited
        // shutdown.
        if (!this.hostQueryVazio) {
            super.encerrarTransmissao();
        } else {
            interromperTimer();
            limpaDadosRequisicao();
            this.getPortaCOM().write(String.valueOf((char) 04));
            this.getPortaCOM().clearInputString();
            setIdle();
        }
        // Reset on both paths, so the next exchange starts with the normal shutdown.
        hostQueryVazio = false;
    }

    /**
     * Frames only a header and a termination record, with no patient or order record, as the reply
     * to a query with no matching sample. It then starts sending with ENQ just like the full
     * reply.
     */
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }
            tx_list.clear();
            rx_list.clear();

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                    null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("F"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            this.getPortaCOM().write(String.valueOf((char) 05));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    //region traducao

    @Override
    public String getErroTraduzido(String erro) {
        StringBuilder msg = new StringBuilder();
        // Splits the flag text on ";" and appends a tab-terminated English sentence for each code
        // it knows, ignoring case. Unknown codes are skipped, and null or empty input gives "".
        // For example, "CEX;XYZ" gives "Curve expired.\t".
        if (!Funcoes.textoVazio(erro)) {
            String[] erros = erro.split(";");
            for (String e : erros) {
                if (e.equalsIgnoreCase("CEX")) {
                    msg.append("Curve expired.\t");
                } else if (e.equalsIgnoreCase("CRH")) {
                    msg.append("Result higher than critical (panic) reference range.\t");
                } else if (e.equalsIgnoreCase("CRL")) {
                    msg.append("Result lower than critical (panic) reference range.\t");
                } else if (e.equalsIgnoreCase("EDT")) {
                    msg.append("Result edit (currently unused).\t");
                } else if (e.equalsIgnoreCase("GRY")) {
                    msg.append("Qualitative result in gray zone.\t");
                } else if (e.equalsIgnoreCase("IND")) {
                    msg.append("Result is indeterminant.\t");
                } else if (e.equalsIgnoreCase("LEX")) {
                    msg.append("Lot expired.\t");
                } else if (e.equalsIgnoreCase("LOW")) {
                    msg.append("Result lower than the minimum reportable result.\t");
                } else if (e.equalsIgnoreCase("NCR")) {
                    msg.append("No curve.\t");
                } else if (e.equalsIgnoreCase("NRV")) {
                    msg.append("Insufficient reagent, reaction vessels, wash, substrate, waste, or reaction vessel waste.\t");
                } else if (e.equalsIgnoreCase("OLD")) {
                    msg.append("Sample old.\t");
                } else if (e.equalsIgnoreCase("ORH")) {
                    msg.append("Result higher than normal reference range.\t");
                } else if (e.equalsIgnoreCase("ORL")) {
                    msg.append("Result lower than normal reference range.\t");
                } else if (e.equalsIgnoreCase("OVR")) {
                    msg.append("Result out of range of curve.\t");
                } else if (e.equalsIgnoreCase("PEX")) {
                    msg.append("Pack expired.\t");
                } else if (e.equalsIgnoreCase("QCF")) {
                    msg.append(" Control is outside QC limits.\t");
                } else if (e.equalsIgnoreCase("QEX")) {
                    msg.append(" Control lot expired.\t");
                } else if (e.equalsIgnoreCase("QNS")) {
                    msg.append(" Quantity not sufficient.\t");
                } else if (e.equalsIgnoreCase("RLU")) {
                    msg.append(" Relative light unit (RLU) value is outside of the acceptable luminometer measuring range.\t");
                } else if (e.equalsIgnoreCase("SYS")) {
                    msg.append(" Instrument error.\t");
                } else if (e.equalsIgnoreCase("TMP")) {
                    msg.append(" One or more of the following is outside the temperature specification: Incubator, wash/read carousel, substrate, reagent.\t");
                } else if (e.equalsIgnoreCase("UNR")) {
                    msg.append(" The measured sample signal (RLU) is less than an RLU threshold limit for the least concentrated calibrator or calibration control for a positive slope assay, or is greater than the least concentrated calibrator for a negative slope assay, as defined in the assay protocol file.\t");
                } else if (e.equalsIgnoreCase("WVL")) {
                    msg.append(" Quality control sample result was generated using a different reagent vial lot number than the vial lot number used to calibrate the assay.\t");
                }
            }
        }
        return msg.toString();
    }

    //endregion

    @Override
    public void teste(){
        // Feeds a fixed set of result frames through the same path used for live data.
        recebeResultado();
    }

    private void recebeResultado() {
        String req = "";
        req = "010007722504";
        // Each frame passes through equipamento.arruma before parse. They go in the order header,
        // patient, order, result, comment and terminator, as the parser receives them on a live
        // line.
        this.parse(this.equipamento.arruma("[STX]1H|\\^&|||ACCESS^603484|||||LIS||P|1|20180327184129[CR][ETX]37[CR][LF]"));
        this.parse(this.equipamento.arruma("[STX]2P|1|201026[CR][ETX]E6[LINE]"));
        this.parse(this.equipamento.arruma("[STX]3O|1|" + req + "|^10^1|^^^GToxo^1|||||||||||Serum||||||||||F[CR][ETX]09[LINE]"));
        this.parse(this.equipamento.arruma("[STX]4R|1|^^^GToxo^1|2.6^Non-React.|IU/mL||N||F||||20180327184145|603484[CR][ETX]37[LINE]"));
        this.parse(this.equipamento.arruma("[STX]5C|1|I|CEX|I[CR][ETX]1B[LINE]"));
        this.parse(this.equipamento.arruma("[STX]6L|1|F[CR][ETX]01[LINE]"));
    }

    /**
     * Replays a query exchange of header, query and terminator frames, followed by handshake
     * characters, through the same parse and handshake methods used on a live line.
     */
    private void recebeQuery() {
        String req = "";
        req = "9026939904";
        this.parse(this.equipamento.arruma("[STX]1H|\\^&[CR][ETX]61[LINE]"));
        this.parse(this.equipamento.arruma("[STX]2Q|1|^" + req + "||ALL||||||||O[CR][ETX]07[LINE]"));
        this.parse(this.equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));

        // EOT followed by a series of ACKs
        this.handShakeCharReceived((char) 04);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
        this.handShakeCharReceived((char) 06);
    }

}
