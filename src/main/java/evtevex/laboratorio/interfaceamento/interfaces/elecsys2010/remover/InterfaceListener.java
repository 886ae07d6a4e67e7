package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * <p>Listener ASTM do Elecsys 2010: monta e envia as requisições e responde
 * às consultas feitas pelo equipamento.</p>
 */
public class InterfaceListener extends InterfaceASTMListener {

    public InterfaceListener() {
        super();
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
            String rec_codigo, String pac_exames, String acao) {

        try {
            AbstractInterfaceamento equipamento = this.equipamento;

            /* Ação "C" não gera envio */
            if (acao.equals("C")) {
                return "";
            } else {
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
                this.exames = pac_exames.split(" ", 0);
                this.ultima_acao = acao;

                Statement st = Conexao.getStatement();

                /* Nome do paciente sem acentos, limitado ao tamanho máximo */
                String short_name = StringUtil.removerAcentos(pac_nome);
                if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                    short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
                }

                /*
                 * Obtém requisição e tubo zerando os campos conforme a
                 * quantidade de números de cada valor
                 */
                fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
                StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
                rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                codigo.append(rec_codigo);

                ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

                BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
                        exa_lista[0].getCodigo().toString(), int_codigo);

                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                Conexao.fecharStatement(st);

                String nome, sobrenome;
                nome = short_name;
                sobrenome = null;
                tx_list.add(getHeaderRecord(DELIMITERS, HOST_NAME));
                if (tx_list.size() < 0) {
                    throw new Exception("Não foi possível montar o cabeçalho de envio");
                }

                String patient_id = req_codigo;
                String laboratory_pid = null;
                tx_list.add(getPatientRecord(1));
                if (tx_list.size() < 0) {
                    throw new Exception("Não foi possível  montar o registro do paciente");
                }

                if (!rackposition.startsWith("^")) {
                    rackposition = "^" + Funcoes.preencheZero(rackposition.substring(0, rackposition.length() - 1), 5) + "^" + rackposition.substring(rackposition.length() - 1);
                }
                tx_list.add(getOrderRecord(1, codigo.toString(), alternativos, exa_lista, rackposition));
                if (tx_list.size() < 0) {
                    throw new Exception("Não foi possível montar o registro da requisicao");
                }

                tx_list.add(getTerminationRecord());
                if (tx_list.size() < 0) {
                    throw new Exception("Não foi possível montar o rodapé de envio");
                }

                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();
                return "Enviando requisição de " + pac_nome;
            }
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

    public void enviar() {
        try {
            /* Inicia a transmissão enviando ENQ ao equipamento */
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    /**
     * <p>Returns header record with specified field values, null values
     * are written as empty fields</p>
     */
    public static String getHeaderRecord(String delimiters, String sender_id_name) {
        StringBuilder record = new StringBuilder("H|");
        record.append(delimiters == null ? "" : delimiters).append("|||");
        record.append(sender_id_name == null ? "" : sender_id_name).append('\r');
        return record.toString();
    }

    /**
     * <p>Get patient record with specified field values</p>
     * <p>Currently the record just contains record-type and sequence fields</p>
     */
    public static String getPatientRecord(int patient_sequence) {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append('\r');
        return record.toString();
    }

    /**
     * <p>Returns order record with specified field values</p>
     */
    public static String getOrderRecord(int order_sequence, String sample_id, ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, String rackposition) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence).append("|");
        record.append(sample_id == null ? "" : sample_id).append("|");
        /* System SID com a posição do rack */
        record.append(rackposition).append("^^SAMPLE^NORMAL");
        record.append("|");
        if (test_item_numbers != null && test_item_numbers[0] != null) {
            record.append("^^^").append(test_item_numbers[0].getNomeExame()).append("^0");
            for (int i = 1; i < test_item_numbers.length; i++) {
                if (test_item_numbers[i] != null) {
                    record.append("\\^^^").append(test_item_numbers[i].getNomeExame()).append("^0");
                }
            }
        }
        record.append("|R").append("||||||N||||||||||||||Q").append('\r');
        return record.toString();
    }

    public static String getTerminationRecord() {
        StringBuilder record = new StringBuilder("L|1|");
        record.append('\r');
        return record.toString();
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        starting_range.split("\\^");

        String req_codigo = starting_range.substring(1, 13);
        String sequence = starting_range.substring(14, 18);
        String rack = starting_range.substring(19, 21);
        String rackpos = starting_range.substring(22, 23);

        String rackPosition = "^" + sequence + "^" + rack + "^" + rackpos;

        if (req_codigo.length() != 12) {
            fireExcecaoEncontrada("Requisição não encontrada ou não interfaceada: " + req_codigo);
            return;
        }

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
        req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

        ArrayList exames = ((AbaDefaultNaoEnviados) equipamento.getTab(0)).getExames();
        PanelAbaAbstrata aba = equipamento.getTab(0);
        for (int i = 0; i < exames.size(); i++) {
            Object[] req = (Object[]) exames.get(i);
            String requisicao = (String) req[aba.getColIndice("Código")];
            String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), (ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
            String tubo = (String) req[aba.getColIndice("Tubo")];
            tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

            if (fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_codigo.equalsIgnoreCase(tubo)) {
                int cont = 1;
                while (!isIdle() && cont < 3) {
                    try {
                        Thread.sleep(1500);
                        cont++;
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                String paciente = (String) req[aba.getColIndice("Paciente")];
                String sexo = (String) req[aba.getColIndice("S")];
                String idade = (String) req[aba.getColIndice("Ide")];
                String currentDateBr = TempoUtil.getCurrentDateBr();
                String currentTime = TempoUtil.getCurrentTime();
                String intCodigo = (String) req[aba.getColIndice("Interface")];
                String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                String pacExames = (String) req[aba.getColIndice("Exame")];
                AbstractInterfaceamento equipamento = this.equipamento;
                String prioridade = "";
                enviarRequisicao(paciente, sexo, idade, currentDateBr, currentTime, rackPosition, prioridade, fil_codigo, intCodigo, req_codigo, mcoCodigo, rec_codigo, pacExames, "N");
                return;
            }
        }
        fireExcecaoEncontrada("Requisição não encontrada ou não interfaceada: " + fil_codigo + req_codigo + rec_codigo);
    }
}
