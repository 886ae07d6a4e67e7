/*
 * Runs an ASTM record exchange over a serial port for one request at a time. The constructor links
 * the record parsers to this listener and loads settings from the first configured equipment.
 * enviarRequisicao stores the request in fields, builds header, patient, order and termination
 * records, frames them into tx_list and opens the link with ENQ, leaving the frames to the
 * inherited handshake handling. encerrarTransmissao reads those same fields back to write exam
 * statuses to the database, then sends EOT and returns to idle. That shared state is why a new
 * request is refused while one is transmitting. teste simulates queries, ACKs and results by hand.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectci8200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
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

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i.InterfaceListener {
    public InterfaceListener() {
        // Both the new parser and the inherited recordResult parser are pointed at this listener,
        // so parsed records are reported back here.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        this.recordResult.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        // Settings are read only from the first equipment entry.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        // The configuration object is the parent package's class, filled from that equipment's XML
        // variables.
        this.configuracao = new evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i.InterfaceConfiguracao();
        this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        // Whole-message handshake searching is turned on only when the port is a PortaCOM; any
        // other port type is left unchanged.
        if (c.getPortaCOM() instanceof PortaCOM) ((PortaCOM) c.getPortaCOM()).setBuscaHandshakeMensagemInteira(true);
    }

    @Override
    public void teste() {
        // The button index picks the test: 0 simulates a host query, 1 feeds twelve ACK characters
        // (char 6) to the handshake handler, and 2 simulates a result. Closing the dialog returns
        // -1, which matches no branch, so nothing happens.
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado"}, null);
        if (op == 0) {
            query();
        } else if (op == 1) {
            for (int i = 0; i < 12; i++) {
                handShakeCharReceived((char) 6);
            }
        } else if (op == 2) {
            resultado();
        }
    }

    /**
     * Simulates an incoming query by parsing header, query and terminator frames numbered 1 to 3,
     * with the typed sample id placed in the query record, then feeding EOT (char 4) to end the
     * message.
     */
    private void query() {
        String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra");
        parse(equipamento.arruma("[STX]1H|\\^&|||ASI^1.0^s/n^H1P1O1R1Q1L1C1|||||My^Host^System||P|1|19930631[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|^" + idAmosta + "||^^^ALL||||||||O[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]FF[LINE]"));
        handShakeCharReceived((char) 4);
    }

    /**
     * Simulates a result message for one sample. The map holds a single entry from the typed
     * alternative code to a random value in [0, 100), which goes into the result record. A blank
     * input ends the method before anything is parsed.
     */
    private void resultado() {
        String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra");
        String alternativo = JOptionPane.showInputDialog("Informe o Alternativo");
        HashMap<String, String> res = new HashMap<>();
        if (Funcoes.textoVazio(idAmostra) || Funcoes.textoVazio(alternativo)) return;
        res.put(alternativo, String.valueOf(Math.random() * 100));
        parseResult(equipamento.arruma("[STX]1H|\\^&|||ASI^1.0^s/n^H1P1O1R1Q1L1C1|||||My^Host^System||P|1|19930631[CR][ETX]FF[LINE]"));
        parseResult(equipamento.arruma("[STX]2P|1||PID0001||Doe^John|Smith|19500522|M|||||Jones^Bob^^^Dr|||||300.0^AnxietyÉ.0^Depression|[CR][ETX]FF[LINE]"));
        // With one map entry, this loop emits one order frame, one result frame and one comment
        // frame, numbered 3 to 5; the terminator after it reuses frame number 1.
        for (String key : res.keySet()) {
            parseResult(equipamento.arruma("[STX]3O|1|" + idAmostra + "||^^^" + key + "^Test10^protocol1|S|19930631|19930629||||||||SERUM|Miller^John^^^Dr|||||||||O|[CR][ETX]FF[LINE]"));
            parseResult(equipamento.arruma("[STX]4R|1|^^^" + key + "^B-hCG^UNDILUTED^P^47331M100^00788^^F|" + res.get(key) + "|mIU/mL|0.35 TO 4.94|EXP^<||F||||19990715081030|I20100[CR][ETX]FF[LINE]"));
            parseResult(equipamento.arruma("[STX]5C|1|I|Accidently deleted result and had to reenter|G [CR][ETX]FF[LINE]"));
        }
        parseResult(equipamento.arruma("[STX]1L|1|N[CR][ETX]FF[LINE]"));
    }


    /**
     * Builds one request and starts sending it. The result is always a status text rather than an
     * exception: a refusal while transmitting, a "sending" message, or an error text. Frame
     * transmission carries on outside this method after ENQ is written.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            // Overlapping requests are refused because the fields set below are read again by
            // encerrarTransmissao; overwriting them mid-transmission would mix two requests.
            if (isTX()) {
                fireExcecaoEncontrada("Aparelho já está transmitindo aguarde o termino para enviar outro paciente");
                return "Aparelho já está transmitindo aguarde o termino para enviar outro paciente";
            }
            if (this.tx_list == null) this.tx_list = new MemoryList<>();
            if (this.rx_list == null) this.rx_list = new MemoryList<>();
            // Both buffers are emptied, so no frame or reply from an earlier request remains.
            this.tx_list.clear();
            this.rx_list.clear();
            // These codes are stored before Funcoes.preencheZero is applied below, so
            // encerrarTransmissao uses them exactly as they were passed in.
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
            // Exam codes are split on single spaces. Limit 0 drops trailing empty strings, but two
            // adjacent spaces still yield an empty entry; for example, "A  B" gives [A, , B].
            this.exames = pac_exames.split(" ", 0);
            // Curve state is reset for each request and is set again only if curve orders are
            // built.
            this.curva = false;
            this.rec_tuboPai = "";
            this.examesFilho = new LinkedList<>();
            this.ultima_acao = acao;
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            Statement st = Conexao.getStatement();
            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            String short_name = StringUtil.removerAcentos(pac_nome);
            // The patient name has its accents removed and is cut to MAX_PATIENT_NAME_CHARS before
            // it goes into the patient record.
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            // From here on, the parameters hold the normalized codes. codigo is filial +
            // requisição + tubo, while sample_id leaves out the tube so that curve orders can
            // append their own tube numbers.
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);
            // The first exam's name, taken before any splitting, is the fallback key for the
            // sample type lookup below.
            String exame = exa_lista[0].toString();
            List<ExameMaterial> exa_listaCurva = new ArrayList<>();
            // Curve exams are moved into exa_listaCurva; the returned array holds the remaining
            // exams and is checked for null below.
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
            String tipo_amostra = "";
            if (exa_lista != null) {
                // The remaining exams are split into their components. The sample type is looked
                // up from the first component, falling back to the first exam as ordered.
                // Duplicates are then dropped, and alternativos is fetched for the deduplicated
                // list.
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
                if (Funcoes.textoVazio(tipo_amostra))
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
                exa_lista = ExamesUtil.removeDuplicados(exa_lista);
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            }
            // For curve exams, the parent tube is looked up from the first curve exam, and
            // alternativosCurva groups the orderable exams by tube key. examesFilho collects child
            // exam names, which encerrarTransmissao uses later.
            if (!exa_listaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<>();
                for (ExameMaterial exameMaterial : exa_listaCurva) exameCurva.add(exameMaterial.getNomeExame());
                // rec_tuboPai was reset to empty above, so this lookup runs for every request that
                // has curve exams.
                if (Funcoes.textoVazio(this.rec_tuboPai))
                    this.rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
                if (Funcoes.textoVazio(tipo_amostra))
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
                listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, this.rec_tuboPai, true, this.examesFilho);
                // When no sample type has been found yet, each child tube exam is visited.
                // tipo_amostra and mco_kodigo keep the values from the last child, and every child
                // name is added to examesFilho.
                if (Funcoes.textoVazio(tipo_amostra)) {
                    ExameMaterial[] filho = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, mco_codigo);
                    for (ExameMaterial exameMaterial : filho) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameMaterial.getNomeExame(), exameMaterial.getCodigoMaterial(), int_codigo);
                        this.mco_kodigo = exameMaterial.getCodigoMaterial();
                        this.examesFilho.add(exameMaterial.getNomeExame());
                    }
                }
            }
            // The shared statement is closed here; the lookups after this point go through BDUtil
            // calls that do not take it.
            Conexao.fecharStatement(st);
            // Final fallback: scan the exams, then the child exam names, and stop at the first
            // non-empty sample type.
            if (Funcoes.textoVazio(tipo_amostra)) {
                if (exa_lista != null)
                    for (ExameMaterial ex : exa_lista) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra))
                            break;
                    }
                if (Funcoes.textoVazio(tipo_amostra))
                    for (String exFilho : this.examesFilho) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra))
                            break;
                    }
            }
            // Exams whose alternative is blank or the text "null" are reported and removed. The
            // same indices are removed from both arrays, so position i still pairs an exam with
            // its alternative. For example, with three exams where only index 1 lacks an
            // alternative, r = {1} and both arrays shrink to two. The check is skipped when the
            // lengths differ.
            if (alternativos != null && exa_lista != null && alternativos.length == exa_lista.length) {
                List<Integer> remov = new ArrayList<>();
                for (int i = 0; i < alternativos.length; i++) {
                    if (Funcoes.textoVazio(alternativos[i].getNomeExame()) || alternativos[i].getNomeExame().equals("null")) {
                        fireExcecaoEncontrada(String.format("Exame %s sem alternativo configurado verifique!", exa_lista[i].getNomeExame()));
                        remov.add(Integer.valueOf(i));
                    }
                }
                int[] r = new int[remov.size()];
                for (int k = 0; k < r.length; k++) {
                    r[k] = remov.get(k);
                }
                if (remov.size() > 0) {
                    alternativos = ArraysUtil.remover(alternativos, r);
                    exa_lista = ArraysUtil.remover(exa_lista, r);
                }
            }
            // The whole shortened name goes in the first-name field, and the surname stays null.
            String nome = short_name;
            String sobrenome = null;
            this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (this.tx_list.size() < 0) throw new Exception("Não foi possível montar o cabeçalho de envio");
            // The patient id is the normalized requisição code. The birth date is sent as
            // yyyyMMdd, or left empty when none is found.
            String patient_id = req_codigo;
            String laboratory_pid = null;
            Date dt = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String dataNasc = "";
            if (dt != null) dataNasc = Funcoes.formataData("yyyyMMdd", dt);
            String t = ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo, dataNasc, "");
            this.tx_list.add(t);
            if (this.tx_list.size() < 0) throw new Exception("Não foi possível  montar o registro do paciente");
            // The main order and the curve orders share one sequence counter. With a main order
            // and two curve tubes the numbers are 1, 2 and 3; without a main order, the first
            // curve tube gets 1.
            int seq = 0;
            if (alternativos != null && alternativos.length > 0) {
                seq++;
                // The last field is "Q" when this request answers a host query or the
                // configuration is in host-query mode, and "O" otherwise.
                t = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), alternativos, exa_lista, null, "R", acao, tipo_amostra, (!this.hostQuery && !this.configuracao.getModoHostQuery()) ? "O" : "Q");
                this.tx_list.add(t);
            }
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                // sample_id is rebuilt from the filial + requisição prefix for each tube, so each
                // curve order carries only its own normalized tube key. Setting curva makes
                // encerrarTransmissao take the child-exam branch.
                String cod = sample_id.toString();
                this.curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    seq++;
                    t = ASTMStandard.getDefaultOrderRecord(seq, sample_id.append(tubo).toString(), alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, null, "R", acao, tipo_amostra, (!this.hostQuery && !this.configuracao.getModoHostQuery()) ? "O" : "Q");
                    this.tx_list.add(t);
                }
            }
            if (this.tx_list.size() < 0)
                throw new Exception("Não foi possível montar o registro da requisicao");
            this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            if (this.tx_list.size() < 0) throw new Exception("Não foi possível montar o rodapé de envio");
            // The records are split into frames, and the read position is reset so sending starts
            // at the first frame. setTX marks the link as transmitting with TIME_TX, and writing
            // ENQ (char 5) asks the instrument for the line.
            this.tx_list = makeFrames(this.tx_list);
            this.tx_list.resetUltimoLido();
            setTX(TIME_TX);
            this.tx_counter = 0;
            getPortaCOM().write(String.valueOf((char) 5));
            // hostQuery is cleared after every attempt, whether it succeeds or fails, so only the
            // request that answers a query is marked "Q".
            this.hostQuery = false;
            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        } catch (Exception e) {
            // On failure, the error is logged, hostQuery is cleared and Conexao.anulaSQL is
            // called, with its own SQLException logged separately. When the failure comes before
            // setTX, the next request is not blocked by isTX.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            this.hostQuery = false;
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        if (!this.envioVazio) {
            // Statuses are written only when the last-read index equals the last position in
            // tx_list.
            if (this.tx_list.getUltimoLido() == this.tx_list.size() - 1) {
                Statement st = Conexao.getStatement();
                String[] exames = this.exames;
                String int_codigo = this.int_codigo;
                String fil_codigo = this.fil_codigo;
                String req_codigo = this.req_codigo;
                String mco_codigo = this.mco_codigo;
                String rec_codigo = this.rec_codigo;
                String pac_exames = this.pac_exames;
                // Child exams use the material found for them in enviarRequisicao, falling back to
                // the request's material.
                String mco_kodigo = Funcoes.textoVazio(this.mco_kodigo) ? mco_codigo : this.mco_kodigo;
                String rec_tuboPai = this.rec_tuboPai;
                List<String> examesFilho = this.examesFilho;
                if (exames == null || Funcoes.textoVazio(mco_codigo)) {
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + this.pac_nome, 0, 10000);
                } else {
                    for (int i = 0; i < exames.length; i++) {
                        // Curve requests update each child exam from its own split status, then
                        // update the parent tube only when BDUtil reports that the whole group is
                        // pending.
                        if (examesFilho != null && curva && !examesFilho.isEmpty()) {
                            for (String exame : examesFilho) {
                                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i],
                                        mco_codigo, rec_codigo, exame, mco_kodigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame,
                                        mco_kodigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                            }
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
                                        situacao < 2 ? 1 : 3);
                            }
                        } else if (examesFilho != null && !examesFilho.isEmpty()) {
                            // Requests that have children but no curve update the exam on its own
                            // tube, then give every child the same mapped status.
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                    situacao < 2 ? 1 : 3);
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo,
                                    situacao < 2 ? 1 : 3);
                        } else {
                            // Plain exams only get their own status mapped.
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                    situacao < 2 ? 1 : 3);
                        }
                    }
                    // Conexao.arquivaSQL runs only after every exam has been processed. Action "C"
                    // is reported as excluded and any other action as sent.
                    Conexao.arquivaSQL();
                    String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + this.pac_nome, 0, 10000);
                }
                Conexao.fecharStatement(st);
            }
            // These closing steps run even when the status updates above were skipped. Only action
            // "N" notifies listeners of a sent patient.
            interromperTimer();
            getPortaCOM().write(String.valueOf((char) 4));
            getPortaCOM().clearInputString();
            if (this.ultima_acao.equals("N"))
                firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade, this.req_data, this.req_hora, this.pac_exames);
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        } else {
            // An empty send skips all status updates, patient notification and table refreshes; it
            // only resets the flag, closes the link and clears the request state.
            this.envioVazio = false;
            interromperTimer();
            getPortaCOM().write(String.valueOf((char) 4));
            getPortaCOM().clearInputString();
            limpaDadosRequisicao();
            setIdle();
        }
    }
}
