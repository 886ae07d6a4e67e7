/*
 * Adds host-query support to the base instrument listener: responderRequest splits the queried
 * sample code into branch, requisition and tube parts and sets hostQuery, and tratarEndOfTX then
 * calls responseHostQuery once the base end-of-transmission work is done. responseHostQuery looks
 * the sample up in the not-sent, pending and ready tabs in that order, clears the query state, and
 * passes the first row found to enviarRequisicao. enviarRequisicao writes header, patient, one
 * order per alternative exam and termination records into tx_list, splits them into frames and
 * opens the exchange with ENQ. The patient type in each order comes from the configuration loaded
 * from the first equipment in the constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miurahostquery;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.miura.InterfaceListener {

    /**
     * Parts of the last queried sample code; responderRequest fills them and responseHostQuery
     * reads them, then sets them back to null.
     */
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    /**
     * Set when a query arrives, even before the code is validated; tratarEndOfTX answers only
     * while it is true.
     */
    protected boolean hostQuery = false;
    /**
     * Holds the host-query mode flag and the patient-type codes written into order records.
     */
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
        // The parser gets this listener so that parsed records are reported back here.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);

        // carregar configuracao do primeiro equipamento
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    /**
     * Returns a status text instead of throwing: any exception is logged, the SQL work is undone
     * through Conexao.anulaSQL and an error text is returned.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo,
            String rec_codigo, String pac_exames, String acao) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            // Clearing both lists drops any earlier exchange so the new message starts with its
            // header.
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
            // Exam codes are space separated, so "GLI URE" gives two entries.
            this.exames = pac_exames.split(" ");
            this.ultima_acao = acao;

            Statement st = Conexao.getStatement();

            String short_name = StringUtil.removerAcentos(pac_nome);
            // Accents are removed before the length check, so a longer name keeps only its first
            // MAX_PATIENT_NAME_CHARS characters.
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            // montar codigo da amostra
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);


            // montar lista de exames e material
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            String material = ExamesUtil.getMaterialAlternativo(st, fil_codigo, int_codigo, exa_lista);

            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            // removeDuplicados takes no statement, so the statement can be closed before it.
            Conexao.fecharStatement(st);
            alternativos = ExamesUtil.removeDuplicados(alternativos);

            String nome = short_name;
            String sobrenome = null;

            // adicionar cabeçalho
            tx_list.add(getHeaderRecord());
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            String patient_id = codigo.toString();
            String laboratory_pid = null;

            // A missing birth date is replaced by the current date, so the patient record and the
            // age checks still get a date.
            Date dtNascimento = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);

            if (dtNascimento == null) {
                dtNascimento = new Date();
            }

            String tipoPaciente = "";


            // Patient type is filled only in host-query mode, otherwise orders carry an empty
            // field. When calculaAnoMes returns "D", a numeric age up to 28 picks the newborn code
            // (12 does, 30 keeps the other code); any other result picks by sex, M or F, keeping
            // the other code for anything else.
            if (configuracao.getModoHostQuery()) {
                String tipo = Funcoes.calculaAnoMes(Funcoes.formataData(dtNascimento));
                tipoPaciente = configuracao.getTipoPacienteOutros();

                if (tipo.equalsIgnoreCase("D")) {
                    String idade = Funcoes.calculaIdade(Funcoes.formataData(dtNascimento), false);
                    if (Funcoes.isNumeric(idade) && Integer.parseInt(idade) <= 28) {
                        tipoPaciente = configuracao.getTipoPacienteRecemNascido();
                    }
                } else //verificar sexo
                if (pac_sexo.equalsIgnoreCase("M")) {
                    tipoPaciente = configuracao.getTipoPacienteHomem();
                } else if (pac_sexo.equalsIgnoreCase("F")) {
                    tipoPaciente = configuracao.getTipoPacienteMulher();
                }
            }




            // adicionar paciente
            tx_list.add(getPatientRecord(1, patient_id, nome, sobrenome, pac_sexo, Funcoes.formataData("yyyyMMdd", dtNascimento)));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            // fazer um loop e adicionar requisicao por requisicao
            // (1 exame normal ou um perfil de exame);

            exa_lista = null;
            // One order per alternative, numbered from 1; with no alternatives only header,
            // patient and termination records are sent.
            for (int i = 0; i < alternativos.length; i++) {
                tx_list.add(getOrderRecord(i + 1, codigo.toString(), alternativos[i], exa_lista, null, "R", acao, material, tipoPaciente));
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            // adicionar rodapé
            tx_list.add(getTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            // dividir registros
            tx_list = this.makeFrames(tx_list);

            // enviar registros
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            this.getPortaCOM().write(String.valueOf((char) 0x05));
            return "Enviando requisição de " + pac_nome;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public String getCurrentMoment() {
        // Local time as 14 digits, year down to seconds, used as the order timestamp.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * Only the starting range is read, and its length must equal the three tube digit counts added
     * up. With 2, 6 and 2 digits, a 10-character code gives characters 0-1 as branch, 2-7 as
     * requisition and 8-9 as tube. An empty or wrong-length code fires an exception event and
     * leaves the parts unchanged.
     */
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {

            String sampleId = starting_range.trim();
            hostQuery = true;

            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());

            host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 400: Host Query Response");
        }
    }

    /**
     * Stops at the first tab holding the sample: not-sent, then pending, then ready. For pending
     * and ready, the exams of every row of that sample in the tab are appended to the first row's
     * exams with spaces between them. Age and priority stay null, and the action is always "A".
     */
    public void responseHostQuery() {
        try {

            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;
            String rack = null;
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";

            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            // The tab must match the list the row came from, because column positions are looked
            // up on that tab.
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

                // junta os exames de todas as requisicoes da aba
                if (req != null) {
                    pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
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

                    // junta os exames de todas as requisicoes da aba
                    if (req != null) {
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }

                        pac_exames = pac_exames.trim();
                    }
                }
            }

            // Query state is cleared whatever the lookup found, so a later end of transmission
            // does not answer the same query again.
            hostQuery = false;
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;

            if (req != null) {
                // A column the tab lacks gives a negative index, and that field is then passed as
                // null.
                String nomePaciente = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_nome = nomePaciente;

                String sexoPaciente = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                pac_sexo = sexoPaciente;

                String dataPaciente = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                data = dataPaciente;

                String horaPaciente = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                hora = horaPaciente;

                String rackPaciente = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                rack = rackPaciente;

                String interfacePaciente = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                int_codigo = interfacePaciente;

                String materialCodigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                mco_codigo = materialCodigo;



                // Only a found row is answered; if no tab has the sample nothing is sent.
                enviarRequisicao(pac_nome, pac_sexo, pac_idade,
                        data, hora, rack, prioridade, fil_codigo,
                        int_codigo, req_codigo, mco_codigo,
                        rec_codigo, pac_exames, acao);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Cobas C311: Host Query Response");
        }
    }

    /**
     * The sample code fills both specimen fields, and a null exam leaves the test field empty.
     * Material and patient type are appended as given, and the timestamp comes from
     * getCurrentMoment.
     */
    public String getOrderRecord(int order_sequence, String sample_id, ExameMaterial test_item_numbers, ExameMaterial[] test_item_names, String dilution, String priority, String action_code, String material, String tipoPaciente) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("|");

        if (test_item_numbers != null) {
            String tmp = test_item_numbers.getNomeExame();
            // A name already in the ^digits^word^digits form, such as ^1^GLI^2, is kept as is; any
            // other name, such as GLI, becomes ^^^GLI.
            if (tmp != null && !tmp.matches("\\^\\d+\\^\\w+\\^\\d+")) {
                record.append("^^^").append(test_item_numbers.getNomeExame());
            } else {
                record.append(tmp);
            }
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("|");
        record.append(getCurrentMoment());
        record.append("|||||");
        record.append("A");
        record.append("||||");
        record.append(material);
        record.append("|||");
        record.append(tipoPaciente);
        record.append("|||||||O||||||");

        // Each record ends with a carriage return, the ASTM record terminator.
        record.append('\r');

        return record.toString();
    }

    /**
     * The base handling runs first, so the host-query answer is built only after the base
     * end-of-transmission work is done.
     */
    @Override
    protected void tratarEndOfTX() throws Exception {

        super.tratarEndOfTX();
        // host query
        if (hostQuery) {
            responseHostQuery();
        }
    }
}
