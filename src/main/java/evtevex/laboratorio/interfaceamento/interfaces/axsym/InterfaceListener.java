package evtevex.laboratorio.interfaceamento.interfaces.axsym;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {
    public static final String RESULT_STATUS_INTERPRETATION = "I";
    public static final Integer TEST_QUALIFIER = new Integer(7);
    public static final Integer TEST_RESULT_TYPE = new Integer(8);

    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        MAX_PATIENT_NAME_CHARS = 15;
    }
    
    public String getErroTraduzido(String erro) {
        return erro;
    }
    
    public Map<Integer, String> parseResultTestIDField(String test_id_field) {
        try {
            //insere os '^' faltantes antes de dar split
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 7, '^', 0);
            Map<Integer, String> components = new HashMap<Integer, String>();
            String[] tokens = temp.toString().split("\\^", -1);
            components.put(TEST_ID, tokens[0]);
            components.put(TEST_NAME, tokens[1]);
            components.put(TEST_TYPE, tokens[2]);
            components.put(TEST_ITEM_NUMBER, tokens[3]);
            components.put(TEST_ITEM_NAME, tokens[4]);
            components.put(TEST_DILUTION, tokens[5]);
            components.put(TEST_RESULT_TYPE, tokens[7]);

            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
        return null;
    }
    
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        
    }
    
    public String enviarRequisicao(String  pac_nome, String  pac_sexo, String  pac_idade, String  data, String  hora,
                                   String  rackposition, String  prioridade, String  fil_codigo, String  int_codigo,
                                   String  req_codigo,  String  mco_codigo,  String  rec_codigo, String  pac_exames, String  acao) {
        try {
            tx_list.clear();
            rx_list.clear();
            
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome   = pac_nome;
            this.pac_sexo   = pac_sexo;
            this.req_idade  = pac_idade;
            this.req_data   = data;
            this.req_hora   = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            this.exames     = pac_exames.split(" ", 0);
            this.ultima_acao= acao;

            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            //preenche o código do tubo
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
        
            String nome;
            String sobrenome;

            Statement st = Conexao.getStatement();
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            //pega o tipo da amostra de acordo com o primeiro exame da lista de exames
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
                                                                   exa_lista[0].getCodigo().toString(), int_codigo);
            //desmembra os exames plurais
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            //exames alternativos
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);

            //o nome inteiro vai no campo do sobrenome
            nome     = null;
            sobrenome= short_name;

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                                                            null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            //patient record
            String patient_id = req_codigo; //id do paciente é o código da requisição
            String laboratory_pid = null;

            tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
            //order record
            tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, exa_lista, null,
                                                           "R", acao, tipo_amostra, "O"));
            //terminator record
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            //dá o primeiro passo para começar a transmissão (ENQ)
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));

            return "Enviando requisição de "+pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: "+e.toString();
        }
    }

}
