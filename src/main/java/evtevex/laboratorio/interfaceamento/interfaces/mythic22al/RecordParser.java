package evtevex.laboratorio.interfaceamento.interfaces.mythic22al;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser do Mythic 22 AL.
 */
public class RecordParser extends ASTMRecordParser {

    /**
     * Maps the instrument test code (the text after the last '^' in the test ID) to the system
     * field name. Lookups are exact and case-sensitive, so "LYM" and "LYM%" are separate
     * parameters, and codes not listed here are dropped.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();

    public RecordParser() {
        parametros.put("WBC", "leucocitos");
        parametros.put("RBC", "hemacias");
        parametros.put("HGB", "hgb");
        parametros.put("HCT", "hct");
        parametros.put("PLT", "plaquetas");
        parametros.put("LYM", "linfocitos_tipicos_contagem");
        parametros.put("MON", "monocitos_contagem");
        parametros.put("NEU", "neutrofilo_contagem");
        parametros.put("LYM%", "linfocitos_tipicos_percentual");
        parametros.put("MON%", "monocitos_percentual");
        parametros.put("NEU%", "neutrofilo_percentual");
        parametros.put("MCV", "celulas_media_contagem");
        parametros.put("MCH", "hcm");
        parametros.put("MCHC", "mchc");
        parametros.put("RDW", "rdw");
        parametros.put("MPV", "vpm");
        parametros.put("PCT", "pct");
        parametros.put("PDW", "pdw");

        parametros.put("EOS", "eosinofilos_contagem");
        parametros.put("BAS", "basofilos_contagem");
        parametros.put("EOS%", "eosinofilos_percentual");
        parametros.put("BAS%", "basofilos_percentual");
    }

    @Override
    public void recordFound(String record) throws Exception {
        // Retira o ultimo caractere
        record = record.substring(0, record.length() - 1);

        // Identifica o tipo do registro
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);

        // Ignora se nao for registro valido.
        if (record_type == null) {
            // Records whose type cannot be identified are skipped without error.
            return;
        }

        // Trata o registro de acordo com o tipo
        if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
            trataHeaderRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
            trataPatientRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
            trataOrderRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
            trataResultRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
            trataCommentRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
            trataRequestRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
            trataTerminationRecord();
        }
    }

    /**
     * Metodo para tratamento do registro de resultado.
     * @param record O registro de resultado lido.
     */
    @Override
    protected void trataResultRecord(final String record) throws SQLException {
        // Se nao esta trabalhando com um exame, para o tratamento.
        if (exame_atual == null) {
            return;
        }

        // Setting exame_atual to null below also skips every later result record of this exam,
        // because of the check above.
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Descarta o exame se o action code for "Q" ou o report type for "X"
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        // Parsea o registro.
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        // Extrai os valores dos inteiros necessarios para atualizacao do resultado
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String fieldInstrument = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
        // This is null when the code is not in the table, and the result is then ignored.
        String campoHemog = parseCampoHemograma(fieldInstrument);
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // Substituir todo '.' por ','
        resultado = resultado.replaceAll("\\.", ",");
        // The value is stored with a decimal comma. For example, ".5" becomes "0,5" and "12."
        // becomes "12,0".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }

        // Realiza o mapeamento (DE X PARA) de acordo com a tabela de parametros,
        // desconsidera os parametros que nao possuem correspondencia entre a sintaxe de dados
        // retornados do equipamento com a sintaxe utilizada do sistema
        if (campoHemog != null && !campoHemog.trim().isEmpty()) {

            // salvamos a informacao no array de exame
            exame_atual.put(campoHemog, resultado);

            // Adiciona flag
            if (flags != null && !flags.trim().isEmpty()) {
                // The flag list is created on the first flagged result. Each entry reads like "WBC
                // - H".
                if (!exame_atual.containsKey("flag")) {
                    exame_atual.put("flag", new ArrayList<String>());
                }
                ((ArrayList) exame_atual.get("flag")).add(String.format("%s - %s", fieldInstrument.substring(fieldInstrument.lastIndexOf("^") + 1), flags));
            }
        }
    }

    private String parseCampoHemograma(String campo) {
        // If there is no '^', lastIndexOf gives -1, so the whole string is used. For example,
        // "^^^WBC" gives "WBC".
        String parametro = campo.substring(campo.lastIndexOf("^") + 1);
        return parametros.get(parametro);
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // Extrai os valores dos inteiros necessarios para atualizacao do resultado
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        // Removing the key fields here, along with the action and report codes below, leaves dados
        // with the other stored entries, which are passed on as exam data.
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);

        List<String> flags = null;
        // Flags are read from exame_atual. They stay null when no result carried a flag.
        if (exame_atual.containsKey("flag")) {
            flags = (ArrayList<String>) exame_atual.get("flag");
        }

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);

        Conexao.fecharStatement(st, st2);
    }
}
